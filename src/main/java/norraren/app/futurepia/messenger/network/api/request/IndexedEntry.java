/*
 * Built empty and filled by setters whose names differ from the getters: setUserId fills key and
 * setRoomIdx fills chatRoomIdx.
 */
package norraren.app.futurepia.messenger.network.api.request;

/**
 * Turns re-feeding in a room on or off.
 */
public class IndexedEntry {
    private String key;
    private int chatRoomIdx, useRefeed;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    /**
     * useRefeed is a plain int with no range check here.
     */
    public int getUseRefeed() { return useRefeed; }

    public void setUserId(String v) { key = v; }
    public void setRoomIdx(int v) { chatRoomIdx = v; }
    public void setUseRefeed(int v) { useRefeed = v; }
}
