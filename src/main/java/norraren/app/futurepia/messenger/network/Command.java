package norraren.app.futurepia.messenger.network;

/**
 * Runs a prepared ApiRequest; CmdRequest is the HTTP implementation.
 */
public interface Command {
    void execute(ApiRequest apiRequest);
}
