package norraren.app.futurepia.messenger.network.password.body;

/**
 * Deletes a shortcut. setUserId takes the session key and setKey the shortcut's own key.
 */
public class DeleteShortcutRequest {
    private String key, shortcut;

    public String getKey() { return key; }
    public String getShortcut() { return shortcut; }

    public void setUserId(String v) { key = v; }
    public void setKey(String v) { shortcut = v; }
}
