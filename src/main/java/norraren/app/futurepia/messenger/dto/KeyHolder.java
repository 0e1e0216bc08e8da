/*
 * Holds one key string set at construction; with no setter it cannot change afterwards.
 */
package norraren.app.futurepia.messenger.dto;

public class KeyHolder {
    private String key;

    public KeyHolder(String key) {
        this.key = key;

    }

    public String getKey() {
        return key;
    }
}
