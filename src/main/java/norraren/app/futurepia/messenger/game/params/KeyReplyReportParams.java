/*
 * Holds a key and a reply index for one request. setUserId writes the same key field.
 */
package norraren.app.futurepia.messenger.game.params;

public class KeyReplyReportParams {

    private String key;
    private String replyIdx;

    public String getKey() {
        return key;
    }
    public String getReplyIdx() {
        return replyIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setReplyIdx(String replyIdx) {
        this.replyIdx = replyIdx;
    }

    public void setUserId(String value) {
        this.key = value;
    }

    /**
     * The game code is stored in replyIdx. setGameCode overwrites any reply index, and getGameCode
     * returns whichever of the two was set last.
     */
    public void setGameCode(String value) {
        this.replyIdx = value;
    }

    public String getGameCode() {
        return replyIdx;
    }
}
