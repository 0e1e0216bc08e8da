/*
 * Holds a contact's nickname, phone, email and address as plain strings, with one getter and
 * setter each.
 */
package norraren.app.futurepia.messenger.network.password.body;

public class ContactRecord {
    /**
     * No field is validated or derived from another; any that is unset reads back as null.
     */
    private String nickname;
    private String phone;
    private String email;
    private String address;

    public String getNickname() { return nickname; }
    public String getAddress() { return address; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }

    public void setNickname(String v) { nickname = v; }
    public void setAddress(String v) { address = v; }
    public void setEmail(String v) { email = v; }
    public void setPhone(String v) { phone = v; }
}
