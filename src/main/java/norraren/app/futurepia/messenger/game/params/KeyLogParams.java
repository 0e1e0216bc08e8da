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

    /**
     * The session key. The game key that the link request sends as otpCode is kept in key,
     * whether the screen sets it as the key, the game key or the key data.
     */
    private String userId;
    private String gameCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getGameKey() {
        return key;
    }

    public String getOtpCode() {
        return key;
    }

    public String getKeyData() {
        return key;
    }

    public void setGameKey(String gameKey) {
        this.key = gameKey;
    }

    public void setKeyData(String keyData) {
        this.key = keyData;
    }
}
