/*
 * Mutable username and password pair. Both start null, and each setter replaces one field
 * unchanged, so an unset value reads back as null.
 */
package norraren.app.futurepia.messenger.dto;

public class CredentialPair {
    private String username = null;
    private String password = null;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }
}
