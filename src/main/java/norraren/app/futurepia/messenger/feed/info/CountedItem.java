/*
 * Mutable holder pairing a name with an int count; nothing is validated, so count stays 0 and name
 * null until set.
 */
package norraren.app.futurepia.messenger.feed.info;

public class CountedItem {

    private int count;
    private String name;

    public int getCount() {
        return count;
    }


    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

}
