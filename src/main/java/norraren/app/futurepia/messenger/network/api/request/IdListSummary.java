package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

/**
 * Waiting members to approve or delete; the same values as RankedIdList, so it can be passed
 * wherever that is taken.
 */
public class IdListSummary extends RankedIdList {
    public IdListSummary(int chatRoomIdx, ArrayList<Integer> waitUserIdx, String key) {
        super(chatRoomIdx, waitUserIdx, key);
    }
}
