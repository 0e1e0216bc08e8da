/*
 * All four values are fixed by the constructor and readable only; nothing here checks that page or
 * limit is positive.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * One page of the caller's friends for inviting into a room.
 */
public class GetFriendListRequest {
    private int chatRoomIdx, page, limit;
    private String key;

    /**
     * The order is room, key, page, limit, and swapping page and limit would not fail at compile
     * time.
     */
    public GetFriendListRequest(int chatRoomIdx, String key, int page, int limit) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
        this.page = page;
        this.limit = limit;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getKey() { return key; }
    public int getPage() { return page; }
    public int getLimit() { return limit; }
}
