/*
 * Mutable holder of a level and a count alongside a name; the ints default to 0 and the name to
 * null, so a read before any setter returns those defaults.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomCounter {
    private int level;
    private int count;
    private String name;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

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
