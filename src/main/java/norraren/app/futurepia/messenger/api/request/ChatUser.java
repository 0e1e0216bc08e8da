/*
 * Holds two strings, stored and returned unchanged; each stays null until set.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.userAuthCheck sends as "unique_id" and "code".
 */
public class ChatUser {

    private String uniqueId;
    private String code;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCode() {
        return code;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Writes code just as setCode does, so the later call wins.
     */
    public void setAuthNumber(String code) {
        this.code = code;
    }
}
