package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTextHolder {
    private String text;

    public String getText() {
        return text;
    }
}
