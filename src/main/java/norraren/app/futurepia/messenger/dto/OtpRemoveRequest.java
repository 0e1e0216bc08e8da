package norraren.app.futurepia.messenger.dto;

public class OtpRemoveRequest {
    private String otp;
    private String userId;
    private String password;
    private String userPassword;
    private int userCode;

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

    public String getUserPassword() {
        return userPassword;
    }

    public int getUserCode() {
        return userCode;
    }
}
