/*
 * Carries a room index, the new title and the session key; the constructor sets all three, and
 * afterwards only getters read them.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room's new title.
 */
public class SetChatRoomTitleParams {
    private int chatRoomIdx;
    private String title, key;

    public SetChatRoomTitleParams(int chatRoomIdx, String title, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.title = title;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getTitle() { return title; }
    public String getKey() { return key; }
}
