/*
 * Holds a key string and an int index. Seven setters write key and four write userIdx, and the
 * last call decides each field.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getUserRelation sends as "key" and "user_idx".
 */
public class UserRelationRequest {

    private String key;
    /**
     * An int, so it reads 0 when never set.
     */
    private int userIdx;

    public String getKey() {
        return key;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This setter and the five after it, through setUserKey, all store into key exactly as setKey
     * does.
     */
    public void setAuthInfo(String key) {
        this.key = key;
    }

    public void setAuthKey(String key) {
        this.key = key;
    }

    public void setAuthToken(String key) {
        this.key = key;
    }

    public void setSessionId(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    /**
     * setIdx, setTargetIdx and setTargetUserIdx all write userIdx as setUserIdx does.
     */
    public void setIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setTargetIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setTargetUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }
}
