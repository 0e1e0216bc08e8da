package norraren.app.futurepia.messenger.network.message.request;

/**
 * Loads hidden messages: label is the session key, code the room index and size the local count.
 */
public class ProfileSummary {
    private int size, code;
    private String label;

    public int getSize() { return size; }
    public String getLabel() { return label; }
    public int getCode() { return code; }

    public void setLabel(String v) { label = v; }
    public void setCode(int v) { code = v; }
    public void setSize(int v) { size = v; }
}
