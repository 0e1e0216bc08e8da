package norraren.app.futurepia.messenger.network.api.request;

/**
 * Hands the manager role of a room to another member (sent as "to").
 */
public class DelegateRequest {
    private int chatRoomIdx, targetUserIdx;
    private String key;

    public DelegateRequest(int chatRoomIdx, int targetUserIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.targetUserIdx = targetUserIdx;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getTargetUserIdx() { return targetUserIdx; }
    public String getKey() { return key; }
}
