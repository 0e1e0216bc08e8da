/*
 * Three strings for one nickname change: key comes from setKey or setUserKey, userNickname from
 * setUserNickname or setNickname, and friendIdx from setFriendIdx or setTargetId.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.modifyFriendNickName sends as "key", "user_nickname" and "friend_idx".
 */
public class ChatSession {

    private String key;
    /**
     * Stored as given; a blank, overlong or duplicate nickname is not checked here.
     */
    private String userNickname;
    private String friendIdx;

    public String getKey() {
        return key;
    }

    public String getUserNickname() {
        return userNickname;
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

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetId(String friendIdx) {
        this.friendIdx = friendIdx;
    }
}
