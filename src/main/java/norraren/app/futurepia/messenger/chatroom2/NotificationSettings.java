/*
 * Four boolean notification flags that start false and travel through an Android Parcel as four
 * ints, in the order notify, sound, vibrate, showPreview. Subclasses append their own ints after
 * these by calling super in both the Parcel constructor and writeToParcel.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable {
    private boolean notify = false;
    private boolean sound = false;
    private boolean vibrate = false;
    private boolean showPreview = false;

    public NotificationSettings() {
    }

    public NotificationSettings(Parcel in) {
        // Reads must follow the write order in writeToParcel; 1 is true and any other int is
        // false.
        notify = in.readInt() == 1 ? true : false;
        sound = in.readInt() == 1 ? true : false;
        vibrate = in.readInt() == 1 ? true : false;
        showPreview = in.readInt() == 1 ? true : false;
    }

    /**
     * Builds only the base type; each subclass declares its own CREATOR so that its extra fields
     * are read.
     */
    public static final Creator<NotificationSettings> CREATOR = new Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        @Override
        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };

    public boolean isShowPreview() {
        return showPreview;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int per flag, 1 for true and 0 for false, in the order the Parcel constructor
        // reads them.
        dest.writeInt(notify ? 1 : 0);
        dest.writeInt(sound ? 1 : 0);
        dest.writeInt(vibrate ? 1 : 0);
        dest.writeInt(showPreview ? 1 : 0);
    }
}
