/*
 * Holds a named integer count with a plain getter and setter for each; count starts at 0 and name
 * at null until set.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTally {
    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
