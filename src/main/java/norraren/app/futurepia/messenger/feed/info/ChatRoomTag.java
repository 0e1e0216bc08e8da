/*
 * Mutable single-string holder for a tag, null until setTag runs.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTag {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
