/*
 * Holds nine String fields, each with a getter and a setter, plus nine extra getters that read the
 * same fields under other names, one per field. getKey reads userId, getSubject reads nickname,
 * getContent reads email, getApplyAmount reads name, getHashtag reads phone, getPassword reads
 * address, getUniqueId reads memo, getForkLinkFirst reads tag and getForkLinkSecond reads url.
 * There are no setters under the extra names, so to change what getContent returns a caller uses
 * setEmail. Every field starts null.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkProfile {

    private String name;
    private String email;
    private String tag;
    private String url;
    private String phone;
    private String userId;
    private String nickname;
    private String memo;
    private String address;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMemo() {
        return memo;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKey() {
        return userId;
    }

    public String getSubject() {
        return nickname;
    }

    public String getContent() {
        return email;
    }

    /**
     * Returns the name field as a String, with no numeric parsing, so the value arrives exactly as
     * setName stored it.
     */
    public String getApplyAmount() {
        return name;
    }

    public String getHashtag() {
        return phone;
    }

    public String getPassword() {
        return address;
    }

    public String getUniqueId() {
        return memo;
    }

    public String getForkLinkFirst() {
        return tag;
    }

    public String getForkLinkSecond() {
        return url;
    }
}
