package norraren.app.futurepia.messenger.cache.model;

public class PageTags {
    private String limit;
    private String hashTags;
    private String userId;
    private int page;
    private Integer offset;
    private String search;
    private String key;
    private int lastIdx;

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

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getSearch() {
        return search;
    }

    public String getKey() {
        return key;
    }

    public int getLastIdx() {
        return lastIdx;
    }
}
