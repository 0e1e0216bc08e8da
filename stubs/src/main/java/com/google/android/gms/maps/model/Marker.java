// Stand-in for Google Maps' Marker (Google Maps needs the Google Play services app): a marker kept by the stand-in GoogleMap, with its position, title, snippet and tag.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        map.openInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        map.openInfoWindow(this, false);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowOpen(this);
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
