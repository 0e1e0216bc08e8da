package norraren.app.futurepia.messenger.model2;

public class CountryInfo {
    private String countryCode;
    private String countryName;
    private String teleCode;
    private String countryIso;
    private int dialCode;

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
        return countryIso;
    }

    public int getDialCode() {
        return dialCode;
    }
}
