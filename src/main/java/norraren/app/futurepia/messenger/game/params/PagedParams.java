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

    /**
     * The game key answer's user_id, otpCode and user_idx. The play screens read them under
     * their own names: user_id as the game code or contract address, otpCode (kept in key) as
     * the game key or key data, user_idx as the count, timestamp or key id.
     */
    private String userId;
    private int userIdx;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOtpCode(String otpCode) {
        this.key = otpCode;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getGameKey() {
        return key;
    }

    public String getGameCode() {
        return userId;
    }

    public long getTimestamp() {
        return userIdx;
    }

    public int getCount() {
        return userIdx;
    }

    public String getKeyData() {
        return key;
    }

    public String getContractAddress() {
        return userId;
    }

    public int getKeyId() {
        return userIdx;
    }
}
