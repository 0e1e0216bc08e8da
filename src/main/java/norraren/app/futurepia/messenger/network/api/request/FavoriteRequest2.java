package norraren.app.futurepia.messenger.network.api.request;

/**
 * Turns a room's notifications on (sent as "Y") or off ("N").
 */
public class FavoriteRequest2 {
    private int chatRoomIdx;
    private boolean notification;
    private String key;

    public FavoriteRequest2(int chatRoomIdx, boolean notification, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.notification = notification;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public boolean isNotification() { return notification; }
    public String getKey() { return key; }
}
