/*
 * Two strings: key has the single setter setKey, and friendIdx has setFriendIdx or setTargetId.
 * Both of those overwrite the same field, so the later call wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.registerHiddenUser sends as "key" and "friend_idx".
 */
public class ChatMute {

    private String key;
    private String friendIdx;

    public String getKey() {
        return key;
    }

    public String getFriendIdx() {
        return friendIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetId(String friendIdx) {
        this.friendIdx = friendIdx;
    }
}
