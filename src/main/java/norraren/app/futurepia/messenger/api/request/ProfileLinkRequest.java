/*
 * Holds two strings, stored and returned unchanged; key has two setters.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getProfileLink sends as "key" and "user_idx".
 */
public class ProfileLinkRequest {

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
     * Writes key just as setKey does; the last call wins.
     */
    public void setToken(String key) {
        this.key = key;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }
}
