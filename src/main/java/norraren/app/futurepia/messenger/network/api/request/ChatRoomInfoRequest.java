package norraren.app.futurepia.messenger.network.api.request;

/**
 * Asks for one room's details. Callers set the session key and the room index under several
 * names; each name writes the one field that is sent.
 */
public class ChatRoomInfoRequest {
    private String key;
    private int chatRoomIdx;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }

    public void setChatRoomIdx(int v) { chatRoomIdx = v; }
    public void setRoomIdx(int v) { chatRoomIdx = v; }
    public void setRoomIndex(int v) { chatRoomIdx = v; }
    public void setToken(String v) { key = v; }
    public void setUserId(String v) { key = v; }
    public void setUserToken(String v) { key = v; }
}
