// Stand-in for Google Maps' GoogleMap (Google Maps needs the Google Play services app): draws nothing, but keeps the markers, the camera position and the listeners, and calls the listeners as the map would on camera moves and taps.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private Marker infoWindowMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(View myLocationButton) {
        this.myLocationButton = myLocationButton;
        showControls();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showControls();
    }

    void showControls() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        move(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        move(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** The camera takes the new position now; the listeners hear of the move on the main thread, as the renderer's next frame would tell them. */
    private void move(CameraPosition position, int reason) {
        cameraPosition = position;
        handler.post(() -> {
            if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    /** The camera arrives at once, so no move is ever cancelled. */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Nothing is drawn, so the map is loaded as soon as the callback is set. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers on the map, in the order they were added (Marker.remove takes one out). */
    public List<Marker> getMarkers() {
        return markers;
    }

    // What a finger does on the map, which a device's touch screen would give.

    /** A tap on the marker: the click listener, then, unless it took the tap, the camera centres on the marker and its info window opens. */
    public void click(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            move(new CameraPosition(marker.getPosition(), cameraPosition.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
            marker.showInfoWindow();
        }
    }

    /** A tap on the info window open over the marker. */
    public void clickInfoWindow(Marker marker) {
        if (marker == infoWindowMarker && onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A tap on the map away from the markers: it closes the open info window. */
    public void click(LatLng latLng) {
        infoWindowMarker = null;
        if (onMapClickListener != null) onMapClickListener.onMapClick(latLng);
    }

    /** The user drags the map until the given point is at its centre. */
    public void drag(LatLng target) {
        move(new CameraPosition(target, cameraPosition.zoom), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** Marker.showInfoWindow and hideInfoWindow: one window is open at a time, its view made by the adapter. */
    public View openInfoWindow(Marker marker, boolean open) {
        if (!open) {
            if (infoWindowMarker == marker) infoWindowMarker = null;
            return null;
        }
        infoWindowMarker = marker;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        return window != null || infoWindowAdapter == null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    public boolean isInfoWindowOpen(Marker marker) {
        return infoWindowMarker == marker;
    }
}
