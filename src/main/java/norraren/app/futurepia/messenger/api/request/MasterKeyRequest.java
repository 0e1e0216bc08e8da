/*
 * Holds three strings with no validation. key and userPassword each have two setters. Nothing here
 * clears one password field when the other is set, so both can hold values at once.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getPrivateKeys sends: "key", and "user_password" when userPassword
 * is not empty, else "password".
 */
public class MasterKeyRequest {

    private String key;
    /**
     * Both setUserPassword and setPwCrypto write this field. Leaving it empty makes the sent
     * password come from the password field instead.
     */
    private String userPassword;
    private String password;

    public String getKey() {
        return key;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Writes userPassword just as setUserPassword does.
     */
    public void setPwCrypto(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
