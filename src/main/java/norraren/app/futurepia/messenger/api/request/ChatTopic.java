package norraren.app.futurepia.messenger.api.request;

/**
 * The owner key of the user's "user_key", from getPrivateKeys; it is the master key the
 * screens show.
 */
public class ChatTopic {

    private String owner;

    public String getMasterKey() {
        return owner;
    }

    public String getKey() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
