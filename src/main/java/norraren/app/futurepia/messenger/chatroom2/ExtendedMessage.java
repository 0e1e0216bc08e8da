/*
 * Adds a priority and a note to a chat message and reuses the inherited fields for profile-style
 * values. The domain, registration time, profile image, nickname and user index are stored in
 * content, expire time, subject, recipient and message id, so the inherited getters return them.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedMessage extends ChatMessage implements Parcelable {

    private int priority;
    private String note;

    public ExtendedMessage(){}
    /**
     * The parent reads its fields first, and priority and note follow. This matches writeToParcel,
     * which calls super before writing these two.
     */
    public ExtendedMessage(Parcel parcel) {
        super(parcel);
        this.priority = parcel.readInt();
        this. note = parcel.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.priority);
        parcel.writeString(this.note);
    }

    /**
     * Declared here so that unparceling this type gives an ExtendedMessage rather than a plain
     * ChatMessage.
     */
    public static final Parcelable.Creator<ExtendedMessage> CREATOR = new Parcelable.Creator<ExtendedMessage>() {
        public ExtendedMessage createFromParcel(Parcel source) {
            return new ExtendedMessage(source);
        }
        public ExtendedMessage[] newArray(int size) {
            return new ExtendedMessage[size];
        }
    };

    public void setDomain(String domain) {
        setContent(domain);
    }

    public void setRegTimestamp(long regTimestamp) {
        setExpireTime(regTimestamp);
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
