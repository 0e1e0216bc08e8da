/*
 * Holds a key, an event index and a page number for one request. The alias methods read and write
 * these same three fields, so the last value written under any name is the one kept.
 */
package norraren.app.futurepia.messenger.game.params;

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

    public void setUserId(String value) {
        this.key = value;
    }

    /**
     * The game code is stored in eventIdx and the turn in page. getGameCode therefore returns any
     * event index set earlier, and getTurn returns any page set earlier.
     */
    public void setGameCode(String value) {
        this.eventIdx = value;
    }

    public String getGameCode() {
        return eventIdx;
    }

    public void setTurn(int value) {
        this.page = value;
    }

    public int getTurn() {
        return page;
    }
}
