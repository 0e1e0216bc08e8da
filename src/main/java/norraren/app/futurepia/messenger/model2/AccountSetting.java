/*
 * Holds one settings row: key, an enabledFlag string, timestamp, icon, title, value, note, extra,
 * URL, subtitle, size and a boolean enabled. Only key, value and enabled can be read back; the
 * rest are set-only here.
 */
package norraren.app.futurepia.messenger.model2;

public class AccountSetting {
    private String key;
    /**
     * enabledFlag and enabled are separate fields: setEnabledFlag stores text without touching the
     * boolean, and no setter for enabled exists here, so isEnabled stays false unless enabled is
     * assigned by other means.
     */
    private String enabledFlag;
    private long timestamp;
    private String icon;
    private String title;
    private String value;
    private String note;
    private String extra;
    private String url;
    private String subtitle;
    private long size;
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabledFlag(String enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
