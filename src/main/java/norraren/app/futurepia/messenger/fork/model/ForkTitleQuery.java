/*
 * Holds title, key and page. setMemo writes title, setUserName writes key and setMemoPage writes
 * page, while getContent and getReplyIdx read title and page back. So setMemoPage(12) makes both
 * getPage and getReplyIdx return 12.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkTitleQuery {

    private String title;
    private String key;
    private int page;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setUserName(String value) {
        this.key = value;
    }

    public void setMemoPage(int value) {
        this.page = value;
    }

    public void setMemo(String value) {
        this.title = value;
    }

    public int getReplyIdx() {
        return page;
    }

    public String getContent() {
        return title;
    }
}
