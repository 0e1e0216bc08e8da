/*
 * Single callback that reports a room id when a room action completes.
 */
package norraren.app.futurepia.messenger.chatroom.action;

public interface RoomIdCallback {
    public void onComplete(int roomId);
}
