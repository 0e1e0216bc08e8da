package norraren.app.futurepia.messenger.network.api.request;

/**
 * Accepts a manager request: the tag is the session key, the slot the room index and the rank the
 * message index.
 */
public class SlotState {
    private String tag;
    private int slot, rank;

    public String getTag() { return tag; }
    public int getSlot() { return slot; }
    public int getRank() { return rank; }

    public void setTag(String v) { tag = v; }
    public void setSlot(int v) { slot = v; }
    public void setRank(int v) { rank = v; }
}
