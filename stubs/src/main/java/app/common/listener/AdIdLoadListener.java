// Stand-in for the ad SDK's ad id listener (the SDK is not served).
package app.common.listener;

import app.common.adid.AdIdClient.AdResponse;

public interface AdIdLoadListener {
    void onResult(AdResponse result);
}
