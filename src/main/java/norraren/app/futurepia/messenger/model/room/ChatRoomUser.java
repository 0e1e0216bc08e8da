/*
 * Read-only holder of an int userIdx; this class declares no setter.
 */
package norraren.app.futurepia.messenger.model.room;

public class ChatRoomUser {
    private int userIdx;

    public int getUserIdx() {
        return userIdx;
    }
}
