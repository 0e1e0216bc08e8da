package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomPairInt {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
