package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Members to appoint as staff. The ids go out as JSON array text under "to"; getIdList hands back
 * the list itself.
 */
public class IdListRecord {
    private int chatRoomIdx;
    private ArrayList<Integer> idList;
    private String key;

    public IdListRecord(int chatRoomIdx, ArrayList<Integer> idList, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.idList = idList;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public ArrayList<Integer> getIdList() { return idList; }
    public String getKey() { return key; }

    public String getTargetUserIdx() { return new JSONArray(idList).toString(); }
}
