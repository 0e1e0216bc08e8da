/*
 * Mutable holder of one key string, null until setKey runs.
 */
package norraren.app.futurepia.messenger.cache.model;

public class PageKey {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
