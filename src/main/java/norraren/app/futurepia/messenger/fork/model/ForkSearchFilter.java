/*
 * Holds title, page, key, search and limit, with plain accessors plus second names on both sides.
 * setSite writes title, setUserName writes key, setMemo writes search and setTapPage writes limit.
 * getContent reads title, getSelection reads search, getForkIdx reads page and getParentIdx reads
 * limit. Page has no second setter, so getForkIdx changes only through setPage.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkSearchFilter {

    private String title;
    private int page;
    private String key;
    private String search;
    private int limit;

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }

    public String getKey() {
        return key;
    }

    public int getLimit() {
        return limit;
    }

    public String getSearch() {
        return search;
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

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSite(String value) {
        this.title = value;
    }

    public void setUserName(String value) {
        this.key = value;
    }

    public void setMemo(String value) {
        this.search = value;
    }

    /**
     * setTapPage(5) followed by getParentIdx() or getLimit() returns 5; whichever of setTapPage
     * and setLimit runs last decides the value.
     */
    public void setTapPage(int value) {
        this.limit = value;
    }

    public String getContent() {
        return title;
    }

    public String getSelection() {
        return search;
    }

    public int getForkIdx() {
        return page;
    }

    public int getParentIdx() {
        return limit;
    }
}
