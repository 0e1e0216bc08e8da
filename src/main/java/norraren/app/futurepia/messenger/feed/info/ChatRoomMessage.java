/*
 * Mutable chat message with an int time, a text and a sender, each set and read on its own; time
 * is an int here, while ChatRoomNotice keeps its time as a String.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomMessage {
    private int time;
    private String text;
    private String sender;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
