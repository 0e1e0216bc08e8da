package norraren.app.futurepia.messenger.model2;

/**
 * One country of the phone number picker: the ISO code set as country code, the name and the
 * telephone (dial) code.
 */
public class CountryInfo {
    private String countryCode;
    private String countryName;
    private String teleCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setTeleCode(String teleCode) {
        this.teleCode = teleCode;
    }

    public String getCountryIso() {
        return countryCode;
    }

    public String getDialCode() {
        return teleCode;
    }
}
