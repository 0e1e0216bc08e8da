package norraren.app.futurepia.messenger.fork.model;

/**
 * Holds separate paging for the main list (page, limit, lastIdx) and for users (userPage,
 * userLimit). Each value is set on its own, and unset ints read 0.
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
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLastIdx() {
        return lastIdx;
    }

    public int getLimit() {
        return limit;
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
        return lastIdx;
    }

    public int getReplyOrder() {
        return userPage;
    }

    public String getSelection() {
        return search;
    }
}
