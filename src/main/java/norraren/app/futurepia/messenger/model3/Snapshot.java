/*
 * Carries four values (timestamp, duration, code and message) between Android components through
 * Parcelable. writeToParcel flattens the fields into a Parcel, and CREATOR rebuilds an instance
 * through the Parcel constructor, which reads them back in the same order.
 */
package norraren.app.futurepia.messenger.model3;

import android.os.Parcel;
import android.os.Parcelable;

public class Snapshot implements Parcelable {

    private long timestamp;
    private long duration;
    private int code;
    private String message;

    public Snapshot() {

    }

    /**
     * The reads must mirror writeToParcel exactly: long, long, int, String. Changing the order or
     * adding a field on only one side misaligns every later read.
     */
    protected Snapshot(Parcel in) {
        timestamp = in.readLong();
        duration = in.readLong();
        code = in.readInt();
        message = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray returns an array of
     * nulls for the framework to fill.
     */
    public static final Creator<Snapshot> CREATOR = new Creator<Snapshot>() {
        @Override
        public Snapshot createFromParcel(Parcel in) {
            return new Snapshot(in);
        }

        @Override
        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public long getDuration() {
        return duration;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getTimestamp());
        dest.writeLong(getDuration());
        dest.writeInt(getCode());
        dest.writeString(getMessage());
    }
}
