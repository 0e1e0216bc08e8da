/*
 * Holds a key and a password for one request. setUserId is a second way to write the key.
 */
package norraren.app.futurepia.messenger.game.params;

public class KeyPasswordParams {

    private String key;
    private String password;

    public String getKey() {
        return key;
    }
    public String getPassword() {
        return password;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(String value) {
        this.key = value;
    }

    /**
     * The game code shares the password field. Setting a game code replaces any password already
     * set, and getGameCode returns whichever of the two was written last.
     */
    public void setGameCode(String value) {
        this.password = value;
    }

    public String getGameCode() {
        return password;
    }
}
