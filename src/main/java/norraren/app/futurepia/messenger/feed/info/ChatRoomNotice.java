package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomNotice {
    private String sender;
    private String priority;
    private String text;
    private String time;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
