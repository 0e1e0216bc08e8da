/*
 * Holds one nickname string, null until setNickname supplies one.
 */
package norraren.app.futurepia.messenger.feed.info;

public class UserNickname {
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
