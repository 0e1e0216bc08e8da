/*
 * Holds six strings, stored and returned unchanged, with no validation; each stays null until set.
 * The password has two setters that write the same field, so the later call wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.webUserConfirm sends as "unique_id", "code", "user_id",
 * "user_password", "user_tel" and "user_tel_country".
 */
public class WebUserConfirmRequest {

    private String uniqueId;
    private String code;
    private String userId;
    /**
     * Kept as given; nothing here hashes or checks it.
     */
    private String userPassword;
    /**
     * The number and its country code are kept apart; nothing here joins or checks them.
     */
    private String userTel;
    private String userTelCountry;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCode() {
        return code;
    }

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

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Writes userPassword just as setUserPassword does.
     */
    public void setPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }
}
