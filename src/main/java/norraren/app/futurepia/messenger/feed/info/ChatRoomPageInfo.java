/*
 * Mutable paging state holding page, size, total, offset and a token string. No number here is
 * derived from another; for instance offset is not computed from page and size, so callers must
 * set each one consistently themselves.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomPageInfo {
    private int page;
    private int size;
    private int total;
    private String token;
    private int offset;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
