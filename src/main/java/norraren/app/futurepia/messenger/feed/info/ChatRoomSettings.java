/*
 * Mutable holder of a name, an owner, an int level, an image URL, a subtitle, a hashtag and a
 * notice, each with its own getter and setter. Unlike ChatRoomDetailList and ChatRoomFullInfo in
 * this package, every getter here returns the field of its own name, so getHashtag returns what
 * setHashtag stored and getNotice what setNotice stored. Unset strings read as null and level as
 * 0.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomSettings {
    private String name;
    private String owner;
    private int level;
    private String imageUrl;
    private String subtitle;
    private String hashtag;
    private String notice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
