package norraren.app.futurepia.messenger.chat;

/**
 * Text left unsent in a chat room's input box (table chat_last_input, one row per room).
 */
public class ChatLastInput {
    private int roomIdx;
    private String input;

    public int getRoomIdx() {
        return roomIdx;
    }

    public void setRoomIdx(int roomIdx) {
        this.roomIdx = roomIdx;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
