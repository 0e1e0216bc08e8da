package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomPairInt {
    private String name;
    private String id;

    /** The room idx (sent as chat_room_idx) and the session key (sent as key). */
    public ChatRoomPairInt(int id, String name) {
        this.id = String.valueOf(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
