/*
 * Holds the room index, the initial view as a string and the session key, all set once by the
 * constructor; with no setters, changing any value means building a new instance.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * The view a room opens with.
 */
public class UpdateFirstViewRequest {
    private int chatRoomIdx;
    private String initView, key;

    public UpdateFirstViewRequest(int chatRoomIdx, String initView, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.initView = initView;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getInitView() { return initView; }
    public String getKey() { return key; }
}
