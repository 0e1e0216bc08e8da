/*
 * Three strings with several accessors each. userTel is read by getUserTel, getPhoneNumber or
 * getTelNum and written by setUserTel or setTelNum. userTelCountry has getTelCountry plus three
 * setters, and send has three setters. Every alias touches the same field, so the getters agree
 * and the last setter wins.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.userSmsAuth sends as "user_tel", "user_tel_country" and "send".
 */
public class ChatSettings {

    private String userTel;
    private String userTelCountry;
    /**
     * Passed through unchanged; the class does not restrict send to any set of values.
     */
    private String send;

    public String getUserTel() {
        return userTel;
    }

    public String getUserTelCountry() {
        return userTelCountry;
    }

    public String getSend() {
        return send;
    }

    public String getPhoneNumber() {
        return userTel;
    }

    public String getTelNum() {
        return userTel;
    }

    public String getTelCountry() {
        return userTelCountry;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setTelNum(String userTel) {
        this.userTel = userTel;
    }

    public void setUserTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setCountryCode(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setTelCountry(String userTelCountry) {
        this.userTelCountry = userTelCountry;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public void setRequestFlag(String send) {
        this.send = send;
    }

    public void setYnFlag(String send) {
        this.send = send;
    }
}
