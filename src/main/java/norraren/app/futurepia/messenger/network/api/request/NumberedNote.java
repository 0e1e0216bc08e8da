package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room index and the session key, for the caller's authority in the room.
 */
public class NumberedNote {
    private String key;
    private int chatRoomIdx;

    public NumberedNote(int chatRoomIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
    }

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
}
