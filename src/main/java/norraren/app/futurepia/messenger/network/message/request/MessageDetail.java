/*
 * Mutable bag of seven string and five int fields, each with a getter and a setter that read or
 * overwrite it with no checks or conversions. Unset strings read as null and unset ints as 0, so a
 * caller that never calls setSender gets a null session key back from getSender.
 */
package norraren.app.futurepia.messenger.network.message.request;

/**
 * One reply message, as requestReply sends it; sender is the session key.
 */
public class MessageDetail {
    private String sender, receiver, subject, kind, body, stamp, note;
    /**
     * flags, size and retries are plain ints; no bit layout or limits are applied to them here.
     */
    private int id, priority, flags, size, retries;

    public String getSender() { return sender; }
    public int getId() { return id; }
    public String getReceiver() { return receiver; }
    public int getPriority() { return priority; }
    public String getSubject() { return subject; }
    public int getFlags() { return flags; }
    public String getKind() { return kind; }
    public String getBody() { return body; }
    public String getStamp() { return stamp; }
    public int getSize() { return size; }
    public int getRetries() { return retries; }
    public String getNote() { return note; }

    public void setSender(String v) { sender = v; }
    public void setId(int v) { id = v; }
    public void setReceiver(String v) { receiver = v; }
    public void setPriority(int v) { priority = v; }
    public void setSubject(String v) { subject = v; }
    public void setFlags(int v) { flags = v; }
    public void setKind(String v) { kind = v; }
    public void setBody(String v) { body = v; }
    public void setStamp(String v) { stamp = v; }
    public void setSize(int v) { size = v; }
    public void setRetries(int v) { retries = v; }
    public void setNote(String v) { note = v; }
}
