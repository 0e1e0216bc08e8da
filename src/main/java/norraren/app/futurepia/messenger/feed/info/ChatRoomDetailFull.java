/*
 * Mutable holder of an owner, a status, a level, a title and a subtitle, each read and written
 * only through its matching getter and setter. The fields are independent of each other; level is
 * a plain int that defaults to 0, and the strings default to null.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomDetailFull {
    private String owner;
    private String status;
    private int level;
    private String title;
    private String subtitle;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
