package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds one message's sender, body, type and timestamp, with a getter and setter each.
 */
public class MessageRecord {
    private String sender, body, timestamp;
    /**
     * type is an int that defaults to 0, while timestamp is kept as an unparsed string.
     */
    private int type;

    public String getSender() { return sender; }
    public String getBody() { return body; }
    public int getType() { return type; }
    public String getTimestamp() { return timestamp; }

    public void setSender(String v) { sender = v; }
    public void setBody(String v) { body = v; }
    public void setType(int v) { type = v; }
    public void setTimestamp(String v) { timestamp = v; }
}
