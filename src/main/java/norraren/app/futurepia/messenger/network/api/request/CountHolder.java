package norraren.app.futurepia.messenger.network.api.request;

/**
 * The room made by create or create_chat. getChatRoomIdx, getRoomIdx and getValue all return the
 * new room's index; the other values are kept as the parser hands them over.
 */
public class CountHolder {
    private int chatRoomIdx;
    private String domain, profileImage, uniqueId;

    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getRoomIdx() { return chatRoomIdx; }
    public int getValue() { return chatRoomIdx; }

    public void setChatRoomIdx(int v) { chatRoomIdx = v; }
    public void onSyncEnd(String v) { domain = v; }
    public void onSyncStart(String v) { profileImage = v; }
    public void onSyncError(String v) { uniqueId = v; }
}
