/*
 * Mutable notice with a sender, a text, an int priority and a String time. The time is stored as
 * text with no parsing, so whatever format the caller supplies comes back unchanged; priority
 * defaults to 0.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomNotice {
    private String sender;
    private int priority;
    private String text;
    private String time;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
