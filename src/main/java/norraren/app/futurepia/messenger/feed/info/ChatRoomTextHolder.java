/*
 * Carries one text string, which stays null until setText supplies a value.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomTextHolder {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
