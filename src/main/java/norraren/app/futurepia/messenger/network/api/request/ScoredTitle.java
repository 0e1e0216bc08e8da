package norraren.app.futurepia.messenger.network.api.request;

/**
 * The session key and the room to leave.
 */
public class ScoredTitle {
    private String key;
    private int chatRoomIdx;

    public ScoredTitle(String key, int chatRoomIdx) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
    }

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
}
