/*
 * Holds a key, a shortcut and a description for one request. Several alias methods write the same
 * three fields under other names, so each field keeps only the last value written through any of
 * its names.
 */
package norraren.app.futurepia.messenger.game.params;

public class KeyShortcutParams {

    private String key;
    private String shortcut;
    private String description;

    public String getKey() {
        return key;
    }

    public String getShortcut() {
        return shortcut;
    }

    public String getDescription() {
        return description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * setUserId, setUserKey and setUserToken all write key, so only the last of them called has
     * any effect.
     */
    public void setUserId(String value) {
        this.key = value;
    }

    public void setUserKey(String value) {
        this.key = value;
    }

    public void setUserToken(String value) {
        this.key = value;
    }

    public void setGameCode(String value) {
        this.shortcut = value;
    }

    public String getGameCode() {
        return shortcut;
    }

    /**
     * getPassword returns description, so a value passed to setPwCrypto or to setDescription reads
     * back as the password.
     */
    public void setPwCrypto(String value) {
        this.description = value;
    }

    public String getPassword() {
        return description;
    }
}
