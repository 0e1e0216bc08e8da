/*
 * Mutable read marker holding a String user id, the id of the last item read and a read count,
 * with no check that the count matches the last-read id.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomReadState {
    private int readCount;
    private String lastReadId;
    private String userId;

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getLastReadId() {
        return lastReadId;
    }

    public void setLastReadId(String lastReadId) {
        this.lastReadId = lastReadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
