/*
 * Adds a mentionAlert flag to NotificationSettings and carries it through an Android Parcel after
 * the four parent flags. It also exposes the parent's notify, sound, vibrate and showPreview flags
 * under staff-authority names, so each of those flags can be set through two different setters.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

public class MentionNotificationSettings extends NotificationSettings implements Parcelable {
    private boolean mentionAlert = false;

    public MentionNotificationSettings(){}

    /**
     * super(in) must run first because it consumes the four parent ints; mentionAlert is the fifth
     * int, and any value other than 1 reads as false.
     */
    public MentionNotificationSettings(Parcel in) {
        super(in);

        this.mentionAlert = in.readInt() == 1 ? true : false;
    }

    /**
     * The parent's CREATOR would build a plain NotificationSettings and drop mentionAlert, so this
     * subclass needs its own.
     */
    public static final Creator<MentionNotificationSettings> CREATOR = new Creator<MentionNotificationSettings>() {
        @Override
        public MentionNotificationSettings createFromParcel(Parcel in) {
            return new MentionNotificationSettings(in);
        }

        @Override
        public MentionNotificationSettings[] newArray(int size) {
            return new MentionNotificationSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMentionAlert() {
        return mentionAlert;
    }

    public void setMentionAlert(boolean mentionAlert) {
        this.mentionAlert = mentionAlert;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must stay after super.writeToParcel to match the read order in the Parcel constructor.
        dest.writeInt(mentionAlert ? 1 : 0);
    }

    /*
     * The staff authority flags: user approve, feed delete, user off (decline member) and chat
     * room manage are the four parent flags in that order, so they travel in the parcel.
     */

    public void setUserApproveManage(boolean userApproveManage) {
        // setUserApproveManage and setUserApprove both write notify, so the last call wins;
        // setUserApproveManage(true) followed by setUserApprove(false) leaves isUserApprove false.
        setNotify(userApproveManage);
    }

    public void setFeedDeleteManage(boolean feedDeleteManage) {
        setSound(feedDeleteManage);
    }

    public void setUserOffManage(boolean userOffManage) {
        setVibrate(userOffManage);
    }

    public void setChatRoomManage(boolean chatRoomManage) {
        setShowPreview(chatRoomManage);
    }

    /**
     * Reads showPreview, the flag setChatRoomManage writes.
     */
    public boolean isChatRoomManage() {
        return isShowPreview();
    }

    public void setUserApprove(boolean userApprove) {
        setNotify(userApprove);
    }

    public boolean isUserApprove() {
        return isNotify();
    }

    public void setFeedDelete(boolean feedDelete) {
        setSound(feedDelete);
    }

    public boolean isFeedDelete() {
        return isSound();
    }

    public void setDeclineMember(boolean declineMember) {
        setVibrate(declineMember);
    }

    public boolean isDeclineMember() {
        return isVibrate();
    }
}
