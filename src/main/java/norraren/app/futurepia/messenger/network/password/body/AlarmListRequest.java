package norraren.app.futurepia.messenger.network.password.body;

/**
 * Alarm log entries after the given index.
 */
public class AlarmListRequest {
    private String key, logIdx;

    public String getKey() { return key; }
    public String getLogIdx() { return logIdx; }

    public void setSessionId(String v) { key = v; }
    public void setLastAlarmIdx(String v) { logIdx = v; }
}
