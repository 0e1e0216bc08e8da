/*
 * Mutable holder of four strings named first to fourth. The fields are declared in the order
 * first, third, second, fourth, but each getter and setter touches only its own field, so the
 * declaration order has no effect on the values.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomLinks {
    private String first;
    private String third;
    private String second;
    private String fourth;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
