package norraren.app.futurepia.messenger.network.chatroom.request;

import norraren.app.futurepia.messenger.network.api.request.OrderedLabel;

/**
 * Asks for a room's invite link; getInviteLink takes it as an OrderedLabel.
 */
public class InviteLinkParams extends OrderedLabel {
    public InviteLinkParams(int chatRoomIdx, String key) {
        super(chatRoomIdx, key);
    }
}
