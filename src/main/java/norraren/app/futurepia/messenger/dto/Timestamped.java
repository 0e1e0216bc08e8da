/*
 * Mutable text with a long timestamp, starting as null and 0; the two setters replace each value
 * independently.
 */
package norraren.app.futurepia.messenger.dto;

public class Timestamped {
    /**
     * A timestamp of 0 is also what a never-set record returns, so 0 alone does not show that a
     * time was assigned.
     */
    private long timestamp = 0;

    private String text = null;

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void noOp(String value) {}
}
