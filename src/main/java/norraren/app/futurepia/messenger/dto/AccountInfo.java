/*
 * Mutable holder for an account's id, name, email, status and token, all kept as strings. Every
 * field stays null until its setter is called, and each getter returns whatever was last set,
 * without checks.
 */
package norraren.app.futurepia.messenger.dto;

public class AccountInfo {
    private String id;
    private String name;
    private String email;
    private String status;
    /**
     * The token is stored as given and read back by getToken; nothing in this class clears or
     * replaces it except setToken.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
