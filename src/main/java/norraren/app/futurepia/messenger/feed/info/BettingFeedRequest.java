package norraren.app.futurepia.messenger.feed.info;

public class BettingFeedRequest {
    private int feedIdx;
    private int amount;
    private String password;
    private String key;

    public BettingFeedRequest(String key, int amount, int feedIdx, String password) {
        this.key = key;
        this.amount = amount;
        this.feedIdx = feedIdx;
        this.password = password;
    }

    public int getFeedIdx() {
        return feedIdx;
    }

    public int getAmount() {
        return amount;
    }

    public String getPassword() {
        return password;
    }

    public String getKey() {
        return key;
    }
}
