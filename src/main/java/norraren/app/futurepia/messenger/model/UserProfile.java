/*
 * Write-only holder of a nickname and an avatar URL; it declares setters but no getters.
 */
package norraren.app.futurepia.messenger.model;

public class UserProfile {
    private String nickname;
    private String avatarUrl;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
