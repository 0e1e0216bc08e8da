/*
 * Mutable bean holding paging and filter values for a feed query: tag and category strings plus
 * page, last index and limit integers. Fields start at Java defaults (null or 0) until their
 * setters run, and no setter checks ranges, so negative or zero limits pass through unchanged.
 */
package norraren.app.futurepia.messenger.feed.info;

public class FeedParams {
    private String tag;
    private int page;
    private int lastIdx;
    private int limit;
    private String category;

    public String getTag() {
        return tag;
    }

    public int getLastIdx() {
        return lastIdx;
    }

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }

    public String getCategory() {
        return category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLastIdx(int lastIdx) {
        this.lastIdx = lastIdx;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
