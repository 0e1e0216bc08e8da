/*
 * Mutable holder of a name, an image URL, a count and a limit, the same values as ChatRoomJoinInfo
 * without its level. Nothing compares count to limit; unset ints read as 0 and strings as null.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomSummary {
    private String name;
    private String imageUrl;
    private int count;
    private int limit;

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
}
