/*
 * Shows one feed item's place on a map and turns on the device's own location layer. onCreate
 * reads the MessageDetail extra, builds the toolbar, then asks for the map asynchronously and
 * starts the location flow, while onMapReady later drops a category-specific marker at the item's
 * coordinates and centres the camera there. The location flow runs in two stages: requestLocation
 * checks permissions and the location provider and asks for the last known location, and either
 * outcome of that task calls startLocationUpdates, which starts continuous updates. Permission
 * requests use code 100 for the first stage and 101 for the second, the settings screen uses 2001,
 * and onRequestPermissionsResult and onActivityResult resume the matching stage.
 */
package norraren.app.futurepia.messenger.activity.feed.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.mapsearch.MarkerInfoWindowAdapter;
import norraren.app.futurepia.messenger.util.FeedUtils;

public class PlaceMapActivity extends AppCompatActivity implements OnMapReadyCallback, OnSuccessListener<Location>, OnFailureListener {
    /**
     * Both location permissions are requested together; onRequestPermissionsResult expects exactly
     * this many results, and index 0 (fine location) decides whether a rationale is shown before
     * asking.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set true in onCreate and set false whenever the map camera becomes idle, so it stays true
     * only until the map has settled once.
     */
    private boolean autoCenter = true;
    /**
     * Created lazily by whichever location path runs first and then shared, so onDestroy detaches
     * the callback from the same client that started updates.
     */
    private FusedLocationProviderClient locationClient = null;
    /**
     * Built lazily with high-accuracy priority, an interval of 0 and a fastest interval of 10000
     * ms; every path that starts updates reuses the same instance.
     */
    private LocationRequest locationRequest = null;
    /**
     * Null until onMapReady runs; the location paths check it because setupMap starts them before
     * the map has arrived.
     */
    private GoogleMap googleMap = null;
    /**
     * The feed item from the "feed_info" extra; when null the title is empty, sharing does nothing
     * and no marker is placed.
     */
    private MessageDetail feedInfo = null;

    /**
     * Receives the continuous updates started by startLocationUpdates and by the 101 branch of
     * onRequestPermissionsResult; it hands results only to the base class, and the user's position
     * on screen comes from the map's my-location layer enabled elsewhere.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
        }
    };

    /**
     * First stage of the location flow: with both permissions granted and a provider on, it
     * enables the map's location layer if the map exists and asks once for the last known
     * location, whose success and failure both lead to startLocationUpdates. Without permission it
     * either shows a rationale snackbar whose button asks again or asks directly, both with
     * request code 100.
     */
    private void requestLocation() {
        int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
            // A disabled provider stops the flow here; the dialog sends the user to system
            // settings, and onActivityResult reruns this method when they return with a provider
            // on.
            if (!isGpsEnabled()) {
                showGpsSettingsDialog();
                return;
            }

            // The map may not be ready yet because setupMap calls this right after getMapAsync;
            // startLocationUpdates enables the layer again later.
            if (googleMap != null)
                googleMap.setMyLocationEnabled(true);

            if (locationRequest == null) {

                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(0);
                locationRequest.setFastestInterval(10000);
            }

            if (locationClient == null)
                locationClient = LocationServices.getFusedLocationProviderClient(this);

            // The returned location is not used; the task only serves as the trigger for the
            // second stage.
            Task<Location> task = locationClient.getLastLocation();
            task.addOnSuccessListener(this);
            task.addOnFailureListener(this);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

            // Reached when the user denied before and the system says a rationale should be shown;
            // the snackbar stays until its confirm button asks again.
            View view = findViewById(R.id.map_root);
            if (view != null) {

                Snackbar snackbar = Snackbar.make(view, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(PlaceMapActivity.this, permissions, 100);
                    }
                });
                snackbar.show();
            }
        } else {

            // Covers the first request and the case where the user chose not to be asked again; in
            // that case the system answers at once with a denial, handled in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Map loading and the location flow start together: the map arrives later in onMapReady, while
     * requestLocation runs at once.
     */
    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        requestLocation();
    }

    private void placeLocalButton() {
        // restyle and reposition the map's built-in location button
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Child views of the map fragment are looked up by fixed integer ids; if either lookup
        // finds nothing the method returns and the button keeps its default look and place.
        View mapChild = mapFragment.getView().findViewById(Integer.parseInt("1"));
        if (mapChild == null)
            return;
        RelativeLayout mapLayout = (RelativeLayout) mapChild.getParent();
        View locationButton = mapLayout.findViewById(Integer.parseInt("2"));
        if (locationButton == null)
            return;

        locationButton.setBackground(null);
        // New params replace the button's originals: the rules with value 0 turn off top and start
        // alignment to the parent, the button is aligned to the start of view id 1, then offset 9
        // common_dp from the top and 10 from the start, e.g. a 3 px common_dp gives a 27 px top
        // and 30 px start margin.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        rlp.addRule(RelativeLayout.ALIGN_START, 1);
        int margin = this.getResources().getDimensionPixelSize(R.dimen.common_dp);
        rlp.setMargins(0, margin * 9, 0, 0);
        rlp.setMarginStart(margin * 10);
        ((ImageView) locationButton).setLayoutParams(rlp);
        ((ImageView) locationButton).setImageResource(R.drawable.btn_map_local);
    }

    /**
     * Swaps the action bar content for a custom layout stretched to fill the toolbar, then wires
     * the title, back and share controls found in it.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.toolbar_layout_select_location);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = this.getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        View backView = toolbar.findViewById(R.id.back);
        // The title is the item's sender2 value, or empty when the item or that value is missing.
        titleView.setText((feedInfo == null || feedInfo.getSender2() == null) ? "" : feedInfo.getSender2());
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout liIconLayout = (LinearLayout) findViewById(R.id.li_map_icon);
        liIconLayout.setVisibility(View.VISIBLE);

        ImageView shareButton = (ImageView) findViewById(R.id.iv_btn_map_share);
        shareButton.setVisibility(View.VISIBLE);
        // Sharing needs only the feed index; with no item the button is still visible but a tap
        // does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( feedInfo != null ) {
                    FeedUtils.shareFeedText(PlaceMapActivity.this, feedInfo.getFeedIdx());
                }
            }
        });
    }

    /**
     * Asks the user to turn location on; the positive button opens the system location settings
     * with request code 2001, which onActivityResult watches for, while cancelling leaves the
     * location flow stopped.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg1));

        builder.setMessage(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg2));
        builder.setCancelable(true);
        builder.setPositiveButton(this.getString(R.string.gps_selection_location_for_write_feed_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 2001);
            }
        });

        builder.setNegativeButton(this.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!autoCenter) {
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Second stage: with permissions and a provider on, it enables the location layer, restyles
     * the location button and starts continuous updates delivered to locationCallback on the
     * calling thread's looper. It repeats requestLocation's permission handling but with request
     * code 101, so a later grant resumes here rather than at the last-location step.
     */
    private void startLocationUpdates() {
        int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {

            if (!isGpsEnabled()) {
                showGpsSettingsDialog();
                return;
            }

            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                // The button lookup runs again now that the location layer is switched on;
                // placeLocalButton returns quietly if the views are not found.
                placeLocalButton();
            }

            if (locationRequest == null) {

                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(0);
                locationRequest.setFastestInterval(10000);
            }

            if (locationClient == null)
                locationClient = LocationServices.getFusedLocationProviderClient(this);
            // This runs from lifecycle and task callbacks on the main thread, so Looper.myLooper()
            // gives the main looper here.
            locationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.myLooper()
            );

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

            View view = findViewById(R.id.map_root);
            if (view != null) {

                Snackbar snackbar = Snackbar.make(view, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(PlaceMapActivity.this, permissions, 101);
                    }
                });
                snackbar.show();
            }
        } else {

            ActivityCompat.requestPermissions(this, permissions, 101);
        }
    }

    /**
     * A failed last-location lookup still moves on to continuous updates, so the second stage runs
     * on either outcome.
     */
    @Override
    public void onFailure(Exception e) {
        startLocationUpdates();
    }

    /**
     * Returns true when either the GPS or the network provider is enabled, so network-only
     * location also counts as on.
     */
    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Only the return from the location settings screen (2001) is handled; the result code is
     * ignored and the provider state is checked directly instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001) {
            if (isGpsEnabled()) {

                requestLocation();
            }
        }
    }

    /**
     * Stores the map, sets its UI options and listeners, restyles the location button and, when a
     * feed item exists, adds its marker and centres the camera on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        MarkerInfoWindowAdapter mainInfoWindowAdapter = new MarkerInfoWindowAdapter(this);
        this.googleMap.setInfoWindowAdapter(mainInfoWindowAdapter);

        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                autoCenter = false;
            }
        });
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });

        // Toggles the marker's info window; returning false lets the map's default marker click
        // handling run as well.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }

                return false;
            }
        });
        // Runs on first map setup; startLocationUpdates repeats it once the location layer is on.
        placeLocalButton();

        if( feedInfo != null ) {
            MarkerOptions markerOption = new MarkerOptions();
            try {
                // Coordinates come from two string fields, sourceUrl as latitude and hint2 as
                // longitude, e.g. "37.5" and "127.0" give LatLng(37.5, 127.0); a value that does
                // not parse throws NumberFormatException, caught below, so no marker is added and
                // the camera stays where it was.
                LatLng position = new LatLng(Double.parseDouble(feedInfo.getSourceUrl()), Double.parseDouble(feedInfo.getHint2()));
                markerOption.position(position);
                String[] mArrayCategoryName = getResources().getStringArray(R.array.small_category_type);

                // The category name is taken from the small_category_type array at the ordinal of
                // the Category mapped from level2, so the array order must follow the enum order;
                // the format string gets that name and sender2.
                markerOption.title(String.format(getString(R.string.mining_map_marker), mArrayCategoryName[CategoryProvider.Category.fromIndex(feedInfo.getLevel2()).ordinal()], feedInfo.getSender2()));
                markerOption.snippet(feedInfo.getThumbnail2());

                // The icon depends on the category group of level2: restaurant, convenience,
                // culture and attraction each have their own drawable, and every other group gets
                // the etc drawable; the cast needs each to be a bitmap drawable.
                BitmapDrawable marker = (BitmapDrawable) (CategoryProvider.CategoryGroup.fromCategory(feedInfo.getLevel2()) == CategoryProvider.CategoryGroup.RESTAURANT ? getResources().getDrawable(R.drawable.btn_map_restaurant)
                        : (CategoryProvider.CategoryGroup.fromCategory(feedInfo.getLevel2()) == CategoryProvider.CategoryGroup.CONVENIENCE ? getResources().getDrawable(R.drawable.btn_map_convenience)
                        : (CategoryProvider.CategoryGroup.fromCategory(feedInfo.getLevel2()) == CategoryProvider.CategoryGroup.CULTURE ? getResources().getDrawable(R.drawable.btn_map_culture)
                        : (CategoryProvider.CategoryGroup.fromCategory(feedInfo.getLevel2()) == CategoryProvider.CategoryGroup.ATTRACTION ? getResources().getDrawable(R.drawable.btn_map_attraction)
                        : getResources().getDrawable(R.drawable.btn_map_etc)))));

                markerOption.icon(BitmapDescriptorFactory.fromBitmap(marker.getBitmap()));

                this.googleMap.addMarker(markerOption);

                // Centres on the marker at zoom 15 without animation.
                CameraUpdate cameraInfo = CameraUpdateFactory.newLatLngZoom(position, 15);
                this.googleMap.moveCamera(cameraInfo);
            } catch(NumberFormatException e) {

            }
        }
    }

    /**
     * Starts the second stage just as onFailure does; the location itself is not used.
     */
    @Override
    public void onSuccess(Location location) {
        startLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before setupToolbar and setupMap, which both depend on it; a missing extra leaves
        // it null.
        feedInfo = intent.getParcelableExtra("feed_info");

        autoCenter = true;
        // Keeps the screen on for as long as this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_place_map);

        setupToolbar();
        setupMap();
    }

    /**
     * Stops the updates tied to locationCallback; if no client was ever built, nothing was started
     * and nothing is removed.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /**
     * Acts only when both permissions got an answer for request 100 or 101; any other length, such
     * as an empty result from an interrupted request, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == this.permissions.length && (requestCode == 100 || requestCode == 101)) {
            boolean granted = true;

            // Every result must be granted; a single denial marks the whole request as denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                // Code 100 resumes the first stage with a last-location request whose outcome
                // calls startLocationUpdates; code 101 starts continuous updates directly.
                if (requestCode == 100) {
                    if (isGpsEnabled()) {
                        if (locationRequest == null) {
                            locationRequest = new LocationRequest();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            locationRequest.setInterval(0);
                            locationRequest.setFastestInterval(10000);
                        }

                        if (locationClient == null)
                            locationClient = LocationServices.getFusedLocationProviderClient(this);

                        Task<Location> task = locationClient.getLastLocation();
                        task.addOnSuccessListener(this);
                        task.addOnFailureListener(this);

                        return;
                    }
                } else {
                    if (isGpsEnabled()) {
                        if (locationRequest == null) {
                            locationRequest = new LocationRequest();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            locationRequest.setInterval(0);
                            locationRequest.setFastestInterval(10000);
                        }

                        if (locationClient == null)
                            locationClient = LocationServices.getFusedLocationProviderClient(this);
                        locationClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback,
                                Looper.myLooper()
                        );

                        return;
                    }

                }

                // Reached when permissions were granted but no provider is on, for either request
                // code.
                showGpsSettingsDialog();
                return;

            } else {
                // On denial, msg2 is shown when a rationale is due for either permission and msg3
                // otherwise, such as after the user chose not to be asked again; the confirm
                // button only dismisses the snackbar and asks for nothing.
                View view = findViewById(R.id.map_root);
                Snackbar snackbar = null;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])) {

                    if (view != null) {

                        snackbar = Snackbar.make(view, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg2), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        snackbar.show();
                    }

                } else {

                    if (view != null) {

                        snackbar = Snackbar.make(view, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg3), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        snackbar.show();
                    }
                }

            }
        }
    }

}
