package norraren.app.futurepia.messenger.feed.info;

public class UnregisterNoticeRequest {
    private int chatRoomIdx;
    private int feedIdx;
    private String key;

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
