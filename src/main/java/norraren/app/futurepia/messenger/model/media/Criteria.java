/*
 * Mutable record of a place or person entry with name, address, phone, memo, an int distance and
 * an enabled flag, plus a profile image url and key. Several accessors are aliases over the same
 * fields, so nickname, user index and follow or friend state share storage with name, distance and
 * enabled.
 */
package norraren.app.futurepia.messenger.model.media;

public class Criteria {
    private String name, address, phone, memo;
    private int distance;
    private boolean enabled;

    public Criteria() {}

    /**
     * Compares the six core fields and ignores the image url and key. This object's four strings
     * must be non-null, since equals is called on them.
     */
    public boolean matches(Criteria o) {
        if(o == null) return false;

        return this.name.equals(o.name) && this.address.equals(o.address) && this.phone.equals(o.phone) &&
                this.memo.equals(o.memo) && this.distance == o.distance && this.enabled == o.enabled;
    }

    public String getName() { return name; }
    public String getPhone() { return phone; }
    public int getDistance() { return distance; }
    public String getMemo() { return memo; }
    public String getAddress() { return address; }
    public boolean isEnabled() { return enabled; }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String profileImageUrl;
    private String profileImageKey;

    public boolean isFollow() {
        return enabled;
    }

    public void setFollow(boolean follow) {
        this.enabled = follow;
    }

    /**
     * Reports distance as text, so after setUserIdx(42) this returns "42".
     */
    public String getUserIdx() {
        return String.valueOf(distance);
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileImageKey() {
        return profileImageKey;
    }

    public void setNickname(String nickname) {
        this.name = nickname;
    }

    public void setUserIdx(int userIdx) {
        this.distance = userIdx;
    }

    public void setFriend(boolean friend) {
        this.enabled = friend;
    }

    public void setProfileImg(String profileImg) {
        this.profileImageUrl = profileImg;
    }

    /**
     * The domain value is kept as the profile image key.
     */
    public void setDomain(String domain) {
        this.profileImageKey = domain;
    }
}
