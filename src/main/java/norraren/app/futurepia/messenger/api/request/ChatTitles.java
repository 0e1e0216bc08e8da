/*
 * Holds three strings set and read unchanged, with no validation; a field that is never set stays
 * null.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.simpleLogin sends as "key", "device" and "user_tel".
 */
public class ChatTitles {

    private String key;
    private String device;
    private String userTel;

    public String getKey() {
        return key;
    }

    public String getDevice() {
        return device;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    /**
     * Writes the same field as setUserTel, so the two overwrite each other.
     */
    public void setTel(String userTel) {
        this.userTel = userTel;
    }
}
