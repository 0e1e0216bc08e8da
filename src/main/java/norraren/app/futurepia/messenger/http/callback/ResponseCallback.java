package norraren.app.futurepia.messenger.http.callback;

import norraren.app.futurepia.messenger.net.ResponseListener;

/**
 * A response listener under the name some screens use; it is a ResponseListener, so it can be
 * handed to any manager call.
 */
public interface ResponseCallback extends ResponseListener {
}
