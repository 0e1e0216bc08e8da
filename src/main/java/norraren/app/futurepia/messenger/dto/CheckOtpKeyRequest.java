package norraren.app.futurepia.messenger.dto;

/**
 * OTP check request: the entered OTP goes out as the user code, the stored pw crypto as the
 * password.
 */
public class CheckOtpKeyRequest {
    private String otp;
    private String pwCrypto;
    private String userId;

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

    public String getPassword() {
        return pwCrypto;
    }

    public String getUserCode() {
        return otp;
    }
}
