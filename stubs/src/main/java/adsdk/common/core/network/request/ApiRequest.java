// Stand-in for the ad SDK's API request (the SDK is not served): a request to a full URL, carrying the caller's message.
package adsdk.common.core.network.request;

import android.content.Context;
import android.os.Message;

public class ApiRequest extends HttpRequest {

    public ApiRequest(Context context, String url, Message tu) {
        super(context, url, tu);
    }
}
