/*
 * Mutable personal profile of nine string fields: first and last name, birth date, gender,
 * nickname, bio, avatar URL, website and location. Each field is null until its setter runs.
 * Setters store any string, null or empty included, without checks, so code reading the profile
 * must handle missing values.
 */
package norraren.app.futurepia.messenger.dto;

public class UserProfile {
    private String firstName;
    private String lastName;
    /**
     * The birth date is plain text. No date format is parsed or checked, so it cannot be compared
     * or sorted as a date without converting it first.
     */
    private String birthDate;
    private String gender;
    private String nickname;
    private String bio;
    /**
     * The avatar URL and website are stored as strings and are not checked to be valid addresses.
     */
    private String avatarUrl;
    private String website;
    private String location;

    public String getNickname() {
        return nickname;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getLocation() {
        return location;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBio() {
        return bio;
    }

    public String getGender() {
        return gender;
    }

    public String getWebsite() {
        return website;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public void setNickname(String value) {
        this.nickname = value;
    }

    public void setBirthDate(String value) {
        this.birthDate = value;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setBio(String value) {
        this.bio = value;
    }

    public void setGender(String value) {
        this.gender = value;
    }

    public void setWebsite(String value) {
        this.website = value;
    }

    public void setAvatarUrl(String value) {
        this.avatarUrl = value;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }
}
