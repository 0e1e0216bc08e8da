package norraren.app.futurepia.messenger.network.password.body;

import norraren.app.futurepia.messenger.model2.UserDetail;

/**
 * A password to check. The session key arrives under several names, or from the cached user
 * detail; each writes the one key that is sent.
 */
public class PasswordCheckRequest {
    private String key, password;

    public String getKey() { return key; }
    public String getPassword() { return password; }

    public void setUserId(String v) { key = v; }
    public void setLoginId(String v) { key = v; }
    public void setUserKey(String v) { key = v; }
    public void setToken(String v) { key = v; }
    public void setUserInfo(UserDetail v) { key = v.getUserId(); }
    public void setPassword(String v) { password = v; }
}
