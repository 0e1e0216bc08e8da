// Stand-in for the ad SDK's request listener (the SDK is not served).
package adsdk.common.core.network.request;

import android.content.Context;
import android.os.Message;

public interface RequestListener {
    void onInternetNotSupport(Context context, HttpRequest request, Message tu);

    void onResult(Context context, HttpRequest.ResultType rt, HttpRequest request, Message tu);
}
