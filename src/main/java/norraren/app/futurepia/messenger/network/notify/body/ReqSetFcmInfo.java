package norraren.app.futurepia.messenger.network.notify.body;

/**
 * The device's push token. The profile names map onto it: email is the key, nickname the
 * token and avatarUrl the device type.
 */
public class ReqSetFcmInfo {
    private String key, token, deviceType;

    public String getKey() { return key; }
    public String getToken() { return token; }
    public String getDeviceType() { return deviceType; }

    public void setEmail(String v) { key = v; }
    public void setNickname(String v) { token = v; }
    public void setAvatarUrl(String v) { deviceType = v; }
}
