/*
 * Holds every value of one feed post as a mutable bean with no logic beyond field access, so
 * setter order does not matter and an unset field reads as null, 0 or false. Most getters return
 * the field of their own name, but because of the cross-reads a rename on one side can change what
 * a differently named getter returns, so both the setter and the getter that reads its field must
 * be traced. Lists are kept as the references passed in, so later changes to a caller's list show
 * through getTags, getMembers and getMediaList.
 */
package norraren.app.futurepia.messenger.feed.info;

import java.util.*;
import java.util.List;
import norraren.app.futurepia.messenger.model2.ImageItem;

/**
 * The feed write request: WriteFeedActivity fills it for the local draft, FeedWriteService for the
 * upload. The service reads some values under other names than it stores them: the key as
 * getOwnerName, the password as getFeedId, the unique ids as getUpdatedAt, the ad media indexes as
 * getThumbnail, the hashtags as getJoinCondition, the app folder (setExtra) as getHashtag and the
 * place (setPlaceName) as getExtra.
 */
public class ChatRoomDetailList {
    private String userIdx;
    /**
     * Write-only here: setTagsJson stores it but no getter returns it, unlike tags, which has
     * both.
     */
    private String tagsJson;
    private List<String> tags;
    private boolean openPlace;
    private String address;
    private String latitude;
    private String longitude;
    private int categoryIndex;
    private String startTime;
    private String endTime;
    private String placeTel;
    /**
     * There is no getKey, so after setKey the value can be read back only through getOwnerName; it
     * is null until setKey runs.
     */
    private String key;
    /**
     * Likewise without a getter of its own; getFeedId returns it, while the separate id field
     * comes back through getId.
     */
    private String password;
    private String id;
    private List<ImageItem> members;
    private String subtitle;
    private String content;
    private String notice;
    /**
     * Named privateValue because private is a reserved word in Java; it is exposed as isPrivate
     * and setPrivate and defaults to false.
     */
    private boolean privateValue;
    private String title;
    /**
     * Because getHashtag reads extra, setHashtag leaves getHashtag unchanged: after
     * setHashtag("x") alone, getHashtag still returns null.
     */
    private String hashtag;
    private String lastMessage;
    private int maxUsers;
    private String imageUrl;
    private String ownerImage;
    private String updater;
    private String extra;
    private String uniqueIds;
    private String adFileIdxs;
    private String createdAt;
    private String groupIdx;
    /**
     * Typed as ArrayList rather than List, so setMediaList accepts only an ArrayList or a
     * subclass, while members takes any List.
     */
    private ArrayList<ImageItem> mediaList;
    private int openType;
    /**
     * The only field behind two getters: one setPlaceName("P") call makes both getPlaceName and
     * getExtra return "P".
     */
    private String placeName;
    private String placeEtc;
    private int userCount;

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setTagsJson(String tagsJson) {
        this.tagsJson = tagsJson;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isOpenPlace() {
        return openPlace;
    }

    public void setOpenPlace(boolean openPlace) {
        this.openPlace = openPlace;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlaceTel() {
        return placeTel;
    }

    public void setPlaceTel(String placeTel) {
        this.placeTel = placeTel;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ImageItem> getMembers() {
        return members;
    }

    public void setMembers(List<ImageItem> members) {
        this.members = members;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isPrivate() {
        return privateValue;
    }

    public void setPrivate(boolean privateValue) {
        this.privateValue = privateValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHashtag() {
        return extra;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOwnerName() {
        return key;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    /**
     * The string from setAdFileIdxs comes back unchanged; no index parsing or splitting happens
     * here.
     */
    public String getThumbnail() {
        return adFileIdxs;
    }

    public String getUpdater() {
        return updater;
    }

    public void setUpdater(String updater) {
        this.updater = updater;
    }

    /**
     * setExtra has no effect on this result; only setPlaceName does, and an unset place name reads
     * as null.
     */
    public String getExtra() {
        return placeName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUniqueIds(String uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setAdFileIdxs(String adFileIdxs) {
        this.adFileIdxs = adFileIdxs;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getGroupIdx() {
        return groupIdx;
    }

    public void setGroupIdx(String groupIdx) {
        this.groupIdx = groupIdx;
    }

    public ArrayList<ImageItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<ImageItem> mediaList) {
        this.mediaList = mediaList;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceEtc() {
        return placeEtc;
    }

    public void setPlaceEtc(String placeEtc) {
        this.placeEtc = placeEtc;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Follows setHashtag, so it returns null until setHashtag runs, even if setExtra was called.
     */
    public String getJoinCondition() {
        return hashtag;
    }

    /**
     * Nothing here parses uniqueIds as a time; the string from setUniqueIds comes back exactly as
     * given, or null if never set.
     */
    public String getUpdatedAt() {
        return uniqueIds;
    }

    public String getFeedId() {
        return password;
    }
}
