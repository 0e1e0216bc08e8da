/*
 * Criteria subtype carrying a rank, a saved time and a version, which can travel between Android
 * components as a Parcel. writeToParcel writes the base fields and then rank, savedAt and version.
 * The Parcel constructor reads them back in exactly that order, so the two methods must change
 * together.
 */
package norraren.app.futurepia.messenger.model.media;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentCriteria extends Criteria implements Parcelable {
    private int rank;
    private long savedAt;

    private int version = 0;

    public RecentCriteria() {}

    /**
     * The read order mirrors writeToParcel. enabled comes back from a single byte, where any
     * non-zero value means true.
     */
    public RecentCriteria(Parcel p) {
        this.setName(p.readString());
        this.setAddress(p.readString());
        this.setPhone(p.readString());
        this.setMemo(p.readString());
        this.setDistance(p.readInt());
        this.setEnabled(p.readByte() != 0);
        this.rank = p.readInt();
        this.savedAt = p.readLong();
        this.version = p.readInt();
    }

    @Override
    public int describeContents() { return 0; }

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }

    public void setSavedAt(long savedAt) {
        this.savedAt = savedAt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getName());
        dest.writeString(this.getAddress());
        dest.writeString(this.getPhone());
        dest.writeString(this.getMemo());
        dest.writeInt(this.getDistance());
        // Encoded as byte 1 or 0 to match the non-zero test on read.
        dest.writeByte((byte) (this.isEnabled() ? 1 : 0));
        dest.writeInt(this.rank);
        dest.writeLong(this.savedAt);
        dest.writeInt(this.version);
    }

    /**
     * Required by the Parcelable contract, since Android uses CREATOR to rebuild instances and
     * arrays.
     */
    public static final Parcelable.Creator<RecentCriteria> CREATOR =
            new Parcelable.Creator<RecentCriteria>() {
        @Override
        public RecentCriteria createFromParcel(Parcel source) {
            return new RecentCriteria(source);
        }

        @Override
        public RecentCriteria[] newArray(int size) {
            return new RecentCriteria[size];
        }
    };

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNickname(String userNickname) {
        this.setNickname(userNickname);
    }

    public void setUserProfileImg(String userProfileImg) {
        this.setProfileImg(userProfileImg);
    }

    /**
     * Returns rank, so index and rank are the same value.
     */
    public int getIdx() {
        return rank;
    }
}
