/*
 * Read-only holder of an int timestamp, a title and a count kept as text.
 */
package norraren.app.futurepia.messenger.data.model;

public class AdInfo {
    private int timestamp;
    private String title;
    /**
     * The count is a String, so a caller that needs a number must parse it.
     */
    private String count;

    public int getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
