/*
 * Holds a title, key, page, limit and last index with plain accessors. getBetResult is one more
 * reader of title, so it returns whatever setTitle last stored, or null before that. Int fields
 * read 0 until set.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkListQuery {

    private String title;
    private String key;
    private int page;
    private int limit;
    private int lastIdx;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    public int getLastIdx() {
        return lastIdx;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLastIdx(int lastIdx) {
        this.lastIdx = lastIdx;
    }

    public String getBetResult() {
        return title;
    }
}
