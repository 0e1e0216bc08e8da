package norraren.app.futurepia.messenger.fork.model;

/**
 * The reply list query. ForkDetailActivity sets the fork idx through setPage, the page through
 * setLimit, the page size through setLastIdx, the reply family through setUserPage and the reply
 * order through setUserLimit; the request getters read each from there. Unset ints read 0.
 */
public class ForkSearchQuery {

    private String keyword;
    private int page;
    private int lastIdx;
    private int limit;
    private int userPage;
    private int userLimit;
    private String search;

    public int getPage() {
        return limit;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLastIdx() {
        return lastIdx;
    }

    public int getLimit() {
        return lastIdx;
    }

    public int getUserPage() {
        return userPage;
    }

    public int getUserLimit() {
        return userLimit;
    }

    public String getSearch() {
        return search;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLastIdx(int lastIdx) {
        this.lastIdx = lastIdx;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUserPage(int userPage) {
        this.userPage = userPage;
    }

    public void setUserLimit(int userLimit) {
        this.userLimit = userLimit;
    }

    public String getKey() {
        return keyword;
    }

    public int getForkIdx() {
        return page;
    }

    public int getReplyFamily() {
        return userPage;
    }

    public int getReplyOrder() {
        return userLimit;
    }

    public String getSelection() {
        return search;
    }
}
