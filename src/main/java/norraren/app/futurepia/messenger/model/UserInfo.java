package norraren.app.futurepia.messenger.model;

import norraren.app.futurepia.messenger.common.Constants;

public class UserInfo {
    private boolean following;
    private String friendIdx;
    private String userName;
    private String nickname;
    private String email;
    private String seqText;
    private String displayName;
    private boolean favorite;
    private boolean checked;
    private int followState;
    private int followingState;
    private int blockState;
    private int relation;
    private int blocked;
    private int rank;
    private String seq;
    private Constants.FriendViewType itemType;
    private boolean expanded;
    private int friendState;
    private int favoriteState;
    private int userIdx;
    private String address;
    private int age;
    private int gender;
    private String phone;
    private int idx;
    private String name;
    private boolean friend;
    private String userId;
    private String imageUrl;
    private String profileImage;
    private String statusMessage;
    private String backgroundImage;
    private boolean profilePublic;
    private boolean followingPublic;
    private int followingCount;
    private int followerCount;
    private boolean groupPublic;
    private int groupCount;
    private int footPrintTotalCount;
    private int footPrintTodayCount;
    private int visitTotalCount;
    private int visitTodayCount;

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getFriendIdx() {
        return friendIdx;
    }

    public void setFriendIdx(String friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSeqText(String seqText) {
        this.seqText = seqText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setFollowingState(int followingState) {
        this.followingState = followingState;
    }

    public void setBlockState(int blockState) {
        this.blockState = blockState;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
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

    public void setFriendState(int friendState) {
        this.friendState = friendState;
    }

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public boolean isProfilePublic() {
        return profilePublic;
    }

    public boolean isFollowingPublic() {
        return followingPublic;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public boolean isGroupPublic() {
        return groupPublic;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getFootPrintTotalCount() {
        return footPrintTotalCount;
    }

    public int getFootPrintTodayCount() {
        return footPrintTodayCount;
    }

    public int getVisitTotalCount() {
        return visitTotalCount;
    }

    public int getVisitTodayCount() {
        return visitTodayCount;
    }
}
