package norraren.app.futurepia.messenger.game.params;

/**
 * Key, event index and page for an event reply query; page defaults to 0 when never set.
 */
public class EventReplyParams {

    private String key;
    private String eventIdx;
    private int page;

    public String getKey() {
        return key;
    }

    public String getEventIdx() {
        return eventIdx;
    }

    public int getPage() {
        return page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEventIdx(String eventIdx) {
        this.eventIdx = eventIdx;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
