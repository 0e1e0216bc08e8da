/*
 * Key, friend index and reward as strings. key has four interchangeable setters and friendIdx has
 * three, each a plain overwrite.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.registerFriendOfUser sends as "key", "friend_idx" and "reward".
 */
public class ChatReadState {

    private String key;
    private String friendIdx;
    /**
     * Starts as an empty string rather than null, so getReward returns a non-null value unless
     * setReward(null) is called.
     */
    private String reward = "";

    public String getKey() {
        return key;
    }

    public String getFriendIdx() {
        return friendIdx;
    }

    public String getReward() {
        return reward;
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

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setTargetUserIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
