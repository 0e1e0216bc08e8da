package norraren.app.futurepia.messenger.cache.model;

/**
 * Hashtag room request: the user id (or session key) goes out as key, the hashtag as search,
 * the count or size as limit.
 */
public class PageLinks {
    private String userId;
    private String hashTag;
    private String limit;
    private String page;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setSessionKey(String value) {
        this.userId = value;
    }

    public void setHashTags(String value) {
        this.hashTag = value;
    }

    public void setCount(String value) {
        this.limit = value;
    }

    public void setSize(String value) {
        this.limit = value;
    }

    public String getKey() {
        return userId;
    }

    public String getSearch() {
        return hashTag;
    }
}
