package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds one session id string, null until setSessionId is called.
 */
public class SessionRecord {
    private String sessionId;

    public String getSessionId() { return sessionId; }

    public void setSessionId(String v) { sessionId = v; }
}
