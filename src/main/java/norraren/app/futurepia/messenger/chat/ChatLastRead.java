package norraren.app.futurepia.messenger.chat;

/**
 * Index of the last message read in a chat room (table chat_last_read, one row per room).
 */
public class ChatLastRead {
    private int roomIdx;
    private int lastReadIdx;

    public int getRoomIdx() {
        return roomIdx;
    }

    public void setRoomIdx(int roomIdx) {
        this.roomIdx = roomIdx;
    }

    public int getLastReadIdx() {
        return lastReadIdx;
    }

    public void setLastReadIdx(int lastReadIdx) {
        this.lastReadIdx = lastReadIdx;
    }
}
