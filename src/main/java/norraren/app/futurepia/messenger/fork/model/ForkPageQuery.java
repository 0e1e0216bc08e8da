/*
 * Holds name, key, limit, page and total with plain accessors. getLastIdx returns total and
 * getProc returns name, so setTotal(40) makes getLastIdx() return 40. No setters exist under the
 * extra names, so those two values change only through setTotal and setName.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkPageQuery {

    private String name;
    private String key;
    private int limit;
    private int page;
    private int total;

    public String getKey() {
        return key;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public int getLimit() {
        return limit;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLastIdx() {
        return total;
    }

    public String getProc() {
        return name;
    }
}
