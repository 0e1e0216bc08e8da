/*
 * Mutable holder for a named page's count, page index and total, each with an unchecked getter and
 * setter; no setter relates the fields to each other, so an index past total is stored as given.
 */
package norraren.app.futurepia.messenger.game.data;

public class PageInfo {
    private String name;

    private int count;

    private int pageIndex;

    private int total;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotal() {
        return total;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
