/*
 * Stores a detail record on top of Deal in a large set of private fields, reached through plain
 * setters and, for most fields, a second setter under another name that writes the same field.
 * Several getters return a field other than the one their name matches, so the getter that reads a
 * value is found by the field it returns. Unparceling runs through CREATOR into the Parcel
 * constructor. The constructor and writeToParcel share one fixed sequence: Deal's values read
 * through its getters and setters, then this class's fields, then the feed values Deal keeps. Enum
 * fields travel as their constant names and are turned back with valueOf.
 */
package norraren.app.futurepia.messenger.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.adapter.FeedAdapter.FeedBodyType;
import norraren.app.futurepia.messenger.feed3.FeedListFragment.FeedType;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model.media.SavedCriteria;

/**
 * Parcelable model that flattens the inherited Deal fields, read and written through Deal's
 * accessors, followed by this class's own fields and then the feed values Deal keeps, into a
 * single Parcel. The read order and the write order must stay in lockstep.
 */
public class MessageDetail extends Deal implements Parcelable {
    /**
     * Changed here only by setSelected and the Parcel constructor; no getter in this class reads
     * it, yet it still takes a byte in the Parcel.
     */
    private boolean selected = false;

    private String content;
    private String footer;
    private String note;
    private String replyTo;
    private String quote;
    private String signature;
    private String subtitle;
    private String locale;
    private String label;
    private String description2;
    private String quoteAuthor;
    private String sender;

    private long timestamp;
    private long createdAt2;
    private long lastModified;
    private int offset;

    private int kind;
    private int rating;
    private int rank4;
    private int replyCount;
    private int pageIndex;
    private int upvotes;
    private int downvotes;
    private int likeCount;
    private int viewCount;
    private int commentCount;
    private int shareCount;

    private int level2;
    private int priority2;
    private int version2;
    private int revision;
    private int subtype;
    private int depth;
    private int position;
    private int weight2;
    private int attempts;
    private int total;
    private int limit;
    private int sequence;
    private int sectionCount;
    private int layer;
    private int mode;
    private int retryCount;

    private boolean expanded;
    private boolean sticky;
    private boolean archived;
    private boolean pinned;
    private boolean enabled;
    private boolean deleted;
    private boolean starred;
    private boolean hidden;
    private boolean locked;

    private String category2;
    /**
     * These three start non-null because writeToParcel calls name() on each of them; if a setter
     * stores null, writing throws a NullPointerException.
     */
    private FeedType feedType = FeedType.FEED;
    private FeedBodyType audience = FeedBodyType.DEFAULT;
    private FeedBodyType sendMode = FeedBodyType.DEFAULT;

    private String summary;

    private String extra;

    private ArrayList<String> tags;

    private String iconUrl;
    private String imageUrl2;
    private String sourceName;
    private String author;

    /**
     * The four lists stay null until a setter or writeToParcel fills them; an object built from a
     * Parcel always has all four, plus reactions, as non-null lists, possibly empty.
     */
    private List<RecentCriteria> attachments;

    private List<MediaGroup> comments;

    private List<SavedCriteria> mediaItems;

    /**
     * No getter or setter in this class touches reactions; it is filled only by the Parcel
     * constructor and written back out by writeToParcel.
     */
    private ArrayList<Reaction> reactions;

    public MessageDetail() { }

    /**
     * Returns signature, the field that setSignature and setPlaceSalesEnd write; setHint instead
     * writes Deal's longitude, which getHint2 and getSourceUrl's neighbour methods read.
     */
    public String getHint() {
        return signature;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Writes retryCount, the same field as setRetryCount, so whichever of the two runs last
     * decides the value; most setters below come in such pairs that share one field.
     */
    public void setOriginChatRoomIdx(int originChatRoomIdx) {
        this.retryCount = originChatRoomIdx;
    }

    /**
     * Returns quoteAuthor, which setQuoteAuthor and setPlaceSalesStart write; the value setFooter
     * and setDistance store comes back from getFooter2.
     */
    public String getFooter() {
        return quoteAuthor;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public void setOriginFeedIdx(int originFeedIdx) {
        this.upvotes = originFeedIdx;
    }

    /**
     * Returns replyTo, the same value as getPlaceTel; the note that setNote and setMineStatus
     * store is read by getNote2 or getNoteText.
     */
    public String getNote() {
        return replyTo;
    }

    public void setWeight(int weight) {
        this.weight2 = weight;
    }

    public void setOriginMyUpCount(int originMyUpCount) {
        this.weight2 = originMyUpCount;
    }

    /**
     * Returns the int kind, set by setKind or setPrevFeedIdx; the String stored by setLabel or
     * setMemo is read by getLabel2 or getLabelText.
     */
    public int getLabel() {
        return kind;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOriginOpen(boolean originOpen) {
        this.enabled = originOpen;
    }

    /**
     * Returns the int subtype, set by setSubtype or setPrevUserIdx; the boolean set by setLocked
     * or setMineEnable comes from isLocked2.
     */
    public int isLocked() {
        return subtype;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setOriginRegTimestamp(long originRegTimestamp) {
        this.lastModified = originRegTimestamp;
    }

    /**
     * Returns createdAt2, which only setCreatedAt2 and the Parcel constructor set; the int offset
     * is read by getOffset2.
     */
    public long getOffset() {
        return createdAt2;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setOriginSupporter(int originSupporter) {
        this.revision = originSupporter;
    }

    /**
     * Returns the sendMode enum, while setThumbnail writes Deal's address String, which
     * getThumbnail2 returns, so the two thumbnail methods do not round-trip.
     */
    public FeedBodyType getThumbnail() {
        return sendMode;
    }

    public void setDownvotes(int downvotes) {
        this.downvotes = downvotes;
    }

    public void setOriginUserIdx(int originUserIdx) {
        this.downvotes = originUserIdx;
    }

    /**
     * Returns audience, the enum set by setAudience.
     */
    public FeedBodyType getLevel3() {
        return audience;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOriginUserNickname(String originUserNickname) {
        this.locale = originUserNickname;
    }

    /**
     * Returns the int attempts, set by setAttempts or setPublishCount; the sender String stored by
     * setSender or setPlace comes from getSender2.
     */
    public int getSender() {
        return attempts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOriginUserProfileImg(String originUserProfileImg) {
        this.summary = originUserProfileImg;
    }

    /**
     * Returns this class's content, set by setContent or setRefeedContent; it is distinct from
     * Deal's getContent, which writeToParcel writes in the feed block.
     */
    public String getDescription3() {
        return content;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setPlace(String place) {
        this.sender = place;
    }

    /**
     * Returns sectionCount, set by setSectionCount or setRefeedCount, while setReplyTo stores the
     * replyTo String, read by getPlaceTel, getNote or getQuote's neighbour getPlaceTel.
     */
    public int getReplyTo() {
        return sectionCount;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getPlaceEtc() {
        return quote;
    }

    public void setPlaceEtc(String placeEtc) {
        this.quote = placeEtc;
    }

    public List<SavedCriteria> getMediaItems() {
        return mediaItems;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPlaceSalesEnd(String placeSalesEnd) {
        this.signature = placeSalesEnd;
    }

    public List<MediaGroup> getComments() {
        return comments;
    }

    public void setQuoteAuthor(String quoteAuthor) {
        this.quoteAuthor = quoteAuthor;
    }

    public void setPlaceSalesStart(String placeSalesStart) {
        this.quoteAuthor = placeSalesStart;
    }

    public int getSequence() {
        return sequence;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getPlaceTel() {
        return replyTo;
    }

    public void setPlaceTel(String placeTel) {
        this.replyTo = placeTel;
    }

    public int getTotal() {
        return total;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setPopular(int popular) {
        this.shareCount = popular;
    }

    public String getCategory2() {
        return category2;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setPrevFeedIdx(int prevFeedIdx) {
        this.kind = prevFeedIdx;
    }

    public int getDepth() {
        return depth;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setPrevUserIdx(int prevUserIdx) {
        this.subtype = prevUserIdx;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPrevUserNickname(String prevUserNickname) {
        this.extra = prevUserNickname;
    }

    /**
     * Reads Deal's address, so setThumbnail, this getter and the setAddress call in the Parcel
     * constructor all share one value.
     */
    public String getThumbnail2() {
        return getAddress();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCreatedAt2(long createdAt2) {
        this.createdAt2 = createdAt2;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setSendMode(FeedBodyType sendMode) {
        this.sendMode = sendMode;
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAudience(FeedBodyType audience) {
        this.audience = audience;
    }

    public int getOffset2() {
        return this.offset;
    }

    public void setThumbnail(String thumbnail) {
        setAddress(thumbnail);
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setPublishCount(int publishCount) {
        this.attempts = publishCount;
    }

    public String getFooter2() {
        return footer;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setApproveTimestamp(String approveTimestamp) {
        this.subtitle = approveTimestamp;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRank(int rank) {
        this.position = rank;
    }

    /** The image domain, which the parsers set with setTitle. */
    public String getTitle2() {
        return getTitle();
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setBetEnable(boolean betEnable) {
        this.sticky = betEnable;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRefeedContent(String refeedContent) {
        this.content = refeedContent;
    }

    public List<RecentCriteria> getAttachments() {
        return attachments;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setRefeedCount(int refeedCount) {
        this.sectionCount = refeedCount;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public void setMediaItems(List<SavedCriteria> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCouponPublish(int couponPublish) {
        this.offset = couponPublish;
    }

    public void setComments(List<MediaGroup> comments) {
        this.comments = comments;
    }

    public int getPriority2() {
        return priority2;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setDistance(String distance) {
        this.footer = distance;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setScrapCount(int scrapCount) {
        this.sequence = scrapCount;
    }

    public String getDescription2() {
        return description2;
    }

    /**
     * Writes through Deal's setTitle, the value getTitle2 returns and the first String the Parcel
     * carries.
     */
    public void setTitle2(String title) {
        setTitle(title);
    }

    public void setVersion2(int version2) {
        this.version2 = version2;
    }

    public void setSupporter(int supporter) {
        this.version2 = supporter;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setAttachments(List<RecentCriteria> attachments) {
        this.attachments = attachments;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUseCount(int useCount) {
        this.total = useCount;
    }

    public boolean isLocked2() {
        return locked;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setHashtags(ArrayList<String> hashtags) {
        this.tags = hashtags;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public void setUserId(String userId) {
        this.category2 = userId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSelected(boolean select) {
        this.selected = select;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Returns the same field as isArchived.
     */
    public boolean isMarked() {
        return archived;
    }

    public void setPriority2(int priority2) {
        this.priority2 = priority2;
    }

    public void setHitCount(int hitCount) {
        this.priority2 = hitCount;
    }

    /**
     * Reads Deal's latitude, which setSourceUrl and setLat both write and which the feed block of
     * the Parcel carries through getLatitude.
     */
    public String getSourceUrl() {
        return getLatitude();
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setHot(String hot) {
        this.description2 = hot;
    }

    /**
     * Reads Deal's longitude, written by setHint and setLng.
     */
    public String getHint2() {
        return getLongitude();
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLabel2() {
        return label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMineEnable(boolean mineEnable) {
        this.locked = mineEnable;
    }

    public int getLevel2() {
        return level2;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMineFeed(boolean mineFeed) {
        this.expanded = mineFeed;
    }

    public String getNote2() {
        return note;
    }

    public String getNoteText() {
        return note;
    }

    public String getLabelText() {
        return label;
    }

    /**
     * Returns level2, the same value as getLevel2.
     */
    public int getCategoryId() {
        return level2;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Returns limit, the same value as getLimit.
     */
    public int getMinedCount() {
        return limit;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public int getRank2() {
        return rank4;
    }

    public void setSourceUrl(String sourceUrl) {
        setLatitude(sourceUrl);
    }

    public void setLat(String lat) {
        setLatitude(lat);
    }

    public int getRating() {
        return rating;
    }

    public void setHint(String hint) {
        setLongitude(hint);
    }

    public void setLng(String lng) {
        setLongitude(lng);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMemo(String memo) {
        this.label = memo;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public void setMineCategoryIdx(int mineCategoryIdx) {
        this.level2 = mineCategoryIdx;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMineStatus(String mineStatus) {
        this.note = mineStatus;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMinedCount(int minedCount) {
        this.limit = minedCount;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setMyBestCount(int myBestCount) {
        this.viewCount = myBestCount;
    }

    public int getWeight() {
        return weight2;
    }

    public void setRank2(int rank) {
        this.rank4 = rank;
    }

    public void setMyBetCount(int myBetCount) {
        this.rank4 = myBetCount;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setMyRefeedCount(int myRefeedCount) {
        this.rating = myRefeedCount;
    }

    public String getLocale() {
        return locale;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMyScrapCount(int myScrapCount) {
        this.likeCount = myScrapCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setMyUpCount(int myUpCount) {
        this.commentCount = myUpCount;
    }

    public String getSender2() {
        return sender;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setMyVoteCount(int myVoteCount) {
        this.replyCount = myVoteCount;
    }

    public String getQuote() {
        return quote;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOpenDegree(int openDegree) {
        this.pageIndex = openDegree;
    }

    /**
     * Every list field of this class ends non-null here, even when empty; only Deal's images may
     * come back null.
     */
    public MessageDetail(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them.
        setItems(new ArrayList<>());
        // readTypedList adds into a list that already exists, hence the fresh empty list set just
        // before it; the list getItems returns is the one filled.
        in.readTypedList(getItems(), ImageItem.CREATOR);
        setId(in.readInt());
        setTitle(in.readString());
        setStatus(in.readInt());
        setCount(in.readInt());
        setCode(in.readString());
        setPriority(in.readInt());
        setExpiresAt(in.readLong());
        setRank(in.readInt());
        setQuantity(in.readInt());
        setName(in.readString());
        setDescription(in.readString());
        setUrl(in.readString());
        setImageUrl(in.readString());
        setLevel(in.readInt());
        // priority2 occupies two slots in the stream, this one through getPriority2 and a later
        // raw one; both come from the same field, so the later read overwrites this value with the
        // same number.
        setPriority2(in.readInt());
        setFlag(in.readInt());
        setCategory(in.readString());
        setCreatedAt(in.readLong());
        setToken(in.readString());
        setVersion(in.readInt());
        // From here this class's own fields are assigned directly rather than through the paired
        // setters, so no alias setter runs during unparceling.
        position = in.readInt();
        sequence = in.readInt();
        timestamp = in.readLong();
        likeCount = in.readInt();
        commentCount = in.readInt();
        shareCount = in.readInt();
        viewCount = in.readInt();
        replyCount = in.readInt();
        imageUrl2 = in.readString();
        iconUrl = in.readString();
        sourceName = in.readString();
        author = in.readString();
        category2 = in.readString();
        priority2 = in.readInt();
        rank4 = in.readInt();
        layer = in.readInt();
        depth = in.readInt();
        // readStringList and readTypedList add to the list they are given, so each list is created
        // just before its read.
        tags = new ArrayList<>();
        in.readStringList(tags);
        attachments = new ArrayList<>();
        in.readTypedList(attachments, RecentCriteria.CREATOR);
        comments = new ArrayList<>();
        in.readTypedList(comments, MediaGroup.CREATOR);
        mediaItems = new ArrayList<>();
        in.readTypedList(mediaItems, SavedCriteria.CREATOR);
        reactions = new ArrayList<>();
        in.readTypedList(reactions, Reaction.CREATOR);
        sticky = in.readByte() != 0x00;
        createdAt2 = in.readLong();
        archived = in.readByte() != 0x00;
        selected = in.readByte() != 0x00;
        // valueOf needs the exact constant name that name() wrote; any other String makes it throw
        // IllegalArgumentException and aborts unparceling.
        audience = FeedBodyType.valueOf(in.readString());
        sendMode = FeedBodyType.valueOf(in.readString());
        pageIndex = in.readInt();
        pinned = in.readByte() != 0x00;
        content = in.readString();
        upvotes = in.readInt();
        downvotes = in.readInt();
        weight2 = in.readInt();
        rating = in.readInt();
        sectionCount = in.readInt();
        summary = in.readString();
        locale = in.readString();
        lastModified = in.readLong();
        retryCount = in.readInt();
        enabled = in.readByte() != 0x00;
        kind = in.readInt();
        subtype = in.readInt();
        extra = in.readString();
        deleted = in.readByte() != 0x00;
        starred = in.readByte() != 0x00;
        mode = in.readInt();
        // Same rule as audience: the String must be the name of a FeedType constant, for example
        // FEED.
        feedType = FeedType.valueOf(in.readString());
        hidden = in.readByte() != 0x00;
        version2 = in.readInt();
        revision = in.readInt();
        expanded = in.readByte() != 0x00;
        subtitle = in.readString();
        footer = in.readString();
        note = in.readString();
        label = in.readString();
        locked = in.readByte() != 0x00;
        offset = in.readInt();
        level2 = in.readInt();
        sender = in.readString();
        description2 = in.readString();
        replyTo = in.readString();
        quote = in.readString();
        quoteAuthor = in.readString();
        signature = in.readString();
        attempts = in.readInt();
        total = in.readInt();
        limit = in.readInt();
        // The feed's own values that Deal keeps, in writeToParcel's order.
        setImages(in.createTypedArrayList(ImageItem.CREATOR));
        setFeedIdx(in.readInt());
        // readValue returns an Object tagged with its type by writeValue, so the cast yields an
        // Integer, or null when the writer's userIdx was null.
        setUserIdx((Integer) in.readValue(Integer.class.getClassLoader()));
        setNickname(in.readString());
        setProfileUrl(in.readString());
        // The String written from Deal's getContent lands in setContentText.
        setContentText(in.readString());
        setRegDate(in.readString());
        // The long written from getRemainingTime lands in setFeedRegTimestamp.
        setFeedRegTimestamp(in.readLong());
        // Mirrors writeValue for getTimestamp: the result is a Long, or null if null was written.
        setTimestamp((Long) in.readValue(Long.class.getClassLoader()));
        setChatRoomIdx(in.readInt());
        setGroupIdx(in.readInt());
        setUp(in.readInt());
        setBetCoin(in.readInt());
        setOpenType(in.readInt());
        setAddress(in.readString());
        setLatitude(in.readString());
        setLongitude(in.readString());
        setPlaceName(in.readString());
        setCategoryIndex(in.readInt());
        setReplyTotal(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Before writing, null items, tags, attachments, comments, mediaItems and reactions are
     * replaced with empty lists on this object itself, so writing changes those fields from null
     * to empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With the guard an empty list goes out as a count of 0, and the reader's readTypedList
        // adds nothing to its fresh list.
        if (getItems() == null) setItems(new ArrayList<>());
        dest.writeTypedList(getItems());

        dest.writeInt(getId());
        dest.writeString(getTitle());
        dest.writeInt(getStatus());
        dest.writeInt(getCount());
        dest.writeString(getCode());
        dest.writeInt(getPriority());
        dest.writeLong(getExpiresAt());
        dest.writeInt(getRank());
        dest.writeInt(getQuantity());
        dest.writeString(getName());
        dest.writeString(getDescription());
        dest.writeString(getUrl());
        dest.writeString(getImageUrl());
        dest.writeInt(getLevel());
        // This writes priority2 through its getter; the raw priority2 is written again further
        // down, so both slots must stay in the reader too.
        dest.writeInt(getPriority2());
        dest.writeInt(getFlag());
        dest.writeString(getCategory());
        dest.writeLong(getCreatedAt());
        dest.writeString(getToken());
        dest.writeInt(getVersion());
        dest.writeInt(position);
        dest.writeInt(sequence);
        dest.writeLong(timestamp);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(shareCount);
        dest.writeInt(viewCount);
        dest.writeInt(replyCount);
        dest.writeString(imageUrl2);
        dest.writeString(iconUrl);
        dest.writeString(sourceName);
        dest.writeString(author);
        dest.writeString(category2);
        dest.writeInt(priority2);
        dest.writeInt(rank4);
        dest.writeInt(layer);
        dest.writeInt(depth);
        // Replacing null with an empty list keeps the written counts at 0, matching the fresh
        // lists the Parcel constructor fills.
        if (tags == null) tags = new ArrayList<>();
        dest.writeStringList(tags);
        if (attachments == null) attachments = new ArrayList<>();
        dest.writeTypedList(attachments);
        if (comments == null) comments = new ArrayList<>();
        dest.writeTypedList(comments);
        if (mediaItems == null) mediaItems = new ArrayList<>();
        dest.writeTypedList(mediaItems);
        if (reactions == null) reactions = new ArrayList<>();
        dest.writeTypedList(reactions);
        // Booleans go out as one byte: pinned true becomes 1, and the reader's != 0x00 test turns
        // 1 back into true and 0 into false.
        dest.writeByte((byte) (sticky ? 0x01 : 0x00));
        dest.writeLong(createdAt2);
        dest.writeByte((byte) (archived ? 0x01 : 0x00));
        dest.writeByte((byte) (selected ? 0x01 : 0x00));
        // Writes the constant's name, for example DEFAULT, which is what the reader passes to
        // FeedBodyType.valueOf.
        dest.writeString(audience.name());
        dest.writeString(sendMode.name());
        dest.writeInt(pageIndex);
        dest.writeByte((byte) (pinned ? 0x01 : 0x00));
        dest.writeString(content);
        dest.writeInt(upvotes);
        dest.writeInt(downvotes);
        dest.writeInt(weight2);
        dest.writeInt(rating);
        dest.writeInt(sectionCount);
        dest.writeString(summary);
        dest.writeString(locale);
        dest.writeLong(lastModified);
        dest.writeInt(retryCount);
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeInt(kind);
        dest.writeInt(subtype);
        dest.writeString(extra);
        dest.writeByte((byte) (deleted ? 0x01 : 0x00));
        dest.writeByte((byte) (starred ? 0x01 : 0x00));
        dest.writeInt(mode);
        // Writes the FeedType name, for example FEED, read back with FeedType.valueOf.
        dest.writeString(feedType.name());
        dest.writeByte((byte) (hidden ? 0x01 : 0x00));
        dest.writeInt(version2);
        dest.writeInt(revision);
        dest.writeByte((byte) (expanded ? 0x01 : 0x00));
        dest.writeString(subtitle);
        dest.writeString(footer);
        dest.writeString(note);
        dest.writeString(label);
        dest.writeByte((byte) (locked ? 0x01 : 0x00));
        dest.writeInt(offset);
        dest.writeInt(level2);
        dest.writeString(sender);
        dest.writeString(description2);
        dest.writeString(replyTo);
        dest.writeString(quote);
        dest.writeString(quoteAuthor);
        dest.writeString(signature);
        dest.writeInt(attempts);
        dest.writeInt(total);
        dest.writeInt(limit);
        // The feed's own values that Deal keeps (images, writer, text, place, ...), so a feed
        // handed on in an Intent arrives whole. A new field is appended after the last in both
        // this method and the Parcel constructor.
        dest.writeTypedList(getImages());
        dest.writeInt(getFeedIdx());
        // writeValue writes a type tag before the value and a null tag for null, so a null userIdx
        // survives the trip, which writeInt could not carry.
        dest.writeValue(getUserIdx());
        dest.writeString(getNickname());
        dest.writeString(getProfileUrl());
        dest.writeString(getContent());
        dest.writeString(getRegDate());
        // the registration time, which the detail reads as getRemainingTime
        dest.writeLong(getRemainingTime());
        // Same as userIdx: the Long goes out tagged, and null is kept as null.
        dest.writeValue(getTimestamp());
        dest.writeInt(getChatRoomIdx());
        dest.writeInt(getGroupIdx());
        dest.writeInt(getUp());
        dest.writeInt(getBetCoin());
        dest.writeInt(getOpenType());
        dest.writeString(getAddress());
        dest.writeString(getLatitude());
        dest.writeString(getLongitude());
        dest.writeString(getPlaceName());
        dest.writeInt(getCategoryIndex());
        dest.writeInt(getReplyTotal());
    }

    /**
     * createFromParcel hands the Parcel to the Parcel constructor; newArray returns an array of
     * the requested size with every slot null.
     */
    public static final Parcelable.Creator<MessageDetail> CREATOR = new Parcelable.Creator<MessageDetail>() {
        public MessageDetail createFromParcel(Parcel in) {
            return new MessageDetail(in);
        }

        public MessageDetail[] newArray(int size) {
            return new MessageDetail[size];
        }
    };

}
