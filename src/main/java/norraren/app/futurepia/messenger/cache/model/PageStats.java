/*
 * Mutable paging values with no checks. page, limit and lastIdx default to 0, and keyword and key
 * default to null until they are set.
 */
package norraren.app.futurepia.messenger.cache.model;

/**
 * Search paging values; the keyword is sent as search.
 */
public class PageStats {
    private int page;
    private int limit;
    private int lastIdx;
    private String keyword;
    private String key;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLastIdx() {
        return lastIdx;
    }

    public void setLastIdx(int lastIdx) {
        this.lastIdx = lastIdx;
    }

    /**
     * There is no getKeyword; this value can only be read back through getSearch.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the value stored by setKeyword.
     */
    public String getSearch() {
        return keyword;
    }
}
