/*
 * Holds the session key, the page and the limit, all as strings passed through unparsed.
 */
package norraren.app.futurepia.messenger.network.password.body;

/**
 * One page of notices.
 */
public class NoticeListRequest {
    private String key, page, limit;

    public String getKey() { return key; }
    public String getPage() { return page; }
    public String getLimit() { return limit; }

    public void setSessionKey(String v) { key = v; }
    public void setPage(String v) { page = v; }
    /**
     * setCount writes limit, the page size that getLimit returns.
     */
    public void setCount(String v) { limit = v; }
}
