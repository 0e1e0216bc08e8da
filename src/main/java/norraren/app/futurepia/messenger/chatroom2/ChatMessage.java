/*
 * Holds one chat message and lets it cross Android component boundaries as a Parcelable. An
 * instance can be built empty, from a Parcel, as a copy of another message, or from a
 * MessageRecord. A MessageRecord carries the timestamp but no date text, so that constructor
 * derives dateText from the timestamp. writeToParcel and the Parcel constructor must keep the same
 * field order, and the room role travels as its enum constant name.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class ChatMessage implements Parcelable {
    private String sender;
    private String recipient;
    /**
     * writeToParcel calls name() on this, so it must be non-null before the message is parceled,
     * or that call throws NullPointerException.
     */
    private FeedTypes.RoomRole type;
    private String content;
    /**
     * Formatted date string; it is filled by the MessageRecord constructor or by setDateText, is
     * null after the no-argument constructor, and is passed through parcels unchanged.
     */
    private String dateText;
    private String subject;
    private long timestamp;
    private int messageId;
    private long expireTime;
    private boolean read;

    public ChatMessage(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * reordering either side shifts every later value. The role is rebuilt with valueOf, which
     * throws IllegalArgumentException if the stored name is not a RoomRole constant.
     */
    public ChatMessage(Parcel parcel) {

        this.messageId = parcel.readInt();
        this.sender = parcel.readString();
        this.recipient = parcel.readString();
        this.type = FeedTypes.RoomRole.valueOf(parcel.readString());
        this.content = parcel.readString();
        this.subject = parcel.readString();
        this.dateText = parcel.readString();
        this.timestamp = parcel.readLong();
        this.expireTime = parcel.readLong();
        // The boolean is stored as an int: 1 reads back as true, and any other value reads back as
        // false.
        this.read = parcel.readInt() == 1;
    }

    /**
     * Copies field by field, so the copy shares the same String and enum references. These are
     * immutable, so a later setter on either object replaces a reference without touching the
     * other object.
     */
    public ChatMessage(ChatMessage message) {
        this.messageId = message.messageId;
        this.sender = message.sender;
        this.recipient = message.recipient;
        this.type = message.type;
        this.content = message.content;
        this.subject = message.subject;
        this.dateText = message.dateText;
        this.timestamp = message.timestamp;
        this.expireTime = message.expireTime;
        this.read = message.read;
    }

    public ChatMessage(MessageRecord record){
        this.messageId = record.getMessageId();
        this.sender = record.getSender();
        this.recipient = record.getRecipient();
        // The record keeps the role as a String. valueOf needs an exact constant name, and a null
        // type throws NullPointerException.
        this.type = FeedTypes.RoomRole.valueOf(record.getType());
        this.content = record.getContent();
        this.subject = record.getSubject();
        // The record's timestamp is multiplied by 1000 before formatting, which treats it as
        // seconds: a timestamp of 1500 passes 1500000 to formatDate. The unscaled value is still
        // kept in timestamp on the next line.
        this.dateText = AppUtils.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", record.getTimestamp() * 1000L);
        this.timestamp = record.getTimestamp();
        this.expireTime = record.getExpireTime();
        this.read = record.isRead();
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public FeedTypes.RoomRole getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(FeedTypes.RoomRole type) {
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

    /**
     * Mirrors the Parcel constructor, so any new field must be added to both at the same position.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.messageId);
        parcel.writeString(this.sender);
        parcel.writeString(this.recipient);
        parcel.writeString(this.type.name());
        parcel.writeString(this.content);
        parcel.writeString(this.subject);
        parcel.writeString(this.dateText);
        parcel.writeLong(this.timestamp);
        parcel.writeLong(this.expireTime);
        parcel.writeInt(this.read ? 1 : 0);
    }

    /**
     * The platform uses this to rebuild instances; createFromParcel hands the work to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
