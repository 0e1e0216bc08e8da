// Stand-in for Google Maps' MapView (Google Maps needs the Google Play services app): a view that draws no map, holding the map's my-location button where the real one lays it out.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the controls' layout: a RelativeLayout holding the view with id 1 and the my-location button with id 2
        RelativeLayout controls = new RelativeLayout(context);
        View anchor = new View(context);
        anchor.setId(1);
        controls.addView(anchor);
        ImageView myLocationButton = new ImageView(context);
        myLocationButton.setId(2);
        controls.addView(myLocationButton);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new GoogleMap(myLocationButton);
    }

    /** The map is ready at once; the callback runs on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // Nothing is drawn, so the lifecycle the host forwards has nothing to start or stop.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
