/*
 * Holds two strings, stored and returned unchanged, with no format check.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.modifyMyEmail sends as "key" and "user_email".
 */
public class EmailChangeRequest {

    private String key;
    /**
     * Read through getEmail, although the request sends it as user_email.
     */
    private String email;

    public String getKey() {
        return key;
    }

    public String getEmail() {
        return email;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
