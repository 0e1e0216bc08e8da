package norraren.app.futurepia.messenger.network;

/**
 * Runs a prepared CmdParam; CmdRequest is the HTTP implementation.
 */
public interface Command {
    void execute(CmdParam apiRequest);
}
