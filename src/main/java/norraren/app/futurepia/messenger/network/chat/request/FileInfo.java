package norraren.app.futurepia.messenger.network.chat.request;

/**
 * Marks messages read: kind is the room index, checksum and size the first and last message
 * index, and path the session key.
 */
public class FileInfo {
    private int kind, checksum, size;
    private String path;

    public int getKind() { return kind; }
    public int getChecksum() { return checksum; }
    public int getSize() { return size; }
    public String getPath() { return path; }

    public void setKind(int v) { kind = v; }
    public void setChecksum(int v) { checksum = v; }
    public void setSize(int v) { size = v; }
    public void setPath(String v) { path = v; }
}
