/*
 * Read-only holder of one title string; this class declares no setter.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTitle {
    private String title;

    public String getTitle() {
        return title;
    }
}
