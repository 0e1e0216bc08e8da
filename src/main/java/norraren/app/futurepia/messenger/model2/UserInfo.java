/*
 * Holds one user's profile, contact, privacy, notification and relationship data as a mutable bean
 * that callers fill through setters and read through getters. Many accessors are aliases. Several
 * differently named getters and setters read or write the same backing field, so a write through
 * one name shows up under every other name tied to that field. For example, friendIdx is what
 * getDisplayName, getSeq, getUsername, getProfileIdx and getPublicKey all return. No method
 * validates input or keeps two fields consistent, so null strings and any int or long values are
 * stored exactly as given. A few int getters narrow long counters by casting.
 */
package norraren.app.futurepia.messenger.model2;

import java.util.*;
import norraren.app.futurepia.messenger.common.Constants;

public class UserInfo {
    /**
     * Backing field for the nickname. setNickname, setUserNickname and setName all write it, and
     * getNickname and getName both read it, so whichever of those setters runs last decides the
     * value.
     */
    private String nickname;
    private boolean selected;
    private boolean favorite;
    private boolean enabled;
    /**
     * Read by both getId and getViewType, so setting an id also changes the reported view type.
     */
    private int id;
    private boolean selectable;
    private String userBackgroundImg;
    private String lastLoginTimestamp;
    /**
     * Also returned by getCompany, so whatever setUserState stores is what a caller asking for the
     * company receives.
     */
    private String userState;
    private String userTel3;
    private String userTel1;
    private String userTel2;
    private String userTelCountry;
    private ArrayList<ImageItem> images;
    private String userRegDate;
    /**
     * Written by setUserIdx and setIdx, and read by getUserIdx, getIdx, getItemId, getPeopleIdx
     * and getUniqueKey. Every one of these names refers to this single value.
     */
    private String userIdx;
    private String lastLoginDate;
    private String userRegTimestamp;
    private String userUpdateDate;
    private String userUpdateTimestamp;
    /**
     * Read by eight getters (getDomain, getProfileImgUrl, getImageHost, getBaseUrl,
     * getImageBaseUrl, getProfileDomain, getImageUrl, getProfileUrlPrefix) and written by
     * setDomain and setProfileImgUrl. Changing it through either setter changes all eight results.
     */
    private String domain;
    private String userId;
    /**
     * Written by setUserProfileImg, setProfileImg and setProfileImgName, and read by
     * getProfileImgName, getImagePath, getProfileImagePath, getProfileImage, getPhotoUrl,
     * getProfilePath and getProfileFileName.
     */
    private String profileImg;
    private String regTimestamp;
    private boolean friend;
    private String backgroundImg;
    private boolean groupMemberOpen;
    private String tel3;
    private String fpUserIdx;
    /**
     * Also returned by getBirthday, so the value passed to setTel1 is what birthday readers see.
     */
    private String tel1;
    private String tel2;
    private boolean betNotification;
    private boolean friendListOpen;
    /**
     * Returned by nine boolean getters: isActive, isOtherUser, isAccessible, isMyAccount,
     * isVisible, isRelationRequired, isProfilePublic, isProfileSet and isPublicProfile.
     * setProfileOpen is the one method in this class that writes it, so one call flips all nine
     * answers together.
     */
    private boolean profileOpen;
    /**
     * Stored as a long but read back only through getFollowingCount, which narrows it to int.
     */
    private long friendCount;
    private String memberCount;
    private String recommendCode;
    private boolean chatNotification;
    private String telCountry;
    private boolean rewardNotification;
    private String email;
    private boolean addFriendNotification;
    private boolean feedNotification;
    private String regDate;
    private boolean userAuth;
    private boolean replyNotification;
    private boolean totalNotification;
    private boolean emailSearch;
    private boolean idSearch;
    /**
     * Written by setFriendIdx, setDisplayName and setSeq, and read by getFriendIdx,
     * getDisplayName, getUsername, getProfileIdx, getSeq and getPublicKey.
     */
    private String friendIdx;
    /**
     * Written by setFollowing and setRecommend, and read by isFollowing and isRecommended, so a
     * recommendation flag and a following flag cannot differ.
     */
    private boolean following;
    private String gubun;
    /**
     * Written by setMyselfCheck, setFollowState and setAge, and read back only by getAge. For
     * example, setFollowState(2) followed by getAge() returns 2.
     */
    private int myselfCheck;
    /**
     * Written by setOpponentCheck and setGender, and read back through getGender.
     */
    private int opponentCheck;
    /**
     * Written by setMyselfFavorite and setRank, and read back through getRank.
     */
    private int myselfFavorite;
    private long todayPrintCount;
    private long totalPrintCount;
    private long todayViewCount;
    private long totalViewCount;
    private long followCount;
    private int friendState;
    private int blockState;
    private int favoriteState;
    private String userName;
    private String seqText;
    private boolean checked;
    private int followingState;
    private int relation;
    private int blocked;
    /**
     * Defaults to BODY, so an instance on which setItemType was never called still reports a
     * non-null view type.
     */
    private Constants.FriendViewType itemType = Constants.FriendViewType.BODY;
    private boolean expanded;
    private String address;
    private String phone;
    private int profileStatus;
    private String profileBackground;
    private String language;
    private String statusMessage;
    /**
     * Set only through setFriendExist's string comparison and read by isRequested.
     */
    private boolean requested;
    private boolean countryInfo;
    private boolean discoverMe;
    private boolean findFriends;
    private boolean showOnDiffSuggestion;
    private boolean emailCondition;
    private boolean showPresence;
    private boolean defaultPrivacy;
    private boolean chatPrivacy;
    private boolean invisibleMode;
    private boolean notifyMsgStatus;
    private boolean appLock;
    private boolean backupMessage;
    private boolean mfaActive;
    private String tel;
    private int userType;
    private int countryCode;
    private String region;
    private String platform;
    private boolean agreeTerms;
    private boolean agreePersonalInfo;
    private boolean agreeLocation;
    private boolean agreeAge;
    private boolean subscribe;
    private boolean emailFlag;
    private boolean chatFlag;
    private boolean feedFlag;
    private boolean marketingFlag;
    private boolean eventFlag;
    private boolean agreeOlder;
    private boolean webUser;
    private boolean optionFlag;
    private String referrer;
    private String lastLogin;
    private int zipCode;
    private String country;
    private String city;
    private long updatedAt;
    private String extra;
    private String tag;
    private String lastAccess;
    private String token;
    private boolean emailAgree;
    private boolean phonePublic;
    private boolean nameVisible;
    private boolean addressVisible;
    private boolean jobVisible;
    private boolean companyVisible;
    private boolean socialPublic;
    private boolean birthdayVisible;
    private boolean photoPublic;
    private boolean marketingAgree;
    private boolean alarmOn;
    private boolean privateValue;
    private boolean allowMessage;
    private String bio;
    private String number;
    private String photo;
    private String avatar;
    private String memo;
    private long joinedAt;
    private boolean joinDateVisible;
    private boolean registered;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setUserBackgroundImg(String userBackgroundImg) {
        this.userBackgroundImg = userBackgroundImg;
    }

    public void setLastLoginTimestamp(String lastLoginTimestamp) {
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public void setUserTel3(String userTel3) {
        this.userTel3 = userTel3;
    }

    public void setUserTel1(String userTel1) {
        this.userTel1 = userTel1;
    }

    public void setUserTel2(String userTel2) {
        this.userTel2 = userTel2;
    }

    /**
     * Writes nickname, the same field setNickname and setName write.
     */
    public void setUserNickname(String userNickname) {
        this.nickname = userNickname;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    /**
     * Stores the caller's list reference as is. Later changes the caller makes to that list show
     * through this object.
     */
    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    /**
     * Writes profileImg, the same field setProfileImg and setProfileImgName write.
     */
    public void setUserProfileImg(String userProfileImg) {
        this.profileImg = userProfileImg;
    }

    public void setUserRegDate(String userRegDate) {
        this.userRegDate = userRegDate;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setUserRegTimestamp(String userRegTimestamp) {
        this.userRegTimestamp = userRegTimestamp;
    }

    public void setUserUpdateDate(String userUpdateDate) {
        this.userUpdateDate = userUpdateDate;
    }

    public void setUserUpdateTimestamp(String userUpdateTimestamp) {
        this.userUpdateTimestamp = userUpdateTimestamp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getRegTimestamp() {
        return regTimestamp;
    }

    public void setRegTimestamp(String regTimestamp) {
        this.regTimestamp = regTimestamp;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public void setGroupMemberOpen(boolean groupMemberOpen) {
        this.groupMemberOpen = groupMemberOpen;
    }

    public void setTel3(String tel3) {
        this.tel3 = tel3;
    }

    public void setFpUserIdx(String fpUserIdx) {
        this.fpUserIdx = fpUserIdx;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public boolean isBetNotification() {
        return betNotification;
    }

    public void setBetNotification(boolean betNotification) {
        this.betNotification = betNotification;
    }

    public void setFriendListOpen(boolean friendListOpen) {
        this.friendListOpen = friendListOpen;
    }

    public void setProfileOpen(boolean profileOpen) {
        this.profileOpen = profileOpen;
    }

    public void setFriendCount(long friendCount) {
        this.friendCount = friendCount;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public boolean isChatNotification() {
        return chatNotification;
    }

    public void setChatNotification(boolean chatNotification) {
        this.chatNotification = chatNotification;
    }

    public String getTelCountry() {
        return telCountry;
    }

    public void setTelCountry(String telCountry) {
        this.telCountry = telCountry;
    }

    public boolean isRewardNotification() {
        return rewardNotification;
    }

    public void setRewardNotification(boolean rewardNotification) {
        this.rewardNotification = rewardNotification;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isAddFriendNotification() {
        return addFriendNotification;
    }

    public void setAddFriendNotification(boolean addFriendNotification) {
        this.addFriendNotification = addFriendNotification;
    }

    public boolean isFeedNotification() {
        return feedNotification;
    }

    public void setFeedNotification(boolean feedNotification) {
        this.feedNotification = feedNotification;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setUserAuth(boolean userAuth) {
        this.userAuth = userAuth;
    }

    public boolean isReplyNotification() {
        return replyNotification;
    }

    public void setReplyNotification(boolean replyNotification) {
        this.replyNotification = replyNotification;
    }

    public boolean isTotalNotification() {
        return totalNotification;
    }

    public void setTotalNotification(boolean totalNotification) {
        this.totalNotification = totalNotification;
    }

    public boolean isEmailSearch() {
        return emailSearch;
    }

    public void setEmailSearch(boolean emailSearch) {
        this.emailSearch = emailSearch;
    }

    public boolean isIdSearch() {
        return idSearch;
    }

    public void setIdSearch(boolean idSearch) {
        this.idSearch = idSearch;
    }

    public String getFriendIdx() {
        return friendIdx;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Converts a string flag with "Y".equals(...). The comparison is case-sensitive and null-safe:
     * "Y" gives true, while "y", "N" or null all give false.
     */
    public void setFriendExist(String friendExist) {
        this.requested = "Y".equals(friendExist);
    }

    public void setGubun(String gubun) {
        this.gubun = gubun;
    }

    public void setMyselfCheck(int myselfCheck) {
        this.myselfCheck = myselfCheck;
    }

    public void setOpponentCheck(int opponentCheck) {
        this.opponentCheck = opponentCheck;
    }

    public void setMyselfFavorite(int myselfFavorite) {
        this.myselfFavorite = myselfFavorite;
    }

    public void setTodayPrintCount(long todayPrintCount) {
        this.todayPrintCount = todayPrintCount;
    }

    public void setTotalPrintCount(long totalPrintCount) {
        this.totalPrintCount = totalPrintCount;
    }

    public void setTodayViewCount(long todayViewCount) {
        this.todayViewCount = todayViewCount;
    }

    public void setTotalViewCount(long totalViewCount) {
        this.totalViewCount = totalViewCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public void setFriendState(int friendState) {
        this.friendState = friendState;
    }

    public void setBlockState(int blockState) {
        this.blockState = blockState;
    }

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    /**
     * Returns nickname, the same value getNickname returns.
     */
    public String getName() {
        return nickname;
    }

    public void setName(String name) {
        this.nickname = name;
    }

    /**
     * Writes following, so it also changes what isFollowing and isRecommended report.
     */
    public void setRecommend(boolean recommend) {
        this.following = recommend;
    }

    /**
     * Returns userIdx, the same value as getUserIdx.
     */
    public String getIdx() {
        return userIdx;
    }

    public void setIdx(String idx) {
        this.userIdx = idx;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSeqText(String seqText) {
        this.seqText = seqText;
    }

    /**
     * Returns friendIdx rather than a separate display-name field. setFriendIdx and setSeq
     * overwrite the same value.
     */
    public String getDisplayName() {
        return friendIdx;
    }

    public void setDisplayName(String displayName) {
        this.friendIdx = displayName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Writes myselfCheck, the field setAge also writes. A later setAge or setMyselfCheck therefore
     * replaces the follow state, and getAge returns whichever was set last.
     */
    public void setFollowState(int followState) {
        this.myselfCheck = followState;
    }

    public void setFollowingState(int followingState) {
        this.followingState = followingState;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    /**
     * Reads myselfFavorite, which setMyselfFavorite also writes.
     */
    public int getRank() {
        return myselfFavorite;
    }

    public void setRank(int rank) {
        this.myselfFavorite = rank;
    }

    public String getSeq() {
        return friendIdx;
    }

    public void setSeq(String seq) {
        this.friendIdx = seq;
    }

    public Constants.FriendViewType getItemType() {
        return itemType;
    }

    public void setItemType(Constants.FriendViewType itemType) {
        this.itemType = itemType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns myselfCheck, so it reflects the last of setAge, setMyselfCheck or setFollowState.
     */
    public int getAge() {
        return myselfCheck;
    }

    public void setAge(int age) {
        this.myselfCheck = age;
    }

    public int getGender() {
        return opponentCheck;
    }

    public void setGender(int gender) {
        this.opponentCheck = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns domain, the same value as getDomain. setProfileImgUrl replaces it for every domain
     * reader.
     */
    public String getProfileImgUrl() {
        return domain;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.domain = profileImgUrl;
    }

    public String getProfileImgName() {
        return profileImg;
    }

    public void setProfileImgName(String profileImgName) {
        this.profileImg = profileImgName;
    }

    public int getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(int profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getProfileBackground() {
        return profileBackground;
    }

    public void setProfileBackground(String profileBackground) {
        this.profileBackground = profileBackground;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns profileOpen as set by setProfileOpen.
     */
    public boolean isActive() {
        return profileOpen;
    }

    public String getRecCode() {
        return recommendCode;
    }

    public boolean isOtherUser() {
        return profileOpen;
    }

    public boolean isAccessible() {
        return profileOpen;
    }

    public String getUsername() {
        return friendIdx;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getItemId() {
        return userIdx;
    }

    public String getImageHost() {
        return domain;
    }

    public String getImagePath() {
        return profileImg;
    }

    public String getJoinDate() {
        return regDate;
    }

    public boolean isRequested() {
        return requested;
    }

    public String getBaseUrl() {
        return domain;
    }

    public String getProfileImagePath() {
        return profileImg;
    }

    public String getImageBaseUrl() {
        return domain;
    }

    public String getProfileImage() {
        return profileImg;
    }

    public String getProfileIdx() {
        return friendIdx;
    }

    public String getPeopleIdx() {
        return userIdx;
    }

    public boolean isMyAccount() {
        return profileOpen;
    }

    public boolean isVisible() {
        return profileOpen;
    }

    public boolean isRelationRequired() {
        return profileOpen;
    }

    public boolean isCountryInfo() {
        return countryInfo;
    }

    public boolean isDiscoverMe() {
        return discoverMe;
    }

    public boolean isFindFriends() {
        return findFriends;
    }

    public boolean isShowOnDiffSuggestion() {
        return showOnDiffSuggestion;
    }

    public boolean isEmailCondition() {
        return emailCondition;
    }

    public boolean isShowPresence() {
        return showPresence;
    }

    public boolean isDefaultPrivacy() {
        return defaultPrivacy;
    }

    public boolean isChatPrivacy() {
        return chatPrivacy;
    }

    public boolean isInvisibleMode() {
        return invisibleMode;
    }

    public boolean isNotifyMsgStatus() {
        return notifyMsgStatus;
    }

    public boolean isAppLock() {
        return appLock;
    }

    public boolean isBackupMessage() {
        return backupMessage;
    }

    public boolean isMfaActive() {
        return mfaActive;
    }

    public String getTel() {
        return tel;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Returns tel1 exactly as stored by setTel1, with no parsing or formatting.
     */
    public String getBirthday() {
        return tel1;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getBackgroundImage() {
        return backgroundImg;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Returns the userUpdateTimestamp string as given to setUserUpdateTimestamp, unparsed.
     */
    public String getUpdateTime() {
        return userUpdateTimestamp;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isAgreeTerms() {
        return agreeTerms;
    }

    public boolean isAgreePersonalInfo() {
        return agreePersonalInfo;
    }

    public boolean isAgreeLocation() {
        return agreeLocation;
    }

    public boolean isAgreeAge() {
        return agreeAge;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public boolean isEmailFlag() {
        return emailFlag;
    }

    public boolean isChatFlag() {
        return chatFlag;
    }

    public boolean isFeedFlag() {
        return feedFlag;
    }

    public boolean isMarketingFlag() {
        return marketingFlag;
    }

    public boolean isEventFlag() {
        return eventFlag;
    }

    public boolean isAgreeOlder() {
        return agreeOlder;
    }

    public boolean isWebUser() {
        return webUser;
    }

    public boolean isOptionFlag() {
        return optionFlag;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    /**
     * Returns userState.
     */
    public String getCompany() {
        return userState;
    }

    public int getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getPhotoUrl() {
        return profileImg;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public String getToken() {
        return token;
    }

    public boolean isEmailAgree() {
        return emailAgree;
    }

    public boolean isPhonePublic() {
        return phonePublic;
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    public boolean isAddressVisible() {
        return addressVisible;
    }

    public boolean isJobVisible() {
        return jobVisible;
    }

    public boolean isCompanyVisible() {
        return companyVisible;
    }

    public boolean isSocialPublic() {
        return socialPublic;
    }

    public boolean isBirthdayVisible() {
        return birthdayVisible;
    }

    public boolean isPhotoPublic() {
        return photoPublic;
    }

    public boolean isMarketingAgree() {
        return marketingAgree;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public boolean isPrivate() {
        return privateValue;
    }

    public boolean isAllowMessage() {
        return allowMessage;
    }

    public String getBio() {
        return bio;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMemo() {
        return memo;
    }

    public long getJoinedAt() {
        return joinedAt;
    }

    /**
     * Returns followCount as written by setFollowCount, kept as a long without narrowing.
     */
    public long getFollowerCount() {
        return followCount;
    }

    public boolean isProfilePublic() {
        return profileOpen;
    }

    /**
     * Reads friendListOpen as set by setFriendListOpen.
     */
    public boolean isFollowingPublic() {
        return friendListOpen;
    }

    /**
     * The narrowing cast keeps only the low 32 bits of friendCount. Values up to 2147483647 come
     * back unchanged, while 3000000000 comes back as -1294967296.
     */
    public int getFollowingCount() {
        return (int) friendCount;
    }

    /**
     * Reads groupMemberOpen, the same flag isGroupPublic returns.
     */
    public boolean isMemberPublic() {
        return groupMemberOpen;
    }

    /**
     * Applies the same narrowing cast as getFollowingCount to totalPrintCount. The next three
     * getters do the same for todayPrintCount, totalViewCount and todayViewCount.
     */
    public int getFootPrintTotalCount() {
        return (int) totalPrintCount;
    }

    public int getFootPrintTodayCount() {
        return (int) todayPrintCount;
    }

    public int getVisitTotalCount() {
        return (int) totalViewCount;
    }

    public int getVisitTodayCount() {
        return (int) todayViewCount;
    }

    public boolean isProfileSet() {
        return profileOpen;
    }

    public String getProfileDomain() {
        return domain;
    }

    public String getProfilePath() {
        return profileImg;
    }

    public String getUniqueKey() {
        return userIdx;
    }

    public boolean isPublicProfile() {
        return profileOpen;
    }

    public String getImageUrl() {
        return domain;
    }

    public boolean isGroupPublic() {
        return groupMemberOpen;
    }

    /**
     * Returns memberCount, which is a String, so unlike the other counts it passes through without
     * any conversion.
     */
    public String getGroupCount() {
        return memberCount;
    }

    public String getPublicKey() {
        return friendIdx;
    }

    /**
     * Returns userId, the same value as getUserId.
     */
    public String getAccount() {
        return userId;
    }

    public String getProfileUrlPrefix() {
        return domain;
    }

    public String getProfileFileName() {
        return profileImg;
    }

    public boolean isJoinDateVisible() {
        return joinDateVisible;
    }

    /**
     * Reads following, shared with isFollowing.
     */
    public boolean isRecommended() {
        return following;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Returns the int id field. It is separate from itemType, which holds the
     * Constants.FriendViewType.
     */
    public int getViewType() {
        return id;
    }

    /**
     * Same as setFavorite.
     */
    public void markFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
