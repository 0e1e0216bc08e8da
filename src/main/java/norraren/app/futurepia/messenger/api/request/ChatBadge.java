package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the value that UserManager.getMyAccountBlock sends as "key".
 */
public class ChatBadge {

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
