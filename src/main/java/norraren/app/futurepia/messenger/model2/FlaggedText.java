/*
 * Holds a piece of text with an on/off flag that starts false, and carries both through a Parcel
 * as the text String followed by a single flag byte.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class FlaggedText implements Parcelable {
    private String text;
    private boolean flagged = false;

    public FlaggedText(String text) {
        this.text = text;
    }

    public FlaggedText() { }

    public String getText() {
        return this.text;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void toggleFlagged() {
        this.flagged = !this.flagged;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // The flag goes out as one byte, 1 for true and 0 for false; the Parcel constructor treats
        // only 1 as true, so these two lines must change together.
        dest.writeByte((byte) (flagged ? 0x01 : 0x00));
    }

    public FlaggedText(Parcel in) {
        this.text = in.readString();
        this.flagged = (in.readByte() == 1);
    }

    /**
     * Android rebuilds instances through this creator, which hands the Parcel to the Parcel
     * constructor so fields come back in the order writeToParcel wrote them.
     */
    public static final Creator<FlaggedText> CREATOR = new Creator<FlaggedText>() {
        public FlaggedText createFromParcel(Parcel source) {
            return new FlaggedText(source);
        }

        public FlaggedText[] newArray(int size) {
            return new FlaggedText[size];
        }
    };
}
