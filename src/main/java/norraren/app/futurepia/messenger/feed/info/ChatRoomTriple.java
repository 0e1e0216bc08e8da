/*
 * Holds three independent strings named first, second and third, each with its own getter and
 * setter. All start null, and setting one never affects the others.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTriple {
    private String second;
    private String third;
    private String first;

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
