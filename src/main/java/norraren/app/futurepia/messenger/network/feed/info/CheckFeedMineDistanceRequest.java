/*
 * Holds the session key, a latitude and a longitude, all kept as strings exactly as given, with no
 * parsing or range checks.
 */
package norraren.app.futurepia.messenger.network.feed.info;

/**
 * A position to check against a mining feed.
 */
public class CheckFeedMineDistanceRequest {
    private String key, lat, lng;

    public String getKey() { return key; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }

    public void setKey(String v) { key = v; }
    public void setLat(String v) { lat = v; }
    public void setLng(String v) { lng = v; }
}
