/*
 * A serializable bean of chat room settings: name, description, image, owner, last message, access
 * code, greeting, tag, notice, topic, several int codes and counts, and a last-read time. Every
 * field is reached only through its own getter and setter. There are no checks or links between
 * fields, so nulls and out-of-range numbers are stored as given.
 */
package norraren.app.futurepia.messenger.chat;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the fields; changing any
 * field makes previously serialized settings unreadable.
 */
public class ChatRoomSettings implements Serializable {
    private String roomName;
    private String description;
    private String roomImage;
    private String ownerId;
    private String lastMessage;
    /**
     * accessCode is held as an ordinary String and is written out with the rest of the object when
     * serialized.
     */
    private String accessCode;
    private String greeting;
    private String tag;
    private String notice;
    private String topic;
    /**
     * memberCount, maxMembers and memberLimit are separate ints; no setter compares them, so a
     * count above either limit is kept as is.
     */
    private int memberCount;
    private int maxMembers;
    private int role;
    private int visibility;
    private int type;
    private int memberLimit;
    private int level;
    private int sortOrder;
    private int flags;
    /**
     * lastReadTime is stored and returned as given; nothing here fixes its unit.
     */
    private long lastReadTime;

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getDescription() {
        return description;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getRole() {
        return role;
    }

    public int getVisibility() {
        return visibility;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getType() {
        return type;
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public String getTag() {
        return tag;
    }

    public int getLevel() {
        return level;
    }

    public String getTopic() {
        return topic;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getGreeting() {
        return greeting;
    }

    public int getFlags() {
        return flags;
    }

    public String getNotice() {
        return notice;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
