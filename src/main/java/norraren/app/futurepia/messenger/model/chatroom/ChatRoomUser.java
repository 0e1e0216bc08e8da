/*
 * Empty class, separate from the room package's ChatRoomUser holding userIdx.
 */
package norraren.app.futurepia.messenger.model.chatroom;

public class ChatRoomUser {
}
