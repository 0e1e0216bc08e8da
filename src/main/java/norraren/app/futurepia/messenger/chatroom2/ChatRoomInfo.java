/*
 * Holds a chat room's core description: ids and names, creator, image, several FeedTypes enum
 * settings, a creation date as text and as a number, counters, a tag list and a member image list.
 * Instances are created empty, as copies, or from a protocol RoomInfo, whose tag text is parsed as
 * a JSON array into tags. isSameAs compares every field. tagsToJson and tagsToText turn the tags
 * back into JSON array text or a space-joined string, and ChatRoomDetails builds on the copy
 * constructor and isSameAs.
 */
package norraren.app.futurepia.messenger.chatroom2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomInfo {
    private String roomName;
    private String roomId;
    private String description;
    private FeedTypes.ChatMode roomType;
    private String creatorId;
    private String imageUrl;
    private int maxMembers;
    private FeedTypes.RoomType category;
    private String createdDate;
    private long createdAt;
    /**
     * participantCount and lastSeq start at 0 and change only through the constructors or their
     * setters.
     */
    private int participantCount = 0;
    private FeedTypes.ContentKind roomMode;
    private FeedTypes.PublishTiming visibility;
    private FeedTypes.MemberFilter permission;
    private FeedTypes.MemberRole joinPolicy;
    private int memberCount;
    private int lastSeq = 0;

    /**
     * tags may be null: the no-arg and RoomInfo constructors leave it null unless tag text is
     * parsed, and every reader in this class checks for null.
     */
    private ArrayList<String> tags;
    /**
     * members is null after the no-arg and RoomInfo constructors, but the copy constructor always
     * sets a list.
     */
    private List<ImageItem> members;

    /**
     * Leaves all reference fields null; see isSameAs for what that means when comparing.
     */
    public ChatRoomInfo() {
    }

    /**
     * Scalar fields and references are copied directly. members and non-null tags get new lists,
     * but their elements are shared with other.
     */
    public ChatRoomInfo(ChatRoomInfo other) {
        // All nineteen fields are carried over, so with non-null strings the copy matches other
        // under isSameAs. The one exception is null members in other: that becomes an empty list
        // here, and an empty list does not equal null.
        this.roomId = other.roomId;
        this.maxMembers = other.maxMembers;
        this.roomType = other.roomType;
        this.roomName = other.roomName;
        this.creatorId = other.creatorId;
        this.imageUrl = other.imageUrl;
        this.memberCount = other.memberCount;
        this.category = other.category;
        this.visibility = other.visibility;
        this.joinPolicy = other.joinPolicy;
        this.permission = other.permission;
        this.createdDate = other.createdDate;
        this.createdAt = other.createdAt;
        this.description = other.description;

        if (other.members != null) {
            members = new ArrayList<>(other.members.size());
            members.addAll(other.members);
        } else {
            members = new ArrayList<>();
        }

        // Unlike members, null tags in other stay null here.
        if (other.tags != null) {
            this.tags = new ArrayList<>(other.tags.size());
            this.tags.addAll(other.tags);
        }
        this.participantCount = other.participantCount;
        this.lastSeq = other.lastSeq;
        this.roomMode = other.roomMode;
    }

    /**
     * Each field takes the RoomInfo getter on its line, with enum fields going through the
     * FeedTypes valueOf methods. description takes getImageUrl, while getDescription supplies the
     * JSON tag text.
     */
    public ChatRoomInfo(RoomInfo protocol_info) {
        roomId = protocol_info.getNotice();
        maxMembers = protocol_info.getRoomCode();
        roomType = FeedTypes.ChatMode.valueOf(protocol_info.getRoomTypeName());
        roomName = protocol_info.getRoomName();
        creatorId = protocol_info.getOwnerName();
        imageUrl = protocol_info.getThumbnail();
        memberCount = protocol_info.getMemberCount();
        category = FeedTypes.RoomType.valueOf(protocol_info.getLevel());
        visibility = FeedTypes.PublishTiming.valueOf(protocol_info.getGrade());
        joinPolicy = FeedTypes.MemberRole.valueOf(protocol_info.getRegion());
        permission = FeedTypes.MemberFilter.valueOf(protocol_info.getLanguage());
        // The formatter receives the value multiplied by 1000, e.g. 1700 becomes 1700000, while
        // createdAt on the next line keeps the unscaled value; 1000L keeps the product in long
        // arithmetic.
        createdDate = AppUtils.formatDate(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", protocol_info.getCreatedAt() * 1000L);
        createdAt = protocol_info.getCreatedAt();
        participantCount = protocol_info.getCapacity();
        lastSeq = protocol_info.getVersion();
        roomMode = FeedTypes.ContentKind.valueOf(protocol_info.getMode());
        description = protocol_info.getImageUrl();

        // Runs last, after every other field is set; a null or empty description leaves tags null.
        parseTagsJson(protocol_info.getDescription());
    }

    /**
     * Appends to the existing list instead of replacing it, so two calls with ["a"] leave ["a",
     * "a"]. Null or empty text changes nothing.
     */
    public void parseTagsJson(String strJson) {
        if (strJson != null && !strJson.isEmpty()) {
            // The list is created before parsing, so malformed non-empty text still turns null
            // tags into an empty list.
            if (this.tags == null)
                tags = new ArrayList<>();

            try {
                JSONArray jsonArr = new JSONArray(strJson);
                for (int idx = 0; idx < jsonArr.length(); idx++)
                    tags.add(jsonArr.getString(idx));
            } catch (JSONException e) {
                // The exception is logged and swallowed; tags appended before it stay in the list.
                LogUtils.logException("ChatRoomInfo", e);
            }
        }
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setMembers(List<ImageItem> members) {
        this.members = members;
    }

    public void setRoomMode(FeedTypes.ContentKind roomMode) {
        this.roomMode = roomMode;
    }

    public void setJoinPolicy(FeedTypes.MemberRole joinPolicy) {
        this.joinPolicy = joinPolicy;
    }

    public void setVisibility(FeedTypes.PublishTiming visibility) {
        this.visibility = visibility;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setCategory(FeedTypes.RoomType category) {
        this.category = category;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setLastSeq(int lastSeq) {
        this.lastSeq = lastSeq;
    }

    public void setPermission(FeedTypes.MemberFilter permission) {
        this.permission = permission;
    }

    public boolean isSameAs(ChatRoomInfo other) {
        // Throws NullPointerException if this object's roomId, roomName, creatorId, imageUrl,
        // createdDate or description is null. Nulls on other's side just compare unequal.
        // members and tags are the only null-safe fields, and they compare with List.equals, which
        // calls each element's equals.
        if (roomId.equals(other.roomId)
                && maxMembers == other.maxMembers
                && roomType == other.roomType
                && roomName.equals(other.roomName)
                && creatorId.equals(other.creatorId)
                && imageUrl.equals(other.imageUrl)
                && memberCount == other.memberCount
                && category == other.category
                && visibility == other.visibility
                && joinPolicy == other.joinPolicy
                && permission == other.permission
                && createdDate.equals(other.createdDate)
                && createdAt == other.createdAt
                && (members == null ? other.members == null : members.equals(other.members))
                && (tags == null ? other.tags == null : tags.equals(other.tags))
                && participantCount == other.participantCount
                && lastSeq == other.lastSeq
                && roomMode == other.roomMode
                && description.equals(other.description))
            return true;

        return false;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public FeedTypes.ChatMode getRoomType() {
        return roomType;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Always returns JSON array text: null or empty tags give "[]", and ["a", "b"] gives
     * ["a","b"].
     */
    public String tagsToJson() {
        JSONArray arr = new JSONArray();

        if (tags != null) {
            for (String tag : tags) {
                arr.put(tag);
            }
        }
        return arr.toString();
    }

    /**
     * Joins tags with single spaces and no trailing space, because the separator is added only
     * when another tag follows; ["a", "b", "c"] gives "a b c".
     */
    public String tagsToText() {
        StringBuilder sb = new StringBuilder();

        if (tags != null && tags.size() > 0) {
            Iterator<String> it = tags.iterator();

            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext())
                    sb.append(" ");
            }
        }

        return sb.toString();
    }

    public FeedTypes.ContentKind getRoomMode() {
        return roomMode;
    }

    public FeedTypes.MemberRole getJoinPolicy() {
        return joinPolicy;
    }

    public FeedTypes.PublishTiming getVisibility() {
        return visibility;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public FeedTypes.RoomType getCategory() {
        return category;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getLastSeq() {
        return lastSeq;
    }

    public FeedTypes.MemberFilter getPermission() {
        return permission;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRoomType(FeedTypes.ChatMode roomType) {
        this.roomType = roomType;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
