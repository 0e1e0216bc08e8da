package norraren.app.futurepia.messenger.network.wallet.dto;

/**
 * The user id and password crypto for the OTP check.
 */
public class ApiRequest {
    private String userId, password;

    public String getUserId() { return userId; }
    public String getPassword() { return password; }

    public void setUserId(String v) { userId = v; }
    public void setPwCrypto(String v) { password = v; }
}
