/*
 * Holds five strings with no validation. The new password can be written through setNewPassword or
 * setPassword and read through getNewPassword or getPassword. The old password is written through
 * setOldPasswordCrypto or setPwCrypto.
 */
package norraren.app.futurepia.messenger.api.user.request;

/**
 * Values that UserManager.modifyMyPassword sends as "key", "new_password",
 * "old_password_crypto", "unique_id" and "code".
 */
public class ModifyPasswordRequest {

    private String key;
    private String newPassword;
    private String oldPasswordCrypto;
    private String uniqueId;
    private String code;

    public String getKey() {
        return key;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPasswordCrypto() {
        return oldPasswordCrypto;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the new password, not the old one.
     */
    public String getPassword() {
        return newPassword;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Writes newPassword just as setNewPassword does.
     */
    public void setPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPasswordCrypto(String oldPasswordCrypto) {
        this.oldPasswordCrypto = oldPasswordCrypto;
    }

    /**
     * Writes the old password field, not the new one, even though the name matches
     * MasterKeyRequest.setPwCrypto.
     */
    public void setPwCrypto(String oldPasswordCrypto) {
        this.oldPasswordCrypto = oldPasswordCrypto;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
