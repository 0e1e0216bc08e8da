/*
 * A single key field reachable through four setters: setKey, setAuthKey, setToken and setUserKey.
 * Each one just overwrites the field, and getKey returns null until one of them has run.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the value that UserManager.getInviteLink sends as "key".
 */
public class ChatHandle {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAuthKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }
}
