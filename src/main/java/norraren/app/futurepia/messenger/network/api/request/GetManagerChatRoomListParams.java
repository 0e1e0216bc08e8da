/*
 * Filled by setters after default construction. setUserId stores the session key, not a user
 * index; setUserIdx holds that.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * The rooms a user manages.
 */
public class GetManagerChatRoomListParams {
    private String key;
    private int userIdx;

    public String getKey() { return key; }
    public int getUserIdx() { return userIdx; }

    public void setUserId(String v) { key = v; }
    public void setUserIdx(int v) { userIdx = v; }
}
