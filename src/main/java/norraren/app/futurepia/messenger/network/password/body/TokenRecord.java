package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds one token string, null until setToken stores a value.
 */
public class TokenRecord {
    private String token;

    public String getToken() { return token; }

    public void setToken(String v) { token = v; }
}
