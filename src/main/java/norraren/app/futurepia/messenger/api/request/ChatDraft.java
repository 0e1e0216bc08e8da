package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the value that UserManager.getMyFriends sends as "key".
 */
public class ChatDraft {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }
}
