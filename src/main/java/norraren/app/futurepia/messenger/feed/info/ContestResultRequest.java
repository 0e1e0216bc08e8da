/*
 * Immutable pair of key and turn strings, both fixed by the constructor and exposed only through
 * getters.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ContestResultRequest {
    private String key;
    private String turn;

    public ContestResultRequest(String key, String turn) {
        this.key = key;
        this.turn = turn;
    }

    public String getKey() {
        return key;
    }

    public String getTurn() {
        return turn;
    }
}
