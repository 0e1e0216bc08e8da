package norraren.app.futurepia.messenger.network.message.request;

/**
 * One chat message to write: phone is the session key, level the room index, city the message
 * type, email the text, country the upload file path, nickname the media file path and token the
 * sticker id.
 */
public class AccountInfo {
    private String phone, email, city, country, token, nickname;
    private int level;

    public String getPhone() { return phone; }
    public int getLevel() { return level; }
    public String getEmail() { return email; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getToken() { return token; }
    public String getNickname() { return nickname; }

    public void setPhone(String v) { phone = v; }
    public void setLevel(int v) { level = v; }
    public void setEmail(String v) { email = v; }
    public void setCity(String v) { city = v; }
    public void setCountry(String v) { country = v; }
    public void setToken(String v) { token = v; }
    public void setNickname(String v) { nickname = v; }
}
