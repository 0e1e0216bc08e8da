/*
 * Mutable holder of a name, a count and a limit. The limit is not enforced, so setCount accepts
 * values above it and the getters return them unchanged.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomStats {
    private int count;
    private int limit;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
