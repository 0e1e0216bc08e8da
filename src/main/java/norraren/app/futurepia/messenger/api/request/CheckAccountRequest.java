/*
 * Holds two strings with no validation. key can be filled through two setters and userId through
 * three, and in each case the last call wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.checkAccount sends as "key" and "user_id".
 */
public class CheckAccountRequest {

    private String key;
    private String userId;

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Same field as setKey.
     */
    public void setUserKey(String key) {
        this.key = key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * setAccountId and setReceiveId below both write userId, as setUserId does.
     */
    public void setAccountId(String userId) {
        this.userId = userId;
    }

    public void setReceiveId(String userId) {
        this.userId = userId;
    }
}
