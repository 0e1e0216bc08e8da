/*
 * Holds one log record (a timestamp plus title, message and detail strings) and lets Android pass
 * it between components as a Parcelable. The Parcel constructor rebuilds an instance by reading
 * the fields in the same order writeToParcel writes them, and CREATOR is the hook the platform
 * calls to do that.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class LogEntry implements Parcelable {
    private long timestamp;
    private String title;
    private String message;
    private String detail;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public LogEntry() {
    }

    /**
     * Reads the long first and then the three strings in exactly the order writeToParcel emits
     * them; changing the order on one side only would shift every later value into the wrong
     * field.
     */
    protected LogEntry(Parcel in) {
        timestamp = in.readLong();
        title = in.readString();
        message = in.readString();
        detail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(detail);
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(in);
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };
}
