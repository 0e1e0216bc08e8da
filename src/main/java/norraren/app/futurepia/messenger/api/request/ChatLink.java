/*
 * Key and friend index for one removal. key has three setters (setKey, setAuthKey, setToken) and
 * friendIdx has three (setFriendIdx, setTargetId, setTargetUserIdx), all plain overwrites.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.removeFriend sends as "key" and "friend_idx".
 */
public class ChatLink {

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

    public void setAuthKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    /**
     * friendIdx is a string, so the index is passed as text and not checked here.
     */
    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetId(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetUserIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }
}
