/*
 * Criteria subtype with a rank, a saved time and a version that Android can pass as a Parcel.
 * Unlike RecentCriteria, it writes savedAt before rank and reads in that same order, so parcels of
 * the two classes are not interchangeable.
 */
package norraren.app.futurepia.messenger.model.media;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedCriteria extends Criteria implements Parcelable {
    private int rank;
    private long savedAt;
    private int version;

    public SavedCriteria() {}

    /**
     * Must read in exactly writeToParcel's order: the six base fields, then savedAt, rank and
     * version.
     */
    public SavedCriteria(Parcel p) {
        this.setName(p.readString());
        this.setAddress(p.readString());
        this.setPhone(p.readString());
        this.setMemo(p.readString());
        this.setDistance(p.readInt());
        this.setEnabled(p.readByte() != 0);
        this.savedAt = p.readLong();
        this.rank = p.readInt();
        this.version = p.readInt();
    }

    @Override
    public int describeContents() { return 0; }

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }

    public void setSavedAt(long savedAt) {
        this.savedAt = savedAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getName());
        dest.writeString(this.getAddress());
        dest.writeString(this.getPhone());
        dest.writeString(this.getMemo());
        dest.writeInt(this.getDistance());
        // Encoded as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (this.isEnabled() ? 1 : 0));
        dest.writeLong(this.savedAt);
        dest.writeInt(this.rank);
        dest.writeInt(this.version);
    }

    /**
     * Parcelable factory Android uses to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<SavedCriteria> CREATOR =
            new Parcelable.Creator<SavedCriteria>() {
        @Override
        public SavedCriteria createFromParcel(Parcel source) {
            return new SavedCriteria(source);
        }

        @Override
        public SavedCriteria[] newArray(int size) {
            return new SavedCriteria[size];
        }
    };

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Index is an alias for rank.
     */
    public int getIdx() {
        return rank;
    }
}
