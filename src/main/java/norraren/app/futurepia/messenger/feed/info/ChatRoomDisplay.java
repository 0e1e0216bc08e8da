/*
 * Mutable holder of seven independent values: an int user id, a count, a rank, a name, a
 * description, an image URL and a link URL, each behind a plain getter and setter. Nothing links
 * rank to count, so callers must order entries by either one themselves; ints default to 0 and
 * strings to null.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomDisplay {
    /**
     * Kept as an int here, while ChatRoomReadState in this package stores its user id as a String.
     */
    private int userId;
    private int count;
    private String imageUrl;
    private String description;
    private String url;
    private int rank;
    private String name;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
