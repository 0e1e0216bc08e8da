package norraren.app.futurepia.messenger.dto;

/**
 * Barcode mining request. WalletManager sends the session key as key, the scanned item key as
 * mall_type, its label as mall_code and the two coordinates as lat and lng.
 */
public class MineRequest {
    private String userId;
    private String key;
    private String label;
    private String latitude;
    private String longitude;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getKey() {
        return userId;
    }

    public String getMallCode() {
        return label;
    }

    public String getMallType() {
        return key;
    }

    public String getLat() {
        return latitude;
    }

    public String getLng() {
        return longitude;
    }
}
