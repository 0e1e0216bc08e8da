package norraren.app.futurepia.messenger.network.password.body;

/**
 * A password to check. The session key arrives under several names; each writes the one key
 * that is sent.
 */
public class PasswordCheckRequest {
    private String key, password;

    public String getKey() { return key; }
    public String getPassword() { return password; }

    public void setUserId(String v) { key = v; }
    public void setLoginId(String v) { key = v; }
    public void setUserKey(String v) { key = v; }
    public void setToken(String v) { key = v; }
    public void setPassword(String v) { password = v; }
}
