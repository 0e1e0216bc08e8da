package norraren.app.futurepia.messenger.dto;

public class MineRequest {
    private String userId;
    private String key;
    private String label;
    private String latitude;
    private String longitude;
    private int mallType;
    private int mallCode;
    private String lat;
    private String lng;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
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

    public int getMallType() {
        return mallType;
    }

    public int getMallCode() {
        return mallCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
