/*
 * Collects the six login values as strings, and several fields have more than one accessor.
 * userPassword is read by getUserPassword or getPassword and written by setUserPassword or
 * setPassword. device is written by setDevice, setDeviceType or setOsType, and uuid by setUuid or
 * setAndroidId. Each alias is a plain overwrite of the same field.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.loginProcess sends as "user_id", "user_password", "user_tel",
 * "user_tel_country", "device" and "uuid".
 */
public class ChatFeed {

    private String userId;
    private String userPassword;
    private String userTel;
    private String userTelCountry;
    private String device;
    private String uuid;

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getUserTelCountry() {
        return userTelCountry;
    }

    public String getDevice() {
        return device;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the same field as getUserPassword, so the two getters always agree.
     */
    public String getPassword() {
        return userPassword;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceType(String device) {
        this.device = device;
    }

    /**
     * This is the third setter for device; whichever of the three device setters runs last decides
     * the value.
     */
    public void setOsType(String device) {
        this.device = device;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAndroidId(String uuid) {
        this.uuid = uuid;
    }
}
