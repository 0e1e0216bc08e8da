/*
 * Collects a post's fields through setters and hands them out through getters whose names mostly
 * differ from the field they read: getFeedId returns userToken, getOwnerName content,
 * getOwnerImage feedIdx, getTitle mediaJson, getHashtag userIdx, getSubtitle tagsJson, getNotice
 * placeTel, getJoinCondition placeName, getUpdatedAt startTime, getCreatedAt endTime,
 * getLastMessage placeEtc and getThumbnail address. isPrivate returns openPlace and getUserCount
 * returns categoryIndex. Only getStartTime, getAddress and getContent read a field of their own
 * name, so startTime, address and content each reach callers under two names.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomFullInfo {
    private String userIdx;
    private String mediaJson;
    private String tagsJson;
    private int openType;
    private int categoryIndex;
    private String startTime;
    private String endTime;
    private String placeTel;
    private String address;
    private boolean openPlace;
    private String content;
    private String userToken;
    private String feedIdx;
    private String placeName;
    private String placeEtc;

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }

    public void setTagsJson(String tagsJson) {
        this.tagsJson = tagsJson;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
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

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPlaceTel(String placeTel) {
        this.placeTel = placeTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOpenPlace(boolean openPlace) {
        this.openPlace = openPlace;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getNotice() {
        return placeTel;
    }

    public void setFeedIdx(String feedIdx) {
        this.feedIdx = feedIdx;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setPlaceEtc(String placeEtc) {
        this.placeEtc = placeEtc;
    }

    public String getFeedId() {
        return userToken;
    }

    public String getOwnerName() {
        return content;
    }

    public String getOwnerImage() {
        return feedIdx;
    }

    public String getTitle() {
        return mediaJson;
    }

    public String getHashtag() {
        return userIdx;
    }

    public String getSubtitle() {
        return tagsJson;
    }

    /**
     * String.valueOf gives the decimal text of openType, so setOpenType(3) yields "3" and an unset
     * openType yields "0", never null.
     */
    public String getMaxUsers() {
        return String.valueOf(openType);
    }

    /**
     * Follows setOpenPlace, so it returns false until setOpenPlace(true) is called.
     */
    public boolean isPrivate() {
        return openPlace;
    }

    public int getUserCount() {
        return categoryIndex;
    }

    public String getJoinCondition() {
        return placeName;
    }

    public String getUpdatedAt() {
        return startTime;
    }

    public String getCreatedAt() {
        return endTime;
    }

    public String getLastMessage() {
        return placeEtc;
    }

    public String getThumbnail() {
        return address;
    }
}
