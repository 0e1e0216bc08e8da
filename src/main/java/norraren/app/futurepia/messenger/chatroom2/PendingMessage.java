/*
 * Extends ChatMessage with a queue time and a text payload and carries both through an Android
 * Parcel after the parent's fields. It also adds setters named after server keys, each forwarding
 * to a ChatMessage setter.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout: all ChatMessage fields first, then queuedAt, then payload. The read constructor
 * and writeToParcel must keep exactly this order.
 */
public class PendingMessage extends ChatMessage implements Parcelable {
    private long queuedAt;
    private String payload;

    public PendingMessage() {
    }

    public PendingMessage(Parcel in) {
        // Must run before the two reads below, because it consumes the ChatMessage part of the
        // parcel.
        super(in);
        queuedAt = in.readLong();
        // A null payload written by writeToParcel reads back as null.
        payload = in.readString();
    }

    /**
     * Without this CREATOR, unparcelling would yield a ChatMessage and lose queuedAt and payload.
     */
    public static final Creator<PendingMessage> CREATOR = new Creator<PendingMessage>() {
        @Override
        public PendingMessage createFromParcel(Parcel in) {
            return new PendingMessage(in);
        }

        @Override
        public PendingMessage[] newArray(int size) {
            return new PendingMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getQueuedAt() {
        return queuedAt;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setQueuedAt(long queuedAt) {
        this.queuedAt = queuedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(queuedAt);
        dest.writeString(payload);
    }

    /**
     * setDomain stores into content, setProfileImage into subject, setNickname into recipient and
     * setUserIdx into the message id, so the getters for those fields return these values.
     */
    public void setDomain(String domain) {
        setContent(domain);
    }

    public void setProfileImage(String profileImage) {
        setSubject(profileImage);
    }

    public void setNickname(String nickname) {
        setRecipient(nickname);
    }

    public void setUserIdx(int userIdx) {
        setMessageId(userIdx);
    }
}
