package norraren.app.futurepia.messenger.cache.model;

/**
 * Search request values: the user key goes out as key, the keyword as search, the count as
 * limit.
 */
public class PageMeta {
    private int page;
    private int count;
    private String keyword;
    private String userKey;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getKey() {
        return userKey;
    }

    public String getSearch() {
        return keyword;
    }

    public int getLimit() {
        return count;
    }
}
