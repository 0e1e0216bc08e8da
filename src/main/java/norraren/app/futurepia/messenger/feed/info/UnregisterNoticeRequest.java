/*
 * Same shape as RegisterNoticeRequest: a chat room index, a feed index and a key, fixed by the
 * constructor and exposed only through getters.
 */
package norraren.app.futurepia.messenger.feed.info;

public class UnregisterNoticeRequest {
    private int chatRoomIdx;
    private int feedIdx;
    private String key;

    public UnregisterNoticeRequest(int chatRoomIdx, int feedIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.feedIdx = feedIdx;
        this.key = key;
    }

    public int getChatRoomIdx() {
        return chatRoomIdx;
    }

    public int getFeedIdx() {
        return feedIdx;
    }

    public String getKey() {
        return key;
    }
}
