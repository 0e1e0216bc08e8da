/*
 * Mutable request values with no validation. limit and page are strings, and offset is a boxed
 * Integer, so it stays null rather than 0 until setOffset runs.
 */
package norraren.app.futurepia.messenger.cache.model;

/**
 * Hashtag search request: the user id goes out as key, the hashtags as search, the offset as
 * last_idx.
 */
public class PageTags {
    private String limit;
    private String hashTags;
    private String userId;
    private String page;
    private Integer offset;

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getKey() {
        return userId;
    }

    public String getSearch() {
        return hashTags;
    }

    /**
     * May return null, and unboxing that into an int throws a NullPointerException.
     */
    public Integer getLastIdx() {
        return offset;
    }
}
