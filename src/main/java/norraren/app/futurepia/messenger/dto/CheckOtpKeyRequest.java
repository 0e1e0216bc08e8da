package norraren.app.futurepia.messenger.dto;

public class CheckOtpKeyRequest {
    private String otp;
    private String pwCrypto;
    private String userId;
    private int userCode;
    private String password;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPwCrypto(String pwCrypto) {
        this.pwCrypto = pwCrypto;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserCode() {
        return userCode;
    }

    public String getPassword() {
        return password;
    }
}
