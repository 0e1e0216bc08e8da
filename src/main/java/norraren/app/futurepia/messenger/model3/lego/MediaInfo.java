/*
 * Holds one int total, readable only. Java's default leaves it 0 until something else assigns it.
 */
package norraren.app.futurepia.messenger.model3.lego;

public class MediaInfo {
    private int total;

    public int getTotal() {
        return total;
    }
}
