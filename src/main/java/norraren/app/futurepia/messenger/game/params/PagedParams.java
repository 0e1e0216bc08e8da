package norraren.app.futurepia.messenger.game.params;

/**
 * Paging input of key, last index and page number, which defaults to 0 if unset.
 */
public class PagedParams {

    private String key;
    private String lastIdx;
    private int page;

    public String getKey() {
        return key;
    }

    public String getLastIdx() {
        return lastIdx;
    }

    public int getPage() {
        return page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastIdx(String lastIdx) {
        this.lastIdx = lastIdx;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private String userId;
    private String otpCode;
    private int userIdx;
    private String gameKey;
    private String gameCode;
    private long timestamp;
    private int count;
    private String keyData;
    private String contractAddress;
    private int keyId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameCode() {
        return gameCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public String getKeyData() {
        return keyData;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public int getKeyId() {
        return keyId;
    }
}
