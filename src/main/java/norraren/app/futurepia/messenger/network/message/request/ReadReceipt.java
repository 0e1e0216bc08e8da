/*
 * Holds what ReplyOriginParser reads: four int and six string fields, each with a plain getter and
 * setter that do no checking. rank is a string, not a number, so whatever text is read into it is
 * kept without parsing.
 */
package norraren.app.futurepia.messenger.network.message.request;

/**
 * The original message a reply points at, as ReplyOriginParser reads it.
 */
public class ReadReceipt {
    /**
     * Ints left unset read as 0 and strings as null, so a reader cannot tell a missing value from
     * a zero.
     */
    private int version, status, source, count;
    private String alias, description, rank, target, tag, label;

    public int getVersion() { return version; }
    public String getAlias() { return alias; }
    public String getDescription() { return description; }
    public String getRank() { return rank; }
    public int getStatus() { return status; }
    public int getSource() { return source; }
    public int getCount() { return count; }
    public String getTarget() { return target; }
    public String getTag() { return tag; }
    public String getLabel() { return label; }

    public void setVersion(int v) { version = v; }
    public void setAlias(String v) { alias = v; }
    public void setDescription(String v) { description = v; }
    public void setRank(String v) { rank = v; }
    public void setStatus(int v) { status = v; }
    public void setSource(int v) { source = v; }
    public void setCount(int v) { count = v; }
    public void setTarget(String v) { target = v; }
    public void setTag(String v) { tag = v; }
    public void setLabel(String v) { label = v; }
}
