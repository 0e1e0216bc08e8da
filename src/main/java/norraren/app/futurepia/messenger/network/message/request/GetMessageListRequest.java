/*
 * Holds the session key and a message index, fixed by the constructor, which takes the key first.
 */
package norraren.app.futurepia.messenger.network.message.request;

/**
 * Messages after the given index.
 */
public class GetMessageListRequest {
    private String key;
    private int idx;

    public GetMessageListRequest(String key, int idx) {
        this.key = key;
        this.idx = idx;
    }

    public String getKey() { return key; }
    public int getIdx() { return idx; }
}
