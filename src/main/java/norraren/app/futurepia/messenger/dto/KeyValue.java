/*
 * Mutable key and value string pair, both null until set; setKey and setValue each overwrite one
 * side only.
 */
package norraren.app.futurepia.messenger.dto;

public class KeyValue {
    private String key = null;
    private String value = null;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
