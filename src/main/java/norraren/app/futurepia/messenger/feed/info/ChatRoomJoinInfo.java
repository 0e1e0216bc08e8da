/*
 * Mutable holder of a name, an image URL, a count, a limit and a level. No method compares count
 * with limit, so a count above the limit is stored as given; ChatRoomSummary holds the same values
 * without the level.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomJoinInfo {
    private String name;
    private String imageUrl;
    private int count;
    private int limit;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
