/*
 * Parcelable with no state: writeToParcel writes nothing and CREATOR hands back a new empty
 * instance for every entry read.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry of MessageDetail's reactions list; it carries no fields of its own.
 */
public class Reaction implements Parcelable {
    public Reaction() {
    }

    /**
     * Consumes no bytes, matching the empty writeToParcel; adding a field means adding its read
     * here and its write there in the same order.
     */
    protected Reaction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Reaction> CREATOR = new Creator<Reaction>() {
        @Override
        public Reaction createFromParcel(Parcel in) {
            return new Reaction(in);
        }

        @Override
        public Reaction[] newArray(int size) {
            return new Reaction[size];
        }
    };
}
