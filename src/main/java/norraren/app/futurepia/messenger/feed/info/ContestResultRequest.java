package norraren.app.futurepia.messenger.feed.info;

public class ContestResultRequest {
    private String key;
    private int turn;

    public String getKey() {
        return key;
    }

    public int getTurn() {
        return turn;
    }
}
