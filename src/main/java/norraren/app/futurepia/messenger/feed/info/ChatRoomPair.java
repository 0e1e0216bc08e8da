/*
 * Mutable pair of two strings, first and second, each null until set; ChatRoomPairText has the
 * same shape.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
