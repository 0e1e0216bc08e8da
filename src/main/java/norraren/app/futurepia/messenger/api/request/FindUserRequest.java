/*
 * Holds two strings with no checks. key has two setters that write the same field.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getUserById sends as "key" and "user_id".
 */
public class FindUserRequest {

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
     * Writes key just as setKey does; the later call wins.
     */
    public void setToken(String key) {
        this.key = key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
