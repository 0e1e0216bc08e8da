package norraren.app.futurepia.messenger.network.api.request;

/**
 * The session key alone, for the caller's room list.
 */
public class TitleHolder {
    private String key;

    public String getKey() { return key; }

    public void setUserId(String v) { key = v; }
}
