/*
 * Holds two strings, stored and returned unchanged. userNickname has two setters that write the
 * same field.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.modifyMyNickname sends as "key" and "user_nickname".
 */
public class ModifyNicknameRequest {

    private String key;
    private String userNickname;

    public String getKey() {
        return key;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    /**
     * Writes userNickname just as setUserNickname does; the later call wins.
     */
    public void setNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
