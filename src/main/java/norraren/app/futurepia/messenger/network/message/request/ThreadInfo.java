package norraren.app.futurepia.messenger.network.message.request;

/**
 * Loads messages: title is the session key, level the room index and count the last message index.
 */
public class ThreadInfo {
    private String title;
    private int level, count;

    public String getTitle() { return title; }
    public int getLevel() { return level; }
    public int getCount() { return count; }

    public void setTitle(String v) { title = v; }
    public void setLevel(int v) { level = v; }
    public void setCount(int v) { count = v; }
}
