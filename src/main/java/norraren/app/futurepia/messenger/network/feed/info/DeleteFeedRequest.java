package norraren.app.futurepia.messenger.network.feed.info;

/**
 * Deletes a feed; the password is the stored password crypto.
 */
public class DeleteFeedRequest {
    private int feedIdx;
    private String key, password;

    public int getFeedIdx() { return feedIdx; }
    public String getKey() { return key; }
    public String getPassword() { return password; }

    public void setAuthToken(String v) { key = v; }
    public void setFeedIdx(int v) { feedIdx = v; }
    public void setPwCrypto(String v) { password = v; }
}
