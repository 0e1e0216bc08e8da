/*
 * A mutable holder with two string fields. setKey and setAuthKey both write key, and setStatus and
 * setValue both write status, so whichever setter runs last decides what the getters return.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.modifyAddFriendNotification sends as "key" and "status".
 */
public class AddFriendNotificationRequest {

    private String key;
    private String status;

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAuthKey(String key) {
        this.key = key;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValue(String status) {
        this.status = status;
    }
}
