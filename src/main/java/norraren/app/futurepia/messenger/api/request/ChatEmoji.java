package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the value that UserManager.getMyAccount sends as "key".
 */
public class ChatEmoji {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }
}
