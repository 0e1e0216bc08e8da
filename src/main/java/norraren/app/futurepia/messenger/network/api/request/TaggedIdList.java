package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Members to unblock in a room. The ids are sent as JSON array text under block_user_idx.
 */
public class TaggedIdList {
    private int chatRoomIdx;
    private String blockUserIdx, key;

    public TaggedIdList(int chatRoomIdx, ArrayList<Integer> blockUserIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.blockUserIdx = new JSONArray(blockUserIdx).toString();
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getBlockUserIdx() { return blockUserIdx; }
    public String getKey() { return key; }
}
