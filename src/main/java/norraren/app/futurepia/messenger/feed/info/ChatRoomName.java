/*
 * The name is fixed by the constructor, and there is no setter to change it.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomName {
    private String name;

    public ChatRoomName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
