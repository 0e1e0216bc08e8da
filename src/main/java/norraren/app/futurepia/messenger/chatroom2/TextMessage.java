/*
 * Chat room details extended with a single text string.
 */
package norraren.app.futurepia.messenger.chatroom2;

public class TextMessage extends ChatRoomDetails {
    private String text;

    public TextMessage(){}

    public String getText() {
        return text;
    }

    public void setCount(int count) {
        // The count is not stored.
    }

    public void setText(String text) {
        this.text = text;
    }
}
