/*
 * Exposes message id, subject and recipient strings through getters only; the class itself
 * declares no way to assign them.
 */
package norraren.app.futurepia.messenger.model.chatroom;

import norraren.app.futurepia.messenger.dto2.MessageRecord;

public class ChatRoomDetailsMember {
    private String messageId;
    private String subject;
    private String recipient;

    public String getMessageId() {
        return messageId;
    }

    public String getSubject() {
        return subject;
    }

    public String getRecipient() {
        return recipient;
    }
}
