/*
 * Holds a token string set once at construction and read through getToken.
 */
package norraren.app.futurepia.messenger.dto;

public class SessionToken {
    private String token = null;

    public SessionToken(String value, int length, int secret) {
        this.token = value;
    }

    public String getToken() {
        return token;
    }
}
