// Stand-in for Google Play services' LocationRequest (the fused location service needs the Google Play services app): how often updates are asked for.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Both providers of the LocationManager serve every request, so the priority changes nothing here. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come as the providers give them, at the interval at most, so the fastest interval changes nothing here. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
