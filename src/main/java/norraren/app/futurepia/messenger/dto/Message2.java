/*
 * Mutable message with an Amount identifier, a string label and an int status that starts at 0.
 */
package norraren.app.futurepia.messenger.dto;

import norraren.app.futurepia.messenger.model2.Amount;

public class Message2 {
    /**
     * Stays null until setIdentifier is called, so getIdentifier can return null.
     */
    private Amount identifier = null;
    private String label = null;
    private int status = 0;

    public Amount getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The int is turned into its decimal text before wrapping, so 42 becomes new Amount("42") and
     * -7 becomes new Amount("-7"); each call builds a new Amount that replaces the previous one.
     */
    public void setIdentifier(int value) {
        identifier = new Amount(String.valueOf(value));
    }

    public void setPlaceholderInt(int i) {}

    public void setLabel(String text) {
        this.label = text;
    }

    public void setPlaceholderText(String str) {}

    public void setPlaceholderNote(String note) {}

    public void setStatus(int value) {
        this.status = value;
    }

    public void setPlaceholderCode(int code) {}
}
