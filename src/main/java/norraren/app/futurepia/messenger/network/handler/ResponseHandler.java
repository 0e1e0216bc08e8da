package norraren.app.futurepia.messenger.network.handler;

import norraren.app.futurepia.messenger.net.ResponseListener;

/**
 * A response listener under the name ChatFragment builds them with.
 */
public interface ResponseHandler extends ResponseListener {
}
