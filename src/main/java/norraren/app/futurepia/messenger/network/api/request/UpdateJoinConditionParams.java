/*
 * Holds a room index, an integer join condition and the session key, all set once by the
 * constructor; the condition is passed through with no check on its value or range.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * A room's join condition.
 */
public class UpdateJoinConditionParams {
    private int chatRoomIdx, joinCondition;
    private String key;

    public UpdateJoinConditionParams(int chatRoomIdx, int joinCondition, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.joinCondition = joinCondition;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getJoinCondition() { return joinCondition; }
    public String getKey() { return key; }
}
