package norraren.app.futurepia.messenger.network.api.request;

/**
 * Joins a room; the room index is kept as the text the caller gives.
 */
public class JoinChatRoomParams {
    private String chatRoomIdx, key;

    public String getChatRoomIdx() { return chatRoomIdx; }
    public String getKey() { return key; }

    public void setRoomId(String v) { chatRoomIdx = v; }
    public void setUserId(String v) { key = v; }
}
