/*
 * Holds a sent and a received message count as plain ints that start at 0; neither is incremented
 * here, and callers set each total directly.
 */
package norraren.app.futurepia.messenger.chat;

public class MessageCounter {
    private int sentCount;
    private int receivedCount;

    public int getReceivedCount() {
        return receivedCount;
    }

    public int getSentCount() {
        return sentCount;
    }

    public void setReceivedCount(int receivedCount) {
        this.receivedCount = receivedCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }
}
