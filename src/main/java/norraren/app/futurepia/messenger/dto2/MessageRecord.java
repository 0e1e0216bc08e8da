/*
 * Flattened form of a ChatMessage that keeps the role as a String and adds a position. The
 * converting constructor copies every field except dateText. ChatMessage rebuilds dateText from
 * the timestamp when converting back, and that conversion needs the type to be a valid RoomRole
 * name.
 */
package norraren.app.futurepia.messenger.dto2;

import norraren.app.futurepia.messenger.chatroom2.ChatMessage;

public class MessageRecord {
    private String sender;
    private String recipient;
    private String type;
    private String content;
    private String subject;
    private long timestamp;
    private int messageId;
    private long expireTime;
    private boolean read;

    /**
     * Not part of ChatMessage; the code that builds the record supplies it, and it is returned
     * unchanged.
     */
    private int position;

    public MessageRecord (){}
    /**
     * message.getType() must be non-null because name() is called on it; the other fields are
     * copied as they are, null Strings included.
     */
    public MessageRecord(ChatMessage message, int position){

        this.messageId = message.getMessageId();
        this.sender = message.getSender();
        this.recipient = message.getRecipient();
        // Stored as the constant name so that ChatMessage(MessageRecord) can restore it with
        // valueOf. A record made by the no-argument constructor has a null type until setType is
        // called.
        this.type = message.getType().name();
        this.content = message.getContent();
        this.subject = message.getSubject();
        this.timestamp = message.getTimestamp();
        this.expireTime = message.getExpireTime();
        this.read = message.isRead();
        this.position = position;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isRead() {
        return read;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
