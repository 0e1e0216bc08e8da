// Stand-in for the ad SDK's server response model (the SDK is not served): the outcome of an ad server call.
package app.common.net.model;

public class ServerResponse {

    public enum HttpError {
        NONE, SERVER_FAIL, TIMEOUT
    }
}
