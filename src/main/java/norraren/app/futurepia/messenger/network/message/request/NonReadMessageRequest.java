package norraren.app.futurepia.messenger.network.message.request;

/**
 * A room index and the session key, for the unread count.
 */
public class NonReadMessageRequest {
    private int chatRoomIdx;
    private String key;

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getKey() { return key; }
    public void setChatRoomIdx(int chatRoomIdx) { this.chatRoomIdx = chatRoomIdx; }
    public void setKey(String key) { this.key = key; }
}
