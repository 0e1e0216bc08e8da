package norraren.app.futurepia.messenger.network.api.request;

/**
 * Refuses a manager request: the tag is the session key, the slot the room index and the rank the
 * message index.
 */
public class SlotDetail {
    private String key;
    private int chatRoomIdx, messageIdx;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getMessageIdx() { return messageIdx; }

    public void setTag(String v) { key = v; }
    public void setSlot(int v) { chatRoomIdx = v; }
    public void setRank(int v) { messageIdx = v; }
}
