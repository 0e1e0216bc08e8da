/*
 * Mutable contact entry of seven string fields covering a person's name, phone and postal address.
 * All fields start null and change only through their setters, which accept any value, null or
 * empty included, without checks.
 */
package norraren.app.futurepia.messenger.dto;

public class ContactRecord {
    private String firstName;
    private String lastName;
    /**
     * Phone and zip code are plain strings, so leading zeros and signs such as "+" or "-" survive
     * unchanged, which an int field would lose: "01234" stays "01234".
     */
    private String phone;
    private String address;
    private String city;
    private String zipCode;
    /**
     * Country is free text; nothing here ties it to a fixed list of codes.
     */
    private String country;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
