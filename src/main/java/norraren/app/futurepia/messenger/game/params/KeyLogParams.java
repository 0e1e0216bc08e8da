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

    private String userId;
    private String gameCode;
    private String gameKey;
    private int otpCode;
    private String keyData;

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
        return gameKey;
    }

    public int getOtpCode() {
        return otpCode;
    }

    public String getKeyData() {
        return keyData;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setKeyData(String keyData) {
        this.keyData = keyData;
    }
}
