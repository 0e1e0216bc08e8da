package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room index and the session key, as cancelMandateManager sends them.
 */
public class CodedMessage {
    private String key;
    private int chatRoomIdx;

    public CodedMessage(int chatRoomIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
    }

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
}
