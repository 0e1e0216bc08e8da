package norraren.app.futurepia.messenger.network.api.request;

/**
 * One page of a group room's feeds: the group index is the room index and the offset the last
 * feed index.
 */
public class PagedQuery {
    private String key;
    private int chatRoomIdx, page, limit, lastIdx;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getPage() { return page; }
    public int getLimit() { return limit; }
    public int getLastIdx() { return lastIdx; }

    public void setUserIdx(String v) { key = v; }
    public void setGroupIdx(int v) { chatRoomIdx = v; }
    public void setPage(int v) { page = v; }
    public void setLimit(int v) { limit = v; }
    public void setOffset(int v) { lastIdx = v; }
}
