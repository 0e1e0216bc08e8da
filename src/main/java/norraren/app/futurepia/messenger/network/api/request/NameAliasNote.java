package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room's new hashtags; the room index is kept as text.
 */
public class NameAliasNote {
    private String hashTag, chatRoomIdx, key;

    public String getHashTag() { return hashTag; }
    public String getChatRoomIdx() { return chatRoomIdx; }
    public String getKey() { return key; }

    public void setChatRoomIdx(String v) { chatRoomIdx = v; }
    public void setMyCode(String v) { key = v; }
    public void setHashTags(String v) { hashTag = v; }
}
