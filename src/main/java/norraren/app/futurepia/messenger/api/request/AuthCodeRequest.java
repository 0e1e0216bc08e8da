/*
 * A plain holder with one setter per field and no aliases or checks; email and type stay null
 * until set and are returned exactly as stored.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.findUserId sends as "user_email" and "type".
 */
public class AuthCodeRequest {

    private String email;
    private String type;

    public String getEmail() {
        return email;
    }

    public String getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(String type) {
        this.type = type;
    }
}
