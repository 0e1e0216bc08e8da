package norraren.app.futurepia.messenger.network.chatroom.request;

import norraren.app.futurepia.messenger.network.api.request.CodedMessage;

/**
 * Withdraws a manager hand-over; cancelMandateManager takes it as a CodedMessage.
 */
public class CancelMandateRequest extends CodedMessage {
    public CancelMandateRequest(int chatRoomIdx, String key) {
        super(chatRoomIdx, key);
    }
}
