/*
 * Holds a room index, the index of the staff user to remove and the session key; the constructor
 * sets all three, and afterwards only getters read them.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * Removes one staff member from a room.
 */
public class RemoveStaffParams {
    private int chatRoomIdx, staffUserIdx;
    private String key;

    public RemoveStaffParams(int chatRoomIdx, int staffUserIdx, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.staffUserIdx = staffUserIdx;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public int getStaffUserIdx() { return staffUserIdx; }
    public String getKey() { return key; }
}
