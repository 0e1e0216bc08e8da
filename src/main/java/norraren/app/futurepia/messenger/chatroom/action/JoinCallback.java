/*
 * Callback that reports a room id and a join result string once the user confirms the join
 * outcome.
 */
package norraren.app.futurepia.messenger.chatroom.action;

public interface JoinCallback {

    public void onResult(int roomId, String resultCode);
}
