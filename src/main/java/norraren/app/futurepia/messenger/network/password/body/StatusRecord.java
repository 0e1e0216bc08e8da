package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds a status label and code together with the paging numbers offset, count, limit and total.
 */
public class StatusRecord {
    private String label;
    /**
     * All five ints start at 0 and are stored as given; no setter checks that offset plus count
     * stays within total.
     */
    private int code, offset, count, limit, total;

    public int getCode() { return code; }
    public String getLabel() { return label; }
    public int getCount() { return count; }
    public int getOffset() { return offset; }
    public int getLimit() { return limit; }
    public int getTotal() { return total; }

    public void setCode(int v) { code = v; }
    public void setLabel(String v) { label = v; }
    public void setCount(int v) { count = v; }
    public void setOffset(int v) { offset = v; }
    public void setLimit(int v) { limit = v; }
    public void setTotal(int v) { total = v; }
}
