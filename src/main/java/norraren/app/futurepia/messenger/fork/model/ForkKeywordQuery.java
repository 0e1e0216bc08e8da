/*
 * Holds page, keyword, limit and search, each written by its own setter and also under a second
 * name: setUserName writes keyword, setType writes limit and setPwCrypto writes search. The extra
 * getters read the same fields: getKey reads keyword, getForkIdx page, getReplyIdx limit and
 * getPassword search.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkKeywordQuery {

    private int page;
    private String keyword;
    private int limit;
    private String search;

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimit() {
        return limit;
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

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setUserName(String value) {
        this.keyword = value;
    }

    /**
     * Writes the same field as setLimit, so setType(3) followed by getReplyIdx() returns 3, and a
     * later setLimit call overwrites it.
     */
    public void setType(int value) {
        this.limit = value;
    }

    public void setPwCrypto(String value) {
        this.search = value;
    }

    public String getKey() {
        return keyword;
    }

    public int getForkIdx() {
        return page;
    }

    public int getReplyIdx() {
        return limit;
    }

    public String getPassword() {
        return search;
    }
}
