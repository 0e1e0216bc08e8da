package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds a profile's display name, avatar URL, birthday, status message and age, each with a getter
 * and setter.
 */
public class ProfileRecord {
    private String displayName, avatarUrl, birthday, statusMessage;
    /**
     * age is stored on its own and not computed from birthday; it reads 0 until set.
     */
    private int age;

    public String getDisplayName() { return displayName; }
    public int getAge() { return age; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getBirthday() { return birthday; }
    public String getStatusMessage() { return statusMessage; }

    public void setDisplayName(String v) { displayName = v; }
    public void setAge(int v) { age = v; }
    public void setAvatarUrl(String v) { avatarUrl = v; }
    public void setBirthday(String v) { birthday = v; }
    public void setStatusMessage(String v) { statusMessage = v; }
}
