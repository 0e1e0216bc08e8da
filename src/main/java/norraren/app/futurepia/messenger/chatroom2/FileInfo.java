/*
 * Describes a file by index, name, path, MIME type, hash and length, and moves it through Parcels.
 * writeToParcel and the Parcel constructor list these six fields in the same order, so a change to
 * one must be repeated in the other.
 */
package norraren.app.futurepia.messenger.chatroom2;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    private int index;
    private String name;
    private String path;
    private String mime;
    private String hash;
    private long length;

    public FileInfo(){}
    /**
     * The order is index, name, path, mime, hash, length, the same as in writeToParcel. The read
     * is positional, so a mismatch assigns every later field the wrong value.
     */
    public FileInfo(Parcel parcel) {
        this.index = parcel.readInt();
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.mime = parcel.readString();
        this.hash = parcel.readString();
        this.length = parcel.readLong();
    }

    public String getHash() {
        return hash;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public String getMime() {
        return mime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.index);
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeString(this.mime);
        parcel.writeString(this.hash);
        parcel.writeLong(this.length);
    }

    /**
     * createFromParcel hands the work to the Parcel constructor; newArray returns a null-filled
     * array of the requested size.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * These four fields take no part in writeToParcel or the Parcel constructor, so an instance
     * rebuilt through CREATOR has them null.
     */
    private String categoryId;
    private String baseUrl;
    private String iconPath;
    private String label;

    public String getCategoryId() {
        return categoryId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getLabel() {
        return label;
    }
}
