/*
 * Flat string-and-number form of chat room details. Every enum value taken from ChatRoomDetails is
 * kept as its constant name, and several fields take their values from getters with different
 * names. The no-argument constructor leaves a mostly empty record with only mode preset. The other
 * constructor fills every field from one ChatRoomDetails in a single pass, and the getters and
 * setters then read and write the fields directly, with no checks.
 */
package norraren.app.futurepia.messenger.dto2;

import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class RoomInfo {
    private  int roomCode;
    private  String roomTypeName;
    private  String roomName;
    private  String ownerName;
    private  int  memberCount;
    private  String level;
    private  String grade;
    private  String region;
    private  String language;
    /**
     * Copied unchanged from getCreatedAt; no unit conversion happens here.
     */
    private  long createdAt;
    private  String notice;
    private  String thumbnail;
    /**
     * All three flags start false on the no-argument path.
     */
    private  boolean hidden;
    private  boolean locked;
    private  boolean muted;
    private  String status;
    private  int maxMembers;
    private  int pinOrder;
    /**
     * The no-argument constructor presets this to "chat", so it is the only field that is neither
     * null, zero nor false on a fresh instance.
     */
    private  String mode;
    private  String category;
    private  int unreadCount;
    private  int score;
    private  String description;
    private  int capacity;
    private  int version;
    private  String imageUrl;

    public RoomInfo() {
        this.mode = FeedTypes.ContentKind.chat.name();
    }

    /**
     * name() is called on every enum getter of details, so room type, category, grade, region,
     * language, content kind, sender kind and mode must all be non-null, or this throws
     * NullPointerException. category takes the content kind and status takes the sender kind.
     * unreadCount, pinOrder and score come from getOffset, getLimit and getLastReadIndex.
     */
    public RoomInfo(ChatRoomDetails details) {
        this.roomCode = details.getMaxMembers();
        this.roomTypeName = details.getRoomType().name();
        this.roomName = details.getRoomName();
        this.ownerName = details.getCreatorId();
        this.memberCount = details.getMemberCount();
        // level, grade, region and language take the constant names of the category, visibility,
        // join policy and permission values, so the getter names differ on each side.
        this.level = details.getCategory().name();
        this.grade = details.getVisibility().name();
        this.region = details.getJoinPolicy().name();
        this.language = details.getPermission().name();
        this.createdAt = details.getCreatedAt();
        // notice receives the room id and thumbnail receives the image URL, so code that needs the
        // room id of a converted RoomInfo reads getNotice.
        this.notice = details.getRoomId();
        this.thumbnail = details.getImageUrl();
        this.muted = details.isMuted();
        this.category = details.getContentKind().name();
        this.status = details.getSenderKind().name();
        this.maxMembers = details.getMaxMembers();
        this.unreadCount = details.getOffset();
        this.pinOrder = details.getLimit();
        this.locked = details.isHidden();
        this.hidden = details.isLocked();
        // description receives the tags serialized by tagsToJson, and imageUrl, further down,
        // receives the description text from details.
        this.description = details.tagsToJson();
        // capacity and version take the participant count and the last sequence number.
        // memberCount, set earlier, comes separately from getMemberCount.
        this.capacity = details.getParticipantCount();
        this.version = details.getLastSeq();
        // This constructor does not run the no-argument one, so mode is set only here, from
        // getRoomMode, and never takes the "chat" default.
        this.mode = details.getRoomMode().name();
        this.imageUrl = details.getDescription();
        this.score = details.getLastReadIndex();
    }

    public int getCapacity() {
        return capacity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRoomCode() {
        return roomCode;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPinOrder() {
        return pinOrder;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getDescription() {
        return description;
    }

    public String getMode() {
        return mode;
    }

    public String getRegion() {
        return region;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public String getGrade() {
        return grade;
    }

    public String getStatus() {
        return status;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getLevel() {
        return level;
    }

    public String getNotice() {
        return notice;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getScore() {
        return score;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCategory() {
        return category;
    }

    public int getVersion() {
        return version;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The setters assign values directly with no validation, so the string fields accept any text,
     * not only enum names.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRoomCode(int roomCode) {
        this.roomCode = roomCode;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPinOrder(int pinOrder) {
        this.pinOrder = pinOrder;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts any string, although the converting constructor only ever stores an enum name here.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
