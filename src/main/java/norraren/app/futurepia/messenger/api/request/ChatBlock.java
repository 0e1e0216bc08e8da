/*
 * Key and friend index as plain strings. setKey and setUserKey are interchangeable, while
 * friendIdx has a single setter; unset fields read back as null.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getUserFriends sends as "key" and "friend_idx".
 */
public class ChatBlock {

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

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }
}
