package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Who may write feeds in a room. The member list is sent as JSON array text under user_idx, the
 * same form UserManager uses for id lists; an empty list unless members were picked.
 */
public class CountedIdList {
    private String key, authGroup, userIdx = "[]";
    private int chatRoomIdx;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getAuthGroup() { return authGroup; }
    public String getUserIdx() { return userIdx; }

    public void setChatRoomIdx(int v) { chatRoomIdx = v; }
    public void setAuthType(String v) { authGroup = v; }
    public void setUserId(String v) { key = v; }
    public void setMemberIdxList(ArrayList<Integer> v) { userIdx = new JSONArray(v).toString(); }
}
