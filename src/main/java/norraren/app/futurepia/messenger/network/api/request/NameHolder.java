package norraren.app.futurepia.messenger.network.api.request;

/**
 * The session key alone, for the recommended-room categories.
 */
public class NameHolder {
    private String key;

    public NameHolder(String key) {
        this.key = key;
    }

    public String getKey() { return key; }
}
