/*
 * Mutable pair of strings with the same accessors as ChatRoomPair; second is declared before first
 * here, which has no effect on behaviour.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomPairText {
    private String second;
    private String first;

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
