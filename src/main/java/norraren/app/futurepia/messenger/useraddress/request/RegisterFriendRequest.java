/*
 * Holds the account key, display name and friend index that registerFriend sends as key, name and
 * friend_idx. Each field stays null until it is set.
 */
package norraren.app.futurepia.messenger.useraddress.request;

public class RegisterFriendRequest {

    private String key;
    private String name;       // 이름
    private String friendIdx;

    public RegisterFriendRequest() {

    }

    public String getFriendIdx() {
        return friendIdx;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }
}
