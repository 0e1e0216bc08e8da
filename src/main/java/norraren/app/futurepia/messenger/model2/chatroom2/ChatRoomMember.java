/*
 * Carries a room member entry read through six getters: a RoomRole type, recipient, expireTime,
 * content, subject and messageId. The class declares no setters and no constructor, so an instance
 * made with new starts with null references and an expireTime of zero.
 */
package norraren.app.futurepia.messenger.model2.chatroom2;

import norraren.app.futurepia.messenger.util.FeedTypes.RoomRole;

public class ChatRoomMember {
    private RoomRole type;
    private String recipient;
    private int expireTime;
    private String content;
    private String subject;
    private String messageId;

    public RoomRole getType() {
        return type;
    }

    public String getRecipient() {
        return recipient;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getContent() {
        return content;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessageId() {
        return messageId;
    }
}
