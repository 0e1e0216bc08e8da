/*
 * Mutable record of an event with an actor, a target, a type string, a count, an extra string and
 * an int time, each set and read independently with no validation.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomEvent {
    private String actor;
    private String extra;
    private int count;
    private String target;
    private String type;
    /**
     * Stored as an int, unlike the String time in ChatRoomNotice, so a long value from elsewhere
     * must be cast before it is passed to setTime.
     */
    private int time;

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
