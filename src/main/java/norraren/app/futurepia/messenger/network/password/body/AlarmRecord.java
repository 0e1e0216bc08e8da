package norraren.app.futurepia.messenger.network.password.body;

/**
 * priority and interval are stored as given. No range is checked, and both read 0 until set.
 */
public class AlarmRecord {
    private String label, message;
    private int priority, interval;

    public String getLabel() { return label; }
    public int getInterval() { return interval; }
    public int getPriority() { return priority; }
    public String getMessage() { return message; }

    public void setLabel(String v) { label = v; }
    public void setInterval(int v) { interval = v; }
    public void setPriority(int v) { priority = v; }
    public void setMessage(String v) { message = v; }
}
