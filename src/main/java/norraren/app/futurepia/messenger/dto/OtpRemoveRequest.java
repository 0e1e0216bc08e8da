package norraren.app.futurepia.messenger.dto;

/**
 * OTP removal request: the entered OTP goes out as the user code, the password as the user
 * password.
 */
public class OtpRemoveRequest {
    private String otp;
    private String userId;
    private String password;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserCode() {
        return otp;
    }

    public String getUserPassword() {
        return password;
    }
}
