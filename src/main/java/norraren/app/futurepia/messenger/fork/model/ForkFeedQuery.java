/*
 * Holds a page number, a keyword and a limit, each reachable under two sets of names: setUserName
 * and getKey use the keyword field, setReplyPage and getForkIdx use page, and setTapPage and
 * getReplyFamily use limit. Unset ints read 0 and an unset keyword reads null.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkFeedQuery {
    private int page;
    private String keyword;
    private int limit;

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimit() {
        return limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUserName(String value) {
        this.keyword = value;
    }

    public void setReplyPage(int value) {
        this.page = value;
    }

    public void setTapPage(int value) {
        this.limit = value;
    }

    public String getKey() {
        return keyword;
    }

    public int getForkIdx() {
        return page;
    }

    public int getReplyFamily() {
        return limit;
    }
}
