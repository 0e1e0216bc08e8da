/*
 * Mutable pair of two ints, first and second, with no relation enforced between them; both default
 * to 0.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomIntPair {
    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
