package norraren.app.futurepia.messenger.cache.model;

public class PageLinks {
    private String userId;
    private String hashTag;
    private String limit;
    private String page;
    private String hashTags;
    private String count;
    private String size;
    private String search;
    private String key;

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

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSearch() {
        return search;
    }

    public String getKey() {
        return key;
    }
}
