package mezzo.listener;

import com.adsdk.core.model.response.AdResponse;

public interface ResultListener {
    void onResult(AdResponse adResponse);
}
