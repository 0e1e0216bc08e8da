package norraren.app.futurepia.messenger.net;

/**
 * The listener that managers hand to CmdParam and HttpRequest. It is HttpRequest.ResponseListener
 * under its top-level name, so either name can be passed where the other is expected.
 */
public interface ResponseListener extends HttpRequest.ResponseListener {
}
