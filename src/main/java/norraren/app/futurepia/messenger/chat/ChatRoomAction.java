/*
 * Enumerates chat room actions, from NONE through joining, leaving, inviting, and manager and
 * staff changes; ordinals follow declaration order.
 */
package norraren.app.futurepia.messenger.chat;

public enum ChatRoomAction {
    NONE,
    JOIN_CHAT_ROOM,
    LEAVE_CHAT_ROOM,
    INVITE_CHAT_ROOM,
    MANDATE_MANAGER,
    ACCEPT_MANAGER,
    REFUSE_MANAGER,
    APPOINT_STAFF,
    REMOVE_STAFF,
    INVITE_GROUP_CHAT_ROOM,
}
