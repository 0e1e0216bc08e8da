// Stand-in for Google Play services' LocationAvailability (the fused location service needs the Google Play services app): whether a provider can give locations.
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
