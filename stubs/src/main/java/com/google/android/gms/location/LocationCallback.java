// Stand-in for Google Play services' LocationCallback (the fused location service needs the Google Play services app).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
