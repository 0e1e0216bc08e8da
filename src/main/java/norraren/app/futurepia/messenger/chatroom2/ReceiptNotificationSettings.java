/*
 * Adds readReceipt and typingIndicator flags to NotificationSettings, written to the parcel after
 * the four parent flags. It reads the parent flags back under staff-permission names: canApprove,
 * canBlock and canManage return notify, vibrate and showPreview, and isManager returns
 * readReceipt.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiptNotificationSettings extends NotificationSettings implements Parcelable {
    private boolean readReceipt = false;
    private boolean typingIndicator = false;

    public ReceiptNotificationSettings() {
    }

    public ReceiptNotificationSettings(Parcel in) {
        // super(in) consumes the four parent ints first; readReceipt and typingIndicator are the
        // fifth and sixth, matching the write order in writeToParcel.
        super(in);

        this.readReceipt = in.readInt() == 1 ? true : false;
        this.typingIndicator = in.readInt() == 1 ? true : false;
    }

    /**
     * This CREATOR is what rebuilds the subclass with both extra flags instead of the base type.
     */
    public static final Creator<ReceiptNotificationSettings> CREATOR = new Creator<ReceiptNotificationSettings>() {
        @Override
        public ReceiptNotificationSettings createFromParcel(Parcel in) {
            return new ReceiptNotificationSettings(in);
        }

        @Override
        public ReceiptNotificationSettings[] newArray(int size) {
            return new ReceiptNotificationSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTypingIndicator(boolean typingIndicator) {
        this.typingIndicator = typingIndicator;
    }

    public void setReadReceipt(boolean readReceipt) {
        this.readReceipt = readReceipt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(readReceipt ? 1 : 0);
        dest.writeInt(typingIndicator ? 1 : 0);
    }

    /*
     * The staff authority flags from JsonParserChatRoom: user_approve_manage, feed_delete_manage,
     * user_off_manage and chatroom_manage are the four parent flags in that order, manager is
     * readReceipt, so all of them travel in the parcel.
     */
    public void setUserApproveManage(boolean userApproveManage) {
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
     * Returns the flag setUserApproveManage writes.
     */
    public boolean canApprove() {
        return isNotify();
    }

    /**
     * Returns the flag setUserOffManage writes.
     */
    public boolean canBlock() {
        return isVibrate();
    }

    /**
     * Returns the flag setChatRoomManage writes.
     */
    public boolean canManage() {
        return isShowPreview();
    }

    public boolean isManager() {
        return readReceipt;
    }
}
