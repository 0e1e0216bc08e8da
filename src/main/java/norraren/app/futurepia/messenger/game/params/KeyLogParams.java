package norraren.app.futurepia.messenger.game.params;

/**
 * Key, log index and type as plain strings; unset fields read back as null.
 */
public class KeyLogParams {

    private String key;
    private String logIdx;
    private String type;

    public String getKey() {
        return key;
    }

    public String getLogIdx() {
        return logIdx;
    }

    public String getType() {
        return type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogIdx(String logIdx) {
        this.logIdx = logIdx;
    }

    public void setType(String type) {
        this.type = type;
    }
}
