// Stand-in for Google Maps' UiSettings (Google Maps needs the Google Play services app): which of the map's controls show.
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.showControls();
    }

    /** The map draws no compass. */
    public void setCompassEnabled(boolean enabled) {
    }

    /** The map draws no toolbar. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
