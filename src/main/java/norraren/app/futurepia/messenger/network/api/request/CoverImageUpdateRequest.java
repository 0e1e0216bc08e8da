package norraren.app.futurepia.messenger.network.api.request;

/**
 * The room index, the background image path (optional) and the session key.
 */
public class CoverImageUpdateRequest {
    private int chatRoomIdx;
    private String imagePath, key;

    public CoverImageUpdateRequest(int chatRoomIdx, String imagePath, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.imagePath = imagePath;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getImagePath() { return imagePath; }
    public String getKey() { return key; }
}
