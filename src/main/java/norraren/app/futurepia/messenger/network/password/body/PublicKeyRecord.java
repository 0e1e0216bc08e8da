package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds one key string, null until setKey stores a value.
 */
public class PublicKeyRecord {
    private String key;

    public String getKey() { return key; }

    public void setKey(String v) { key = v; }
}
