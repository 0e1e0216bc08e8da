/*
 * Mutable single-field holder for a description string, null until setDescription is called.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomDescription {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
