package norraren.app.futurepia.messenger.api.request;

/**
 * Holds only the address that UserManager.userEmailAuth sends as "user_email".
 */
public class ChatNotice {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
