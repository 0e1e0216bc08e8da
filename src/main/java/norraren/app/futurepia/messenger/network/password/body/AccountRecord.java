/*
 * Holds four account strings, each with one getter and two setters that write the same field.
 */
package norraren.app.futurepia.messenger.network.password.body;

public class AccountRecord {
    /**
     * Whichever setter ran last decides what a getter returns: after setUserId("a") then
     * setSessionId("b"), getUserId returns "b". In the same way setPage feeds getNickname,
     * setCount feeds getContactEmail and setLastAlarmIdx feeds getContactPhone.
     */
    private String userId, nickname, contactEmail, contactPhone;

    public String getUserId() { return userId; }
    public String getContactPhone() { return contactPhone; }
    public String getContactEmail() { return contactEmail; }
    public String getNickname() { return nickname; }

    public void setUserId(String v) { userId = v; }
    public void setContactPhone(String v) { contactPhone = v; }
    public void setContactEmail(String v) { contactEmail = v; }
    public void setNickname(String v) { nickname = v; }

    // The names AlarmHistoryActivity sets them under: the session key, page, limit and last index.
    public void setSessionId(String v) { userId = v; }
    public void setPage(String v) { nickname = v; }
    public void setCount(String v) { contactEmail = v; }
    public void setLastAlarmIdx(String v) { contactPhone = v; }
}
