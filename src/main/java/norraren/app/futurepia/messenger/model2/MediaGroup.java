/*
 * Describes a named group of ImageItem entries with paging counters, ordering and status numbers,
 * and sends the whole group, its items included, through an Android Parcel. The Parcel constructor
 * and writeToParcel handle the same fields in the same order, ending with the item list. Each
 * ImageItem in that list is written and read by its own Parcel methods. The item list is passed by
 * reference in both directions, so a caller that changes it changes the group.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup implements  Parcelable {

  private String name;
  private String description;
  private String createdAt;
  private String modifiedAt;
  private String ownerId;
  private String coverUrl;
  private long timestamp;
  private String token;
  private String shareCode;
  private int count;
  private int loadedCount;
  private int totalCount;
  private int position;
  private int startIndex;
  private int endIndex;
  private int sortOrder;
  private boolean visible = false;
  /**
   * Null until setItems or the Parcel constructor fills it. After writeToParcel it is never null,
   * because writing replaces a null list with an empty one.
   */
  private List<ImageItem> items;
  private int rank;
  private int revision;
  private int status;
  private int version;
  private int mode;
  private int flags;

  public MediaGroup() {}

  /**
   * Reads in exactly the order writeToParcel writes, with shareCode between coverUrl and timestamp
   * and the visible flag as one byte. Changing either side alone misreads every later field.
   */
  public MediaGroup(Parcel in) {
    name = in.readString();
    description = in.readString();
    createdAt = in.readString();
    modifiedAt = in.readString();
    ownerId = in.readString();
    coverUrl = in.readString();
    shareCode = in.readString();
    timestamp = in.readLong();
    token = in.readString();
    count = in.readInt();
    loadedCount = in.readInt();
    totalCount = in.readInt();
    position = in.readInt();
    startIndex = in.readInt();
    endIndex = in.readInt();
    sortOrder = in.readInt();
    visible = in.readByte() != 0;
    rank = in.readInt();
    revision = in.readInt();
    status = in.readInt();
    version = in.readInt();
    mode = in.readInt();
    flags = in.readInt();
    // A fresh list is created before readTypedList fills it, so a group read from a Parcel always
    // has a non-null, possibly empty, item list.
    items = new ArrayList<>();
    in.readTypedList(items, ImageItem.CREATOR);
  }

  public static final Creator<MediaGroup> CREATOR = new Creator<MediaGroup>() {
    @Override
    public MediaGroup createFromParcel(Parcel in) {
      return new MediaGroup(in);
    }

    @Override
    public MediaGroup[] newArray(int size) {
      return new MediaGroup[size];
    }
  };

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRank(int rank) {

    this.rank = rank;
  }

  /**
   * Stores the caller's list itself, not a copy. Null is accepted and is later turned into an
   * empty list by writeToParcel.
   */
  public void setItems(List<ImageItem> Items) {
    items = Items;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setRevision(int revision) {
    this.revision = revision;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setShareCode(String shareCode) {
    this.shareCode = shareCode;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public void setModifiedAt(String modifiedAt) {
    this.modifiedAt = modifiedAt;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setLoadedCount(int loadedCount) {
    this.loadedCount = loadedCount;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public int getLoadedCount() {
    return loadedCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public String getName() {
    return name;
  }

  public List<ImageItem> getItems() {
    return items;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getPosition() {
    return position;
  }

  public int getMode() {
    return mode;
  }

  public int getVersion() {
    return version;
  }

  public int getCount() {
    return count;
  }

  public int getRevision() {
    return revision;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public int getFlags() {
    return flags;
  }

  public String getDescription() {
    return description;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getStatus() {
    return status;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public String getModifiedAt() {
    return modifiedAt;
  }

  public String getToken() {
    return token;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {

    parcel.writeString(name);
    parcel.writeString(description);
    parcel.writeString(createdAt);
    parcel.writeString(modifiedAt);
    parcel.writeString(ownerId);
    parcel.writeString(coverUrl);
    parcel.writeString(shareCode);

    // timestamp is the only long in the layout and is written with writeLong, matching readLong in
    // the constructor.
    parcel.writeLong(timestamp);
    parcel.writeString(token);

    parcel.writeInt(count);
    parcel.writeInt(loadedCount);
    parcel.writeInt(totalCount);
    parcel.writeInt(position);
    parcel.writeInt(startIndex);
    parcel.writeInt(endIndex);
    parcel.writeInt(sortOrder);
    parcel.writeByte((byte) (visible ? 1 : 0));

    parcel.writeInt(rank);
    parcel.writeInt(revision);
    parcel.writeInt(status);
    parcel.writeInt(version);
    parcel.writeInt(mode);
    parcel.writeInt(flags);

    // Replacing null with an empty list changes the group's own state as a side effect of writing.
    // It also means the reader's readTypedList always finds a list to read.
    if (items == null) {
      items = new ArrayList<>();
    }

    // Each item is written by ImageItem.writeToParcel, so the item layout follows that class's
    // field order.
    parcel.writeTypedList(items);
  }

    /**
     * Not written to the Parcel, so it reads back as 0, and nothing here reads it.
     */
    private int parentIdx;

    // The event reply parser's name for the reply text, which the reply rows read as getCoverUrl.
    public void setContent(String content) {
        this.coverUrl = content;
    }

    public void setParentIdx(int parentIdx) {
        this.parentIdx = parentIdx;
    }
}
