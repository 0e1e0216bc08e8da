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
    private String notice;
    private String feedIdx;
    private String placeName;
    private String placeEtc;
    private String feedId;
    private String ownerName;
    private String ownerImage;
    private String title;
    private String hashtag;
    private String subtitle;
    private String maxUsers;
    private boolean privateValue;
    private int userCount;
    private String joinCondition;
    private String updatedAt;
    private String createdAt;
    private String lastMessage;
    private String thumbnail;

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
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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
        return feedId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public String getTitle() {
        return title;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public boolean isPrivate() {
        return privateValue;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getJoinCondition() {
        return joinCondition;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
