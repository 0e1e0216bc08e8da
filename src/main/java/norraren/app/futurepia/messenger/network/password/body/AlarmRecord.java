/*
 * Holds two strings and two ints for an alarm; each field has a getter and two setters.
 */
package norraren.app.futurepia.messenger.network.password.body;

public class AlarmRecord {
    private String label, message;
    /**
     * Ints start at 0. setPage writes priority and setCount writes interval, so getPriority and
     * getInterval return page and count when MainActivity's setters were used.
     */
    private int priority, interval;

    public String getLabel() { return label; }
    public int getInterval() { return interval; }
    public int getPriority() { return priority; }
    public String getMessage() { return message; }

    public void setLabel(String v) { label = v; }
    public void setInterval(int v) { interval = v; }
    public void setPriority(int v) { priority = v; }
    public void setMessage(String v) { message = v; }

    // The names MainActivity sets them under: the session key, the process filter, page and count.
    public void setUserId(String v) { label = v; }
    public void setProcess(String v) { message = v; }
    public void setPage(int v) { priority = v; }
    public void setCount(int v) { interval = v; }
}
