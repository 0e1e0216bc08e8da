package norraren.app.futurepia.messenger.cache.model;

public class PageMeta {
    private int page;
    private int count;
    private String keyword;
    private String key;
    private String search;
    private int limit;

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

    public String getKey() {
        return key;
    }

    public String getSearch() {
        return search;
    }

    public int getLimit() {
        return limit;
    }
}
