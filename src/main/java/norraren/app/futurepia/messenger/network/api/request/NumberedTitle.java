package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room index and the session key, for the blocked-user list.
 */
public class NumberedTitle {
    private String key;
    private int chatRoomIdx;

    public NumberedTitle(int chatRoomIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
    }

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
}
