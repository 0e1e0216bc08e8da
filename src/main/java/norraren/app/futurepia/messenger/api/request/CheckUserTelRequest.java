/*
 * Holds three strings that are stored and read unchanged; each stays null until set.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.checkUserTelById sends as "user_id", "user_tel_country" and
 * "user_tel".
 */
public class CheckUserTelRequest {

    /**
     * The country and the number are kept in separate fields; nothing here joins or checks them.
     */
    private String userId;
    private String userTelCountry;
    private String userTel;

    public String getUserId() {
        return userId;
    }

    public String getUserTelCountry() {
        return userTelCountry;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }
}
