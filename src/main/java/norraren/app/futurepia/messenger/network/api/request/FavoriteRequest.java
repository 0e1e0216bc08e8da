/*
 * The room, key and flag are fixed at construction and readable only through getters, so each
 * request keeps what it was built with.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * Marks a room as favourite (sent as 1) or not (0).
 */
public class FavoriteRequest {
    private int chatRoomIdx;
    private String key;
    private boolean favorite;

    /**
     * The arguments are room, key, flag; FavoriteRequest2 takes its flag before the key.
     */
    public FavoriteRequest(int chatRoomIdx, String key, boolean favorite) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
        this.favorite = favorite;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getKey() { return key; }
    public boolean isFavorite() { return favorite; }
}
