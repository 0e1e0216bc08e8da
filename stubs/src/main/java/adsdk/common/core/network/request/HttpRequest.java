// Stand-in for the ad SDK's HTTP request (the SDK is not served): what mezzo.network.HttpRequestTask sends and reports back.
package adsdk.common.core.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class HttpRequest {

    public enum ResultType {
        NETWORK_SUCCESS, SERVER_FAIL, TIMEOUT
    }

    private final Context context;
    private final String urlString;
    private final Message tu;
    private RequestListener listener;
    private String result;

    protected HttpRequest(Context context, String urlString, Message tu) {
        this.context = context;
        this.urlString = urlString;
        this.tu = tu;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public String getUrlString() {
        return urlString;
    }

    public URL getUrl() throws MalformedURLException {
        return new URL(urlString);
    }

    /** The POST body; none by default. */
    public String getBody() {
        return null;
    }

    public int getConnectTimeout() {
        return 10000;
    }

    public int getReadTimeout() {
        return 10000;
    }

    /** The response body of a successful request read with retainResult, else null. */
    public String getResult() {
        return result;
    }

    /**
     * Reads the body (kept when retainResult is set) and reports the outcome to the listener on
     * the callback handler's thread.
     */
    public void handleResponse(Context context, InputStream input, Handler callbackHandler, boolean retainResult,
            ResultType rt) {
        if (input != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                if (retainResult) {
                    result = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                rt = ResultType.SERVER_FAIL;
            }
        }
        final ResultType outcome = rt;
        final Context ctx = context != null ? context : this.context;
        post(callbackHandler, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(ctx, outcome, HttpRequest.this, tu);
                }
            }
        });
    }

    /** Tells the listener that no network is there. */
    public void onNetworkUnavailable() {
        if (listener != null) {
            listener.onInternetNotSupport(context, this, tu);
        }
    }

    private void post(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }
}
