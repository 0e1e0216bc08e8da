/*
 * Holds a title, page, key, search and memo with plain accessors, plus four extra getters over the
 * same fields: getSelection returns search, getBetAmount returns title as a String, getForkIdx
 * returns page and getPassword returns memo. There are no extra setters, so each extra getter
 * changes only through the plain setter of its field.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkListFilter {

    private String title;
    private int page;
    private String key;
    private String search;
    private String memo;

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }

    public String getKey() {
        return key;
    }

    public String getSearch() {
        return search;
    }

    public String getMemo() {
        return memo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSelection() {
        return search;
    }

    public String getBetAmount() {
        return title;
    }

    public int getForkIdx() {
        return page;
    }

    public String getPassword() {
        return memo;
    }
}
