/*
 * Holds a friend's state, index, language type, image URLs, user id, status message, nickname and
 * background image. Only friendIdx and nickname have getters; the other fields are set but not
 * read back within this class.
 */
package norraren.app.futurepia.messenger.model.entity;

public class FriendRecord {
    /**
     * The three Integer fields are boxed, so each may be null; getFriendIdx returns null until
     * setFriendIdx supplies a value, and unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer friendState;
    private Integer friendIdx;
    private Integer languageType;
    private String imageUrl;
    private String profileImage;
    private String userId;
    private String statusMessage;
    private String nickname;
    private String backgroundImage;

    public void setFriendState(Integer friendState) {
        this.friendState = friendState;
    }

    public Integer getFriendIdx() {
        return friendIdx;
    }

    public void setFriendIdx(Integer friendIdx) {
        this.friendIdx = friendIdx;
    }

    public void setLanguageType(Integer languageType) {
        this.languageType = languageType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
