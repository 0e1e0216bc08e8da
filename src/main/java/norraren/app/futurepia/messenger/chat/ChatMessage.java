/*
 * A plain data holder for one chat message: identifiers for the message, room, sender, user and
 * uuid, display text fields, two long timestamps, and many integer counters and codes, each
 * reached only through its own getter and setter. No method computes, validates or links fields,
 * so the object keeps whatever callers store, including nulls and negative counts. It extends
 * Participant and implements Serializable, so instances can go through Java object serialization.
 */
package norraren.app.futurepia.messenger.chat;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping a field changes it, and previously serialized messages then fail to
 * deserialize.
 */
public class ChatMessage extends norraren.app.futurepia.messenger.data.model.Participant implements Serializable {
    private String messageId;
    private String roomId;
    private String sender;
    private String userId;
    private String senderIcon;
    private String nickname;
    private String uuid;
    /**
     * content and text are separate fields with separate accessors; setting one leaves the other
     * as it was.
     */
    private String content;
    private String text;
    private String attachmentUrl;
    private String extra;
    private String thumbnail;
    private String replyTo;
    private String title;
    /**
     * createdAt and timestamp are independent longs; nothing here keeps them in step or fixes
     * their unit.
     */
    private long createdAt;
    private long timestamp;
    private int type;
    private int mediaType;
    private int priority;
    private int width;
    private int status;
    private int sendCount;
    private int readCount;
    private int lineCount;
    private int editCount;
    private int sequence;
    private int position;
    /**
     * retryCount and sendCount are plain counters; no method here increments either, so callers
     * must read, add and write back themselves.
     */
    private int retryCount;
    private int ranking;
    private int flags;
    /**
     * unreadCount, readCount and the read flag are stored separately: setRead(true) changes
     * neither counter, so callers must update each one on their own.
     */
    private int unreadCount;
    private boolean read;
    /**
     * deleted is only a flag; setDeleted(true) leaves content, text and attachmentUrl as they
     * were.
     */
    private boolean deleted;

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getSender() {
        return sender;
    }

    public int getSequence() {
        return sequence;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setEditCount(int editCount) {
        this.editCount = editCount;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getUserId() {
        return userId;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getUuid() {
        return uuid;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEditCount() {
        return editCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderIcon() {
        return senderIcon;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getFlags() {
        return flags;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public int getWidth() {
        return width;
    }

    public int getRanking() {
        return ranking;
    }

    public String getExtra() {
        return extra;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
