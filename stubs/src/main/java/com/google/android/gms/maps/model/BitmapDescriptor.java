// Stand-in for Google Maps' BitmapDescriptor (Google Maps needs the Google Play services app): a marker's icon, which the stand-in map doesn't draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
