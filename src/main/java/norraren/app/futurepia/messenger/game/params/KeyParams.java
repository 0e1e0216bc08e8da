/*
 * Carries one key string. setUserId writes that same field, so whichever setter runs last decides
 * the value.
 */
package norraren.app.futurepia.messenger.game.params;

public class KeyParams {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserId(String value) {
        this.key = value;
    }
}
