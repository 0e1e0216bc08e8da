/*
 * Wraps one string value fixed at construction, with no way to change it.
 */
package norraren.app.futurepia.messenger.dto;

public class Token {
    private String value;

    public Token(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
