/*
 * Holds one feed post's data as a flat set of fields, filled through setters and read by getters.
 * Many accessors are aliases sharing one field: the id, idx and feedIdx accessors all use feedIdx,
 * the profile image and nickname accessors each share one field, and the subject, body and
 * content-text setters all write content. A value set through any alias is seen by every other
 * alias of that field, and the last write wins. Nothing is validated, and lists and strings are
 * stored as the references given.
 */
package norraren.app.futurepia.messenger.model2;

import java.util.*;
import java.util.List;

public class Deal {
    /**
     * items is a List kept apart from images; setItems never touches the list that getImages,
     * getMediaList and getImageItems return.
     */
    private List<ImageItem> items;
    private String profileImg;
    private int status;
    private String code;
    private int priority;
    /**
     * expiresAt and createdAt are long values stored as given; nothing here converts them or
     * compares them with the clock.
     */
    private long expiresAt;
    private int rank;
    private int quantity;
    private String name;
    private String title;
    private int count;
    private String description;
    private String url;
    private String imageUrl;
    private int level;
    /**
     * priority2 is its own field, so setPriority2 leaves priority unchanged, and the reverse.
     */
    private int priority2;
    private int flag;
    private String category;
    private long createdAt;
    private String token;
    private int version;
    /**
     * timestamp is a boxed Long, so getTimestamp returns null until set, and unboxing that null
     * into a long throws NullPointerException.
     */
    private Long timestamp;
    /**
     * images is the shared list behind seven accessors; setImages, setImageList, setMediaList and
     * setImageItems all replace the same reference, so the last one called wins.
     */
    private ArrayList<ImageItem> images;
    private String nickname;
    private int chatId;
    private int layer;
    private boolean meFlag;
    private String myUpState;
    private int downCount;
    private int scrapState;
    private String regDate;
    private ArrayList<String> tagList;
    private String accountId;
    private String uploadKey;
    /**
     * userIdx is boxed and may be null; getUserIdx passes null through, whereas getAuthorIdx and
     * getOwnerIdx turn null into 0.
     */
    private Integer userIdx;
    private String location;
    private int uploadState;
    private int betCoin;
    private int index;
    private int repeatUserCount;
    private int groupIdx;
    private String latitude;
    private String longitude;
    private String address;
    private int openType;
    private String placeName;
    private int categoryIndex;
    private String startTime;
    private String endTime;
    /**
     * feedIdx is the id behind getId, setId, getIdx, getFeedIdx and setFeedIdx; for example
     * setId(42) makes getFeedIdx() return 42.
     */
    private int feedIdx;
    private int turn;
    private int chatRoomIdx;
    private String contentPure;
    private int amount;
    private String feedLink;
    /**
     * feedRegTimestamp is written by setFeedRegTimestamp and returned unchanged by
     * getRemainingTime; no subtraction from the current time happens here.
     */
    private long feedRegTimestamp;
    private int replyTotal;
    private String chatRoomTitle;
    /**
     * up is shared by setUpCount, setVoteState and setUp, so a vote state of 1 written after
     * setUpCount(5) leaves getUp() at 1.
     */
    private int up;
    /**
     * pureContent and contentPure are two separate fields, and neither is the content field that
     * the subject, body and text setters write.
     */
    private String pureContent;
    private String sourceName;
    private String imageUrl2;
    private String addressDetail;
    private String regionName;
    private String categoryName;
    private int locationType;
    private String placeImage;
    private String placeUrl;
    private int regionCode;
    private String miningPoint;
    private String rewardState;
    /**
     * content is written by setSubject, setBody and setContentText and read only through
     * getContent.
     */
    private String content;
    /**
     * feedId has a getter but no setter in this class, so getFeedId returns null unless the field
     * is filled by other means.
     */
    private String feedId;

    public List<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    /**
     * Alias getter for feedIdx, the same value getFeedIdx and getIdx return.
     */
    public int getId() {
        return feedIdx;
    }

    /**
     * Writes feedIdx, so it also changes what getFeedIdx and getIdx report.
     */
    public void setId(int id) {
        this.feedIdx = id;
    }

    /**
     * Writes profileImg, the same field as setProfileUrl and setUserProfileImg; whichever runs
     * last decides what getProfileUrl and getProfileImageUrl return.
     */
    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPriority2() {
        return priority2;
    }

    public void setPriority2(int priority2) {
        this.priority2 = priority2;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Stores into content, the field getContent returns, not into a separate subject field.
     */
    public void setSubject(String subject) {
        this.content = subject;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the shared images reference itself, so changes made to the returned list are visible
     * through getMediaList and getImageItems too.
     */
    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Writes the nickname field shared with setUserNickname; getNickname, getNickName and
     * getWriterName all read it.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Writes userIdx, the same field as setUserIdx; passing null makes getAuthorIdx and
     * getOwnerIdx return 0.
     */
    public void setFeedUserIdx(Integer feedUserIdx) {
        this.userIdx = feedUserIdx;
    }

    /**
     * chatId and other set-only fields below, such as layer, meFlag and scrapState, have no getter
     * in this class.
     */
    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setMeFlag(boolean meFlag) {
        this.meFlag = meFlag;
    }

    public String getMyUpState() {
        return myUpState;
    }

    public void setMyUpState(String myUpState) {
        this.myUpState = myUpState;
    }

    /**
     * Writes up, which setVoteState and setUp also write and getUp reads.
     */
    public void setUpCount(int upCount) {
        this.up = upCount;
    }

    /**
     * downCount is separate from up and has no getter here, so only the up count is readable.
     */
    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setScrapState(int scrapState) {
        this.scrapState = scrapState;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    /**
     * Replaces the images list, the same reference set by setImages, setMediaList and
     * setImageItems.
     */
    public void setImageList(ArrayList<ImageItem> imageList) {
        this.images = imageList;
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<String> tagList) {
        this.tagList = tagList;
    }

    /**
     * Reads profileImg, the value last written through any of its setters.
     */
    public String getProfileUrl() {
        return profileImg;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileImg = profileUrl;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public Integer getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(Integer userIdx) {
        this.userIdx = userIdx;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getBetCoin() {
        return betCoin;
    }

    public void setBetCoin(int betCoin) {
        this.betCoin = betCoin;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRepeatUserCount() {
        return repeatUserCount;
    }

    public void setRepeatUserCount(int repeatUserCount) {
        this.repeatUserCount = repeatUserCount;
    }

    public int getGroupIdx() {
        return groupIdx;
    }

    public void setGroupIdx(int groupIdx) {
        this.groupIdx = groupIdx;
    }

    /**
     * Another view of images; it returns the same list object as getImages.
     */
    public ArrayList<ImageItem> getMediaList() {
        return images;
    }

    public void setMediaList(ArrayList<ImageItem> mediaList) {
        this.images = mediaList;
    }

    /**
     * Writes the vote state into up, overwriting any count set by setUpCount or setUp.
     */
    public void setVoteState(int voteState) {
        this.up = voteState;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Same value as getId and getIdx, all reading feedIdx.
     */
    public int getFeedIdx() {
        return feedIdx;
    }

    public void setFeedIdx(int feedIdx) {
        this.feedIdx = feedIdx;
    }

    /**
     * turn, contentPure, amount and feedLink are set-only here and are not read by any getter of
     * this class.
     */
    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getChatRoomIdx() {
        return chatRoomIdx;
    }

    public void setChatRoomIdx(int chatRoomIdx) {
        this.chatRoomIdx = chatRoomIdx;
    }

    public void setContentPure(String contentPure) {
        this.contentPure = contentPure;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setFeedLink(String feedLink) {
        this.feedLink = feedLink;
    }

    public void setFeedRegTimestamp(long feedRegTimestamp) {
        this.feedRegTimestamp = feedRegTimestamp;
    }

    /**
     * Writes profileImg, so it replaces whatever setProfileImg or setProfileUrl stored before.
     */
    public void setUserProfileImg(String userProfileImg) {
        this.profileImg = userProfileImg;
    }

    /**
     * Writes the shared nickname field, overwriting a value from setNickname.
     */
    public void setUserNickname(String userNickname) {
        this.nickname = userNickname;
    }

    public int getReplyTotal() {
        return replyTotal;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    /**
     * chatRoomTitle is stored, but this class declares no getter for it.
     */
    public void setChatRoomTitle(String chatRoomTitle) {
        this.chatRoomTitle = chatRoomTitle;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    /**
     * Writes content, like setSubject and setContentText; the last of the three called decides
     * getContent.
     */
    public void setBody(String body) {
        this.content = body;
    }

    public void setPureContent(String pureContent) {
        this.pureContent = pureContent;
    }

    public ArrayList<ImageItem> getImageItems() {
        return images;
    }

    /**
     * Writes images, the same list field as setImages and setMediaList.
     */
    public void setImageItems(ArrayList<ImageItem> imageItems) {
        this.images = imageItems;
    }

    public void setContentText(String contentText) {
        this.content = contentText;
    }

    /**
     * Writes replyTotal, so getReplyTotal returns this value; for example setReplies(3) then
     * getReplyTotal() gives 3.
     */
    public void setReplies(int replies) {
        this.replyTotal = replies;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getPlaceImage() {
        return placeImage;
    }

    public void setPlaceImage(String placeImage) {
        this.placeImage = placeImage;
    }

    public String getPlaceUrl() {
        return placeUrl;
    }

    public void setPlaceUrl(String placeUrl) {
        this.placeUrl = placeUrl;
    }

    public int getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(int regionCode) {
        this.regionCode = regionCode;
    }

    public String getMiningPoint() {
        return miningPoint;
    }

    public void setMiningPoint(String miningPoint) {
        this.miningPoint = miningPoint;
    }

    public String getRewardState() {
        return rewardState;
    }

    public void setRewardState(String rewardState) {
        this.rewardState = rewardState;
    }

    /**
     * Another alias of feedIdx, equal to getId and getFeedIdx.
     */
    public int getIdx() {
        return feedIdx;
    }

    /**
     * Returns nickname, the same value as getNickname and getWriterName despite the different
     * capitalisation.
     */
    public String getNickName() {
        return nickname;
    }

    /**
     * Unboxes userIdx, mapping null to 0; for example after setUserIdx(null) this returns 0, and
     * after setUserIdx(17) it returns 17.
     */
    public int getAuthorIdx() {
        return userIdx == null ? 0 : userIdx;
    }

    public String getContent() {
        return content;
    }

    public String getProfileImageUrl() {
        return profileImg;
    }

    public String getFeedId() {
        return feedId;
    }

    /**
     * Returns feedRegTimestamp unchanged; no remaining time is computed here, so the result is
     * whatever setFeedRegTimestamp stored.
     */
    public long getRemainingTime() {
        return feedRegTimestamp;
    }

    public String getWriterName() {
        return nickname;
    }

    /**
     * Same rule as getAuthorIdx: userIdx if set, 0 if null.
     */
    public int getOwnerIdx() {
        return userIdx == null ? 0 : userIdx;
    }
}
