package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the value that UserManager.getRelationFriends sends as "key".
 */
public class ChatFlag {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
