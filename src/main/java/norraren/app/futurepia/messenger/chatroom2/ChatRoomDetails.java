/*
 * Extends ChatRoomInfo with per-room details: mute, pin, hidden and locked flags, role and
 * join-state enums, three integer counters, a last-read index and a list of ChatMessage entries.
 * An instance can be built empty, as a copy of another, or from a protocol RoomInfo.
 * isEqualToDetails chains ChatRoomInfo.isSameAs with its own field checks and then walks the
 * message lists field by field. A block of setters and getters named after server keys forwards to
 * the typed accessors here and in ChatRoomInfo, so one stored field can be reached under two
 * names.
 */
package norraren.app.futurepia.messenger.chatroom2;

import java.util.ArrayList;
import java.util.Objects;

import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class ChatRoomDetails extends ChatRoomInfo {
    private boolean muted;
    private FeedTypes.RoomRole contentKind;
    private FeedTypes.JoinState senderKind;
    private int rank;
    private int offset;
    private int limit;
    private boolean hidden;
    private boolean locked;
    private boolean pinned;
    /**
     * -1 is the starting value until a copy, a RoomInfo score or setLastReadIndex replaces it.
     */
    private int lastReadIndex = -1;
    /**
     * Non-null after the no-arg and copy constructors; the RoomInfo constructor leaves it null,
     * and setSendStatuses stores whatever list it gets, null included.
     */
    private ArrayList<ChatMessage> sendStatuses;

    /**
     * Only sendStatuses is initialised; the inherited string fields stay null, so isSameAs throws
     * if this object is on its left before they are set.
     */
    public ChatRoomDetails() {
        this.sendStatuses = new ArrayList<>();
    }

    /**
     * pinned is not copied, so the copy starts unpinned; isEqualToDetails does not compare pinned
     * either, so the copy still matches its source.
     */
    public ChatRoomDetails(ChatRoomDetails other) {
        super(other);

        this.contentKind = other.contentKind;
        this.muted = other.muted;
        this.senderKind = other.senderKind;
        this.rank = other.rank;
        this.offset = other.offset;
        this.limit = other.limit;
        this.hidden = other.hidden;
        this.locked = other.locked;
        this.lastReadIndex = other.lastReadIndex;

        // Unlike the parent's members, each ChatMessage is duplicated through its copy
        // constructor. The copy therefore shares no message objects with other.
        if (other.sendStatuses != null) {
            // Pre-sized to the source size so the list does not regrow while the copies are added.
            this.sendStatuses = new ArrayList<>(other.sendStatuses.size());

            for (ChatMessage status : other.sendStatuses) {
                this.sendStatuses.add(new ChatMessage(status));
            }
        } else {
            this.sendStatuses = new ArrayList<>();
        }
    }

    /**
     * super fills the ChatRoomInfo fields from the same RoomInfo first; each field below then
     * takes the getter on its line. sendStatuses is not set here and stays null until
     * setSendStatuses is called.
     */
    public ChatRoomDetails(RoomInfo protocol_info) {
        super(protocol_info);

        contentKind = FeedTypes.RoomRole.valueOf(protocol_info.getCategory());
        muted = protocol_info.isMuted();
        senderKind = FeedTypes.JoinState.valueOf(protocol_info.getStatus());
        rank = protocol_info.getMaxMembers();
        offset = protocol_info.getUnreadCount();
        limit = protocol_info.getPinOrder();
        hidden = protocol_info.isLocked();
        locked = protocol_info.isHidden();
        lastReadIndex = protocol_info.getScore();
    }

    /**
     * Throws NullPointerException if this object's sendStatuses is null, which setSendStatuses
     * allows. ChatMessage.equals is identity-based, so sameStatuses compares the messages field
     * by field, and a copy made by the copy constructor matches its source.
     */
    public boolean isEqualToDetails(ChatRoomDetails otherDetail) {
        // The && chain stops at the first mismatch, so the message lists are walked only when the
        // superclass fields and every scalar here agree.
        if (super.isSameAs(otherDetail)
                && contentKind == otherDetail.contentKind
                && muted == otherDetail.muted
                && senderKind == otherDetail.senderKind
                && rank == otherDetail.rank
                && offset == otherDetail.offset
                && limit == otherDetail.limit
                && hidden == otherDetail.hidden
                && locked == otherDetail.locked
                && lastReadIndex == otherDetail.lastReadIndex
                && sameStatuses(sendStatuses, otherDetail.sendStatuses))
            return true;

        return false;
    }

    /**
     * Same size and, pairwise, the same fields. dateText has no getter and is not compared; it is
     * the display form of the timestamp.
     */
    private static boolean sameStatuses(ArrayList<ChatMessage> statuses, ArrayList<ChatMessage> others) {
        // A null other list never matches, while a null own list throws on size(). Sizes must
        // agree before the pairwise loop, so [a, b] against [a] is false without comparing a.
        if (others == null || statuses.size() != others.size())
            return false;

        for (int i = 0; i < statuses.size(); i++) {
            ChatMessage status = statuses.get(i);
            ChatMessage other = others.get(i);
            // The message id, type, timestamp, expire time and read flag compare with !=, and the
            // four text fields compare with Objects.equals, which treats two nulls as equal.
            if (status.getMessageId() != other.getMessageId() || status.getType() != other.getType()
                    || status.getTimestamp() != other.getTimestamp()
                    || status.getExpireTime() != other.getExpireTime() || status.isRead() != other.isRead()
                    || !Objects.equals(status.getSender(), other.getSender())
                    || !Objects.equals(status.getRecipient(), other.getRecipient())
                    || !Objects.equals(status.getContent(), other.getContent())
                    || !Objects.equals(status.getSubject(), other.getSubject()))
                return false;
        }
        return true;
    }

    public ArrayList<ChatMessage> getSendStatuses() {
        return sendStatuses;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getRank() {
        return rank;
    }

    public FeedTypes.JoinState getSenderKind() {
        return senderKind;
    }

    public int getLastReadIndex() {
        return lastReadIndex;
    }

    public FeedTypes.RoomRole getContentKind() {
        return contentKind;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSendStatuses(ArrayList<ChatMessage> sendStatuses) {
        this.sendStatuses = sendStatuses;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSenderKind(FeedTypes.JoinState senderKind) {
        this.senderKind = senderKind;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLastReadIndex(int lastReadIndex) {
        this.lastReadIndex = lastReadIndex;
    }

    public void setContentKind(FeedTypes.RoomRole contentKind) {
        this.contentKind = contentKind;
    }

    /*
     * The names below are the server keys the search parser sets and the list screens read. Each
     * one stores into the field JsonParserChatRoom fills from the same key (chat_room_idx into
     * maxMembers, title into roomName, and so on).
     */
    public void setChatRoomIdx(int value) {
        setMaxMembers(value);
    }

    public void setTitle(String value) {
        setRoomName(value);
    }

    public void setContent(String value) {
        setCreatorId(value);
    }

    public void setChatRoomType(FeedTypes.ChatMode value) {
        setRoomType(value);
    }

    public void setOpenDegree(FeedTypes.RoomType value) {
        setCategory(value);
    }

    public void setInviteAuthority(FeedTypes.MemberRole value) {
        setJoinPolicy(value);
    }

    public void setWriteFeedAuthority(FeedTypes.MemberFilter value) {
        setPermission(value);
    }

    public void setJoinCondition(FeedTypes.PublishTiming value) {
        setVisibility(value);
    }

    public void setRegDate(String value) {
        setCreatedDate(value);
    }

    public void setRegDateTimestamp(long value) {
        setCreatedAt(value);
    }

    public void setChatRoomProfileImg(String value) {
        setImageUrl(value);
    }

    public void setChatRoomBackgroundImg(String value) {
        setDescription(value);
    }

    public void setFavorite(boolean value) {
        setMuted(value);
    }

    public void setUserGrade(FeedTypes.RoomRole value) {
        setContentKind(value);
    }

    public void setJoinStatus(FeedTypes.JoinState value) {
        setSenderKind(value);
    }

    public void setInviteCount(int value) {
        setRank(value);
    }

    public void setUpCount(int value) {
        setOffset(value);
    }

    public void setWriteFeed(boolean value) {
        setHidden(value);
    }

    public void setDomain(String value) {
        setRoomId(value);
    }

    /**
     * Replaces the tags list reference outright; unlike parseTagsJson, it does not append.
     */
    public void setHashtags(ArrayList<String> value) {
        setTags(value);
    }

    /**
     * Stores the given list itself as members, so later changes to that list show in this object.
     */
    public void setImages(ArrayList<ImageItem> value) {
        setMembers(value);
    }

    /**
     * Reads maxMembers, the field setChatRoomIdx writes, so a value stored under either name is
     * read back under both.
     */
    public int getChatRoomIdx() {
        return getMaxMembers();
    }

    /**
     * Same value as getSenderKind, which is the field setJoinStatus writes.
     */
    public FeedTypes.JoinState getJoinState() {
        return getSenderKind();
    }

    /**
     * Tags joined by single spaces, e.g. ["a", "b"] gives "a b"; null or empty tags give an empty
     * string.
     */
    public String getTagName() {
        return tagsToText();
    }

    private int ownerFlag;

    public int getOwnerFlag() {
        return ownerFlag;
    }
}
