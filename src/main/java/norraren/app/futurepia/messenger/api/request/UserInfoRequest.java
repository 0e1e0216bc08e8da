/*
 * Holds two strings with no validation. Eight setters all write key and four all write userIdx, so
 * a caller may use any of those names, and the last call decides each field. userIdx is kept as
 * text.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getUserByIdx sends as "key" and "user_idx".
 */
public class UserInfoRequest {

    private String key;
    private String userIdx;

    public String getKey() {
        return key;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This setter and the six after it, through setUserKey, all store into key exactly as setKey
     * does.
     */
    public void setAccessToken(String key) {
        this.key = key;
    }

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

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    /**
     * setIdx, setTargetIdx and setTargetUserIdx all store into userIdx exactly as setUserIdx does.
     */
    public void setIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setTargetIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setTargetUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }
}
