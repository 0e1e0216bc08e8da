/*
 * Gathers the sign-up form's values as strings before the request is built. Several sent fields
 * have a second setter that writes the same field: setTelNumber for userTel, setOsType for device,
 * setDeviceId for uuid and setCountryCode for userTelCountry, and the last one called wins.
 * Nothing here validates or compares fields, so matching passwordConfirm to password is left to
 * the caller.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.userRegister sends as "unique_id", "code", "user_id", "user_email",
 * "user_password", "user_tel", "device", "uuid" and "user_tel_country". passwordConfirm, appVersion
 * and pushToken stay on the client; the sign-up screen checks passwordConfirm against password.
 */
public class ChatProfile {

    private String uniqueId;
    private String code;
    private String userId;
    private String email;
    private String password;
    /**
     * Held only so the form can compare it with password; it is not one of the values listed as
     * sent.
     */
    private String passwordConfirm;
    private String userTel;
    private String device;
    private String uuid;
    private String userTelCountry;
    private String appVersion;
    private String pushToken;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getDevice() {
        return device;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserTelCountry() {
        return userTelCountry;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    /**
     * Alias of setUserTel. The number is kept as text, so formatting such as leading zeros or a
     * plus sign is preserved.
     */
    public void setTelNumber(String userTel) {
        this.userTel = userTel;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setOsType(String device) {
        this.device = device;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Alias of setUuid: both write uuid, which getUuid returns.
     */
    public void setDeviceId(String uuid) {
        this.uuid = uuid;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setCountryCode(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
