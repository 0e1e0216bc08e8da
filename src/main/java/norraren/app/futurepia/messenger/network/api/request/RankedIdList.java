package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Waiting members of a room. The ids are sent as JSON array text under wait_user_idx.
 */
public class RankedIdList {
    private int chatRoomIdx;
    private String waitUserIdx, key;

    public RankedIdList(int chatRoomIdx, ArrayList<Integer> waitUserIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.waitUserIdx = new JSONArray(waitUserIdx).toString();
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getWaitUserIdx() { return waitUserIdx; }
    public String getKey() { return key; }
}
