/*
 * Holds one record's media, sender and status fields and moves them between Android components as
 * a Parcelable. Setters fill the object, and writeToParcel flattens the fields in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order into a new
 * instance. retries has no setter and stays 0 unless it comes from a parcel. myReportCount,
 * reportCount and totalReplyCount are only set; they are not parceled, so a copy made from a
 * parcel does not have them.
 */
package norraren.app.futurepia.messenger.model.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageRecord implements Parcelable {
    private String note;
    private int status;
    private int type;
    private String author;
    private String hash;
    private long timestamp;
    private int width;
    private String sender;
    private int rating;
    private String url;
    private int errorCode;

    /**
     * Travels through the parcel as a single byte, not as a boolean.
     */
    private boolean deleted = false;
    private int extra;
    private int duration;
    private String caption;
    private int priority;
    private int checksum;
    private String title;
    private String description;
    private String thumbnail;

    /**
     * No setter assigns this; it is 0 for new objects and otherwise comes only from a parcel.
     */
    private int retries = 0;

    private int visibility;
    private int sequence;
    private int version = 0;
    private int count;

    private int height;
    private int order;

    private String path;

    public MessageRecord() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVisibility(int visible) {
        this.visibility = visible;
    }

    /**
     * The argument is stored in status.
     */
    public void setStatus(int unreadCount) {
        this.status = unreadCount;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Stores into thumbnail, not into url; setUrl sets that field.
     */
    public void setThumbnail(String url) {
        this.thumbnail = url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getSequence() {
        return sequence;
    }

    public int getPriority() {
        return priority;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public int getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public String getCaption() {
        return caption;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAuthor() {
        return author;
    }

    public String getHash() {
        return hash;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each read must match both the
     * position and the type (int, long, String, byte) of its write, or every later field is
     * misread.
     */
    public MessageRecord(final Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.sender = in.readString();
        this.author = in.readString();
        this.thumbnail = in.readString();
        this.url = in.readString();
        this.path = in.readString();
        this.status = in.readInt();
        this.priority = in.readInt();
        this.timestamp = in.readLong();
        this.hash = in.readString();
        this.count = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.caption = in.readString();
        this.duration = in.readInt();
        this.sequence = in.readInt();
        this.order = in.readInt();

        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        this.deleted = in.readByte() != 0;

        // retries and checksum are restored here even though no getter returns them.
        this.errorCode = in.readInt();
        this.retries = in.readInt();
        this.extra = in.readInt();
        this.rating = in.readInt();
        this.visibility = in.readInt();
        this.version = in.readInt();
        this.checksum = in.readInt();
        // note and description close the layout; new fields added at the end on both sides leave
        // the positions of existing ones unchanged.
        this.note = in.readString();
        this.description = in.readString();
    }


    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        // Field order must match the Parcel constructor.
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(sender);
        dest.writeString(author);
        dest.writeString(thumbnail);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(status);
        dest.writeInt(priority);
        dest.writeLong(timestamp);
        dest.writeString(hash);
        dest.writeInt(count);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(caption);
        dest.writeInt(duration);
        dest.writeInt(sequence);
        dest.writeInt(order);
        // Encodes deleted as 1 for true and 0 for false.
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeInt(retries);
        dest.writeInt(extra);
        dest.writeInt(rating);
        dest.writeInt(visibility);
        dest.writeInt(version);
        dest.writeInt(checksum);
        dest.writeString(note);
        dest.writeString(description);

    }

    public static final Creator<MessageRecord> CREATOR = new Creator<MessageRecord>() {

        @Override
        public MessageRecord createFromParcel(final Parcel in) {
            // Delegates to the Parcel constructor so the read order is kept in one place.
            return new MessageRecord(in);
        }

        @Override
        public MessageRecord[] newArray(final int size) {
            return new MessageRecord[size];
        }
    };

    /**
     * The argument is stored in checksum, which is also written to the parcel.
     */
    public void setChecksum(int changeId) {
        this.checksum = changeId;
    }

    /**
     * These three counts are neither written by writeToParcel nor read by the Parcel constructor,
     * and no getter returns them.
     */
    private int myReportCount;
    private int reportCount;
    private int totalReplyCount;

    public void setMyReportCount(int myReportCount) {
        this.myReportCount = myReportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setTotalReplyCount(int totalReplyCount) {
        this.totalReplyCount = totalReplyCount;
    }
}
