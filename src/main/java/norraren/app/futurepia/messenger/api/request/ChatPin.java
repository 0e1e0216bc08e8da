/*
 * Key and device as strings: setKey or setToken fills key, and setDevice or setDeviceType fills
 * device. Each is a plain assignment, so the last call wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that InfoManager.getNoticeAlert sends as "key" and "device".
 */
public class ChatPin {

    private String key;
    private String device;

    public String getKey() {
        return key;
    }

    public String getDevice() {
        return device;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceType(String device) {
        this.device = device;
    }
}
