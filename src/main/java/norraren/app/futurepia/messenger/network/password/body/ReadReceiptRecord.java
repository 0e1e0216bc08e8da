package norraren.app.futurepia.messenger.network.password.body;

/**
 * Pairs a room id with a read count; the count starts at 0 and is stored as given.
 */
public class ReadReceiptRecord {
    private String roomId;
    private int readCount;

    public int getReadCount() { return readCount; }
    public String getRoomId() { return roomId; }

    public void setReadCount(int v) { readCount = v; }
    public void setRoomId(String v) { roomId = v; }
}
