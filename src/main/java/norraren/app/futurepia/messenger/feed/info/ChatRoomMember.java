/*
 * Mutable holder of a member's name, title, int level and int authority. Authority is a bare int
 * with no named constants or range check here, so any value, negatives included, is stored as
 * given.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomMember {
    private String name;
    private int level;
    private String title;
    private int authority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }
}
