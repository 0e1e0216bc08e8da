package norraren.app.futurepia.messenger.network.api.request;

import java.util.ArrayList;

/**
 * Waiting members to delete; deleteWaitUser takes it as an IdListSummary.
 */
public class DeleteWaitUserRequest extends IdListSummary {
    public DeleteWaitUserRequest(int chatRoomIdx, ArrayList<Integer> waitUserIdx, String key) {
        super(chatRoomIdx, waitUserIdx, key);
    }
}
