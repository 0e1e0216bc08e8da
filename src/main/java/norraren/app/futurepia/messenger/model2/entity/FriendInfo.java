/*
 * Holds one friend record as a mutable bean whose fields are filled through setters. Only four
 * fields have getters here: seq, friendIdx, phone and countryCode. The primitive int fields
 * default to zero. The boxed Integer fields (points, friendState, friendIdx, language) start as
 * null and stay null if a caller passes null.
 */
package norraren.app.futurepia.messenger.model2.entity;

public class FriendInfo {
    private int age;
    private int gender;
    private int rank;
    private int seq;
    /**
     * Declared as Integer rather than int, so null is a possible value distinct from zero.
     */
    private Integer points;
    private Integer friendState;
    private Integer friendIdx;
    private Integer language;
    private String nickname;
    private String email;
    private String address;
    private String phone;
    private String profileImgUrl;
    private String profileImgName;
    private int id;
    private int profileStatus;
    private String profileBackground;
    private int countryCode;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setFriendState(Integer friendState) {
        this.friendState = friendState;
    }

    /**
     * Returns the boxed value. Assigning a null result to an int throws a NullPointerException
     * during unboxing.
     */
    public Integer getFriendIdx() {
        return friendIdx;
    }

    public void setFriendIdx(Integer friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setProfileImgName(String profileImgName) {
        this.profileImgName = profileImgName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfileStatus(int profileStatus) {
        this.profileStatus = profileStatus;
    }

    public void setProfileBackground(String profileBackground) {
        this.profileBackground = profileBackground;
    }

    /**
     * The class declares no setter for countryCode, so an instance built with new reports 0 here.
     */
    public int getCountryCode() {
        return countryCode;
    }
}
