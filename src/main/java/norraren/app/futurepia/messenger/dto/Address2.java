/*
 * Mutable postal address made of four string parts: street, city, state and postal code. Each
 * setter overwrites one part with no validation, so null or empty values pass through to the
 * matching getter unchanged.
 */
package norraren.app.futurepia.messenger.dto;

public class Address2 {
    /**
     * These explicit null starting values match Java's default for fields, so an unset part reads
     * back as null.
     */
    private String street = null;
    private String city = null;
    private String state = null;
    private String postalCode = null;

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public void setState(String value) {
        this.state = value;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public void setCity(String value) {
        this.city = value;
    }
}
