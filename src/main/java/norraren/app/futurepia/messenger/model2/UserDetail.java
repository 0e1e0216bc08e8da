/*
 * Serializable bag of a user's account, profile, privacy, consent and notification settings,
 * nearly all kept as strings and moved with standard Java serialization. Many accessors are
 * aliases: differently named getters and setters read or write one shared field, so writing
 * through one name changes what every alias returns. The shared fields are nickname, userId,
 * address, domain, profileImg, joinedAt and the seven notification strings. Many other fields have
 * only setters here, yet they are still part of the serialized form.
 */
package norraren.app.futurepia.messenger.model2;

import java.io.Serializable;

public class UserDetail implements Serializable {
    /**
     * Read back by getUserId, getAccount and getAccountName alike.
     */
    private String userId;
    private String email;
    private String phone;
    /**
     * Shared by getNickname, getDisplayName and getUserName; setNickname is the only writer.
     */
    private String nickname;
    private String company;
    private String auth;
    /**
     * Written by setDomain and setPhotoDomain, and returned by getDomain, getImageBaseUrl,
     * getPhotoBaseUrl, getImageUrl and getProfileImgUrl; whichever setter ran last wins.
     */
    private String domain;
    /**
     * Written only by setAddress and returned by getAddress, getInviteCode and getName.
     */
    private String address;
    private String birthday;
    private String gender;
    private String job;
    /**
     * Counts such as this one, followerCount and memberCount are held as strings, so nothing here
     * checks that they are numeric; callers must parse them and handle null.
     */
    private String friendCount;
    private String followerCount;
    private String memberCount;
    /**
     * One slot behind the photo URL, profile image, image name, photo file index and profile URL
     * accessors, written by five setters; setting a file index through setPhotoFileIdx replaces a
     * URL set earlier through setPhotoUrl, and the reverse.
     */
    private String profileImg;
    private String backgroundImg;
    private String title;
    /**
     * Primitive long, so it reads 0 until setJoinedAt or setUserRegTimestamp stores a value; both
     * setters write this same field.
     */
    private long joinedAt;
    private String emailSearch;
    private String idSearch;
    private String friendListOpen;
    private String profileOpen;
    private String groupMemberOpen;
    /**
     * This field and the six notification fields after it each have two accessor pairs, one ending
     * in Notification and one ending in Alarm; replyNotification pairs with the Comment alarm
     * names rather than Reply.
     */
    private String feedNotification;
    private String replyNotification;
    private String chatNotification;
    private String betNotification;
    private String rewardNotification;
    private String addFriendNotification;
    private String totalNotification;
    private String memberNum;
    private String followCount;
    private String countryInfo;
    private String discoverMe;
    private String findFriends;
    private String showOnDiffSuggestion;
    private String emailCondition;
    private String showPresence;
    private String defaultPrivacy;
    private String chatPrivacy;
    private String invisibleMode;
    private String notifyMsgStatus;
    private String appLock;
    private String backupMessage;
    private String mfaActive;
    /**
     * The consent fields from here through over14 and the visibility fields further down accept
     * any string, including null, with no validation, and have no getters here.
     */
    private String agreeTerms;
    private String agreePersonalInfo;
    private String agreeLocation;
    private String agreeAge;
    private String subscribe;
    private String emailFlag;
    private String chatFlag;
    private String feedFlag;
    private String marketingFlag;
    private String eventFlag;
    private String over14;
    private String webUser;
    private String optionFlag;
    private String emailAgree;
    private String phonePublic;
    private String nameVisible;
    private String addressVisible;
    private String jobVisible;
    private String companyVisible;
    private String socialPublic;
    private String birthdayVisible;
    private String photoPublic;
    private String marketingAgree;
    private String alarmOn;
    /**
     * The field cannot be named private, a reserved word; its setter is setPrivate.
     */
    private String privateValue;
    private String allowMessage;
    private String regDate;
    private String userIdx;
    private String userState;
    private String tel3;
    private String tel1;
    private String tel2;
    private String recommendCode;
    private String userAuth;
    private String followingNum;
    private String statusMessage;
    private String tel;
    private String telCountry;
    private String userType;
    private String language;
    /**
     * countryCode and zipCode are ints, so they read 0 until set, and an unset value cannot be
     * told from an explicit zero.
     */
    private int countryCode;
    private String backgroundImage;
    private String region;
    /**
     * Boxed Long, unlike the primitive updatedAt below, so it starts null and setUpdateTime may
     * store null again.
     */
    private Long updateTime;
    private String platform;
    private String referrer;
    private String lastLogin;
    private int zipCode;
    private String country;
    private String city;
    /**
     * Primitive, defaulting to 0 until setUpdatedAt runs.
     */
    private long updatedAt;
    private String extra;
    private String tag;
    private String lastAccess;
    private String token;
    private String bio;
    private String number;
    private String photo;
    private String avatar;
    private String memo;
    private String followerNum;
    private String groupCount;
    /**
     * No method here assigns this field, so a freshly constructed instance returns null from
     * getAccountId.
     */
    private String accountId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getJoinedAt() {
        return joinedAt;
    }

    public void setJoinedAt(long joinedAt) {
        this.joinedAt = joinedAt;
    }

    public String getEmailSearch() {
        return emailSearch;
    }

    public void setEmailSearch(String emailSearch) {
        this.emailSearch = emailSearch;
    }

    public String getIdSearch() {
        return idSearch;
    }

    public void setIdSearch(String idSearch) {
        this.idSearch = idSearch;
    }

    public String getFriendListOpen() {
        return friendListOpen;
    }

    public void setFriendListOpen(String friendListOpen) {
        this.friendListOpen = friendListOpen;
    }

    public String getProfileOpen() {
        return profileOpen;
    }

    public void setProfileOpen(String profileOpen) {
        this.profileOpen = profileOpen;
    }

    public String getGroupMemberOpen() {
        return groupMemberOpen;
    }

    public void setGroupMemberOpen(String groupMemberOpen) {
        this.groupMemberOpen = groupMemberOpen;
    }

    public String getFeedNotification() {
        return feedNotification;
    }

    public void setFeedNotification(String feedNotification) {
        this.feedNotification = feedNotification;
    }

    public String getReplyNotification() {
        return replyNotification;
    }

    public void setReplyNotification(String replyNotification) {
        this.replyNotification = replyNotification;
    }

    public String getChatNotification() {
        return chatNotification;
    }

    public void setChatNotification(String chatNotification) {
        this.chatNotification = chatNotification;
    }

    public String getBetNotification() {
        return betNotification;
    }

    public void setBetNotification(String betNotification) {
        this.betNotification = betNotification;
    }

    public String getRewardNotification() {
        return rewardNotification;
    }

    public void setRewardNotification(String rewardNotification) {
        this.rewardNotification = rewardNotification;
    }

    public String getAddFriendNotification() {
        return addFriendNotification;
    }

    public void setAddFriendNotification(String addFriendNotification) {
        this.addFriendNotification = addFriendNotification;
    }

    public String getTotalNotification() {
        return totalNotification;
    }

    public void setTotalNotification(String totalNotification) {
        this.totalNotification = totalNotification;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public String getFollowCount() {
        return followCount;
    }

    public void setFollowCount(String followCount) {
        this.followCount = followCount;
    }

    /**
     * Alias of getAddFriendNotification: same field, so a value written through either setter is
     * visible through both getters.
     */
    public String getAddFriendAlarm() {
        return addFriendNotification;
    }

    /**
     * Overwrites addFriendNotification; a later setAddFriendNotification call replaces this value.
     */
    public void setAddFriendAlarm(String addFriendAlarm) {
        this.addFriendNotification = addFriendAlarm;
    }

    public String getBetAlarm() {
        return betNotification;
    }

    public void setBetAlarm(String betAlarm) {
        this.betNotification = betAlarm;
    }

    public String getChatAlarm() {
        return chatNotification;
    }

    public void setChatAlarm(String chatAlarm) {
        this.chatNotification = chatAlarm;
    }

    public String getFeedAlarm() {
        return feedNotification;
    }

    public void setFeedAlarm(String feedAlarm) {
        this.feedNotification = feedAlarm;
    }

    /**
     * Reads replyNotification, the field behind getReplyNotification; comment and reply settings
     * are one value here.
     */
    public String getCommentAlarm() {
        return replyNotification;
    }

    /**
     * Writes replyNotification, so it replaces anything set through setReplyNotification.
     */
    public void setCommentAlarm(String commentAlarm) {
        this.replyNotification = commentAlarm;
    }

    public String getRewardAlarm() {
        return rewardNotification;
    }

    public void setRewardAlarm(String rewardAlarm) {
        this.rewardNotification = rewardAlarm;
    }

    /**
     * Same field as getTotalNotification.
     */
    public String getTotalAlarm() {
        return totalNotification;
    }

    public void setTotalAlarm(String totalAlarm) {
        this.totalNotification = totalAlarm;
    }

    public void setCountryInfo(String countryInfo) {
        this.countryInfo = countryInfo;
    }

    public void setDiscoverMe(String discoverMe) {
        this.discoverMe = discoverMe;
    }

    public void setFindFriends(String findFriends) {
        this.findFriends = findFriends;
    }

    public void setShowOnDiffSuggestion(String showOnDiffSuggestion) {
        this.showOnDiffSuggestion = showOnDiffSuggestion;
    }

    public void setEmailCondition(String emailCondition) {
        this.emailCondition = emailCondition;
    }

    public void setShowPresence(String showPresence) {
        this.showPresence = showPresence;
    }

    public void setDefaultPrivacy(String defaultPrivacy) {
        this.defaultPrivacy = defaultPrivacy;
    }

    public void setChatPrivacy(String chatPrivacy) {
        this.chatPrivacy = chatPrivacy;
    }

    public void setInvisibleMode(String invisibleMode) {
        this.invisibleMode = invisibleMode;
    }

    public void setNotifyMsgStatus(String notifyMsgStatus) {
        this.notifyMsgStatus = notifyMsgStatus;
    }

    public void setAppLock(String appLock) {
        this.appLock = appLock;
    }

    public void setBackupMessage(String backupMessage) {
        this.backupMessage = backupMessage;
    }

    public void setMfaActive(String mfaActive) {
        this.mfaActive = mfaActive;
    }

    public void setAgreeTerms(String agreeTerms) {
        this.agreeTerms = agreeTerms;
    }

    public void setAgreePersonalInfo(String agreePersonalInfo) {
        this.agreePersonalInfo = agreePersonalInfo;
    }

    public void setAgreeLocation(String agreeLocation) {
        this.agreeLocation = agreeLocation;
    }

    public void setAgreeAge(String agreeAge) {
        this.agreeAge = agreeAge;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public void setEmailFlag(String emailFlag) {
        this.emailFlag = emailFlag;
    }

    public void setChatFlag(String chatFlag) {
        this.chatFlag = chatFlag;
    }

    public void setFeedFlag(String feedFlag) {
        this.feedFlag = feedFlag;
    }

    public void setMarketingFlag(String marketingFlag) {
        this.marketingFlag = marketingFlag;
    }

    public void setEventFlag(String eventFlag) {
        this.eventFlag = eventFlag;
    }

    public void setOver14(String over14) {
        this.over14 = over14;
    }

    public void setWebUser(String webUser) {
        this.webUser = webUser;
    }

    public void setOptionFlag(String optionFlag) {
        this.optionFlag = optionFlag;
    }

    /**
     * Reads profileImg, so it returns whatever the last of setProfileImg, setPhotoUrl,
     * setProfileImage, setProfileImgName or setPhotoFileIdx stored.
     */
    public String getPhotoUrl() {
        return profileImg;
    }

    public void setPhotoUrl(String photoUrl) {
        this.profileImg = photoUrl;
    }

    /**
     * Writes domain, replacing any value from setDomain; the image base URL getters then return
     * this value.
     */
    public void setPhotoDomain(String photoDomain) {
        this.domain = photoDomain;
    }

    public void setEmailAgree(String emailAgree) {
        this.emailAgree = emailAgree;
    }

    public void setPhonePublic(String phonePublic) {
        this.phonePublic = phonePublic;
    }

    public void setNameVisible(String nameVisible) {
        this.nameVisible = nameVisible;
    }

    public void setAddressVisible(String addressVisible) {
        this.addressVisible = addressVisible;
    }

    public void setJobVisible(String jobVisible) {
        this.jobVisible = jobVisible;
    }

    public void setCompanyVisible(String companyVisible) {
        this.companyVisible = companyVisible;
    }

    public void setSocialPublic(String socialPublic) {
        this.socialPublic = socialPublic;
    }

    public void setBirthdayVisible(String birthdayVisible) {
        this.birthdayVisible = birthdayVisible;
    }

    public void setPhotoPublic(String photoPublic) {
        this.photoPublic = photoPublic;
    }

    public void setMarketingAgree(String marketingAgree) {
        this.marketingAgree = marketingAgree;
    }

    public void setAlarmOn(String alarmOn) {
        this.alarmOn = alarmOn;
    }

    public void setPrivate(String privateValue) {
        this.privateValue = privateValue;
    }

    public void setAllowMessage(String allowMessage) {
        this.allowMessage = allowMessage;
    }

    /**
     * Stores into joinedAt; getJoinedAt returns it, and no separate registration timestamp field
     * exists.
     */
    public void setUserRegTimestamp(long userRegTimestamp) {
        this.joinedAt = userRegTimestamp;
    }

    /**
     * Kept as a string apart from the numeric joinedAt; setting one does not update the other.
     */
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUserIdx() {
        return userIdx;
    }

    /**
     * userIdx is a string independent of userId; getAccount reads userId, not this.
     */
    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public void setTel3(String tel3) {
        this.tel3 = tel3;
    }

    /**
     * tel1, tel2 and tel3 are independent of tel and phone; nothing here joins the parts into a
     * full number or keeps them in step.
     */
    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public void setUserAuth(String userAuth) {
        this.userAuth = userAuth;
    }

    public String getFollowingNum() {
        return followingNum;
    }

    public void setFollowingNum(String followingNum) {
        this.followingNum = followingNum;
    }

    /**
     * Third read alias of profileImg, alongside getProfileImg and getPhotoUrl.
     */
    public String getProfileImage() {
        return profileImg;
    }

    public void setProfileImage(String profileImage) {
        this.profileImg = profileImage;
    }

    public String getProfileImgName() {
        return profileImg;
    }

    public void setProfileImgName(String profileImgName) {
        this.profileImg = profileImgName;
    }

    /**
     * Returns the same string as getProfileUrl; a file index and a URL share one field, so the
     * caller must know which kind was last stored.
     */
    public String getPhotoFileIdx() {
        return profileImg;
    }

    /**
     * Overwrites profileImg, discarding any URL or file name stored earlier through the other
     * profile image setters.
     */
    public void setPhotoFileIdx(String photoFileIdx) {
        this.profileImg = photoFileIdx;
    }

    /**
     * The value set here is never read back by any getter in this class but is still serialized.
     */
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTelCountry(String telCountry) {
        this.telCountry = telCountry;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Writes backgroundImage, a different field from backgroundImg behind getBackgroundImg and
     * setBackgroundImg.
     */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Accepts null, which returns the field to its initial state.
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * lastLogin and lastAccess are strings, unlike joinedAt and updatedAt, so comparing or
     * subtracting them needs parsing first.
     */
    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * avatar and photo are their own fields, not the profileImg slot read by the photo URL
     * getters.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFollowerNum() {
        return followerNum;
    }

    /**
     * followerNum is separate from followerCount, and followingNum from followCount; setting one
     * leaves the other unchanged.
     */
    public void setFollowerNum(String followerNum) {
        this.followerNum = followerNum;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * Returns domain, identical to getDomain, getPhotoBaseUrl, getImageUrl and getProfileImgUrl.
     */
    public String getImageBaseUrl() {
        return domain;
    }

    /**
     * Returns profileImg, whereas getProfileImgUrl further down returns domain; the two names are
     * not interchangeable.
     */
    public String getProfileUrl() {
        return profileImg;
    }

    /**
     * Returns accountId, which no setter in this class writes.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getPhotoBaseUrl() {
        return domain;
    }

    /**
     * Returns address, so it matches getAddress and getName; there is no separate invite code
     * field.
     */
    public String getInviteCode() {
        return address;
    }

    /**
     * Same value as getNickname and getUserName.
     */
    public String getDisplayName() {
        return nickname;
    }

    /**
     * Returns address rather than nickname; getDisplayName or getUserName give the nickname.
     */
    public String getName() {
        return address;
    }

    public String getUserName() {
        return nickname;
    }

    public String getImageUrl() {
        return domain;
    }

    /**
     * Returns userId, as do getUserId and getAccountName; accountId is a different field returned
     * only by getAccountId.
     */
    public String getAccount() {
        return userId;
    }

    public String getAccountName() {
        return userId;
    }

    /**
     * Returns domain, not profileImg, matching the other base URL getters.
     */
    public String getProfileImgUrl() {
        return domain;
    }
}
