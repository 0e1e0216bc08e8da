/*
 * Holds a username and password as plain strings with getters and setters; both start null and are
 * stored exactly as given.
 */
package norraren.app.futurepia.messenger.model2;

public class Credential {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
