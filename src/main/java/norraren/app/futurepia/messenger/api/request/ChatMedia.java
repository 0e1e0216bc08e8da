/*
 * Five string fields, each with exactly one getter and one setter and no aliases. The class checks
 * nothing, so a required value left unset simply reads back as null.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.modifyPasswordByKey sends as "user_id", "owner_key", "new_password",
 * "unique_id" and "code".
 */
public class ChatMedia {

    private String userId;
    private String ownerKey;
    private String newPassword;
    private String uniqueId;
    /**
     * code is kept as text, so any leading zeros in a numeric code survive unchanged.
     */
    private String code;

    public String getUserId() {
        return userId;
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCode() {
        return code;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
