/*
 * Plain mutable record of one message: sender, text, an int type and status, and a long timestamp,
 * each read and written through plain accessors with no validation.
 */
package norraren.app.futurepia.messenger.data.emoticon;

public class Message2 {
    private String sender;
    private String text;

    /**
     * Type and status are raw ints, and nothing here limits their range.
     */
    private int type;
    private int status;
    private long timestamp;

    public String getSender() { return sender; }
    public String getText() { return text; }
    public int getType() { return type; }
    public int getStatus() { return status; }
    public long getTimestamp() { return timestamp; }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
