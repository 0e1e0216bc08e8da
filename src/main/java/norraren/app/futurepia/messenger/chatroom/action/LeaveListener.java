/*
 * Callbacks from LeaveHandler: owner-dialog confirmation, and a completed leave.
 */
package norraren.app.futurepia.messenger.chatroom.action;

public interface LeaveListener {

    public void onOwnerConfirmed(int roomId);

    public void onLeft(int roomId);
}
