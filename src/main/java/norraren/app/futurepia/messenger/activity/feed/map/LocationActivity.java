/*
 * Lets the user pick a point on a Google map and hands that point back. Non-mining feeds get the
 * coordinates plus a geocoded address; mining feeds first ask the server whether the point may be
 * used, then open WriteFeedActivity with the point stored in the feed info. The selected point
 * lives in currentLocation: location fixes and the failure fallback write it, and every
 * camera-idle event overwrites it with the camera centre. Without starting coordinates, startup
 * checks permissions and providers, fetches the last known fix and then requests continuous
 * updates; with them, the camera jumps there once the map is ready and updates start directly.
 * Permission, settings and write results return through request codes 100, 101 and 2001.
 */
package norraren.app.futurepia.messenger.activity.feed.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivity;
import norraren.app.futurepia.messenger.mapsearch.PlaceSearchAdapter;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.network.feed.info.CheckFeedMineDistanceRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 마이닝 피드 작성시 사용할 맵위치 선택화면이다.
 * 맵화면에서 장소 검색도 가능하다.
 */
public class LocationActivity extends AppCompatActivity
        implements OnMapReadyCallback, OnSuccessListener<Location>, OnFailureListener,
        PlaceSearchAdapter.OnPredictionClickListener {

    /** 위치를 얻지 못했을 때 사용하는 기본 좌표. */
    private static final Double DEFAULT_LATITUDE = 0.0;
    /**
     * Longitude reuses the latitude value, so the fallback point is (0.0, 0.0). onFailure writes
     * it into currentLocation, and the GPS dialog's dismiss handler animates the map there.
     */
    private static final Double DEFAULT_LONGITUDE = DEFAULT_LATITUDE;

    /**
     * 검색화면 상태 모드값. 입력하는 단계에 따라 변경.
     */
    private enum SearchState {BEFORE_SEARCH, AFTER_SEARCH}

    /**
     * Set to BEFORE_SEARCH on each query change, and to AFTER_SEARCH on submit or a search-icon
     * tap.
     */
    private SearchState searchState;

    /** 작성 피드 정보. */
    private FeedTypes.RewardType feedType;         // 피드의 종류
    private FeedTypes.EditMode feedMode;           // 피드작성/수정 모드
    /**
     * Feed being written. It arrives in the caller's intent and receives the chosen coordinates
     * and address before WriteFeedActivity opens. It is then replaced by the copy
     * WriteFeedActivity returns and is sent back from finish() in WRITE mode.
     */
    private MessageDetail feedInfo;
    /**
     * Shown by the mining next button and dismissed by each branch of the server response in
     * checkFeedMineDistance.
     */
    private LoadingDialog loadingDialog;

    /** LOCATION 관련 설정. */
    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * While true, camera moves jump instead of animating and location updates are applied. The
     * first update that finds currentLocation already set clears it, and after that every update
     * is ignored.
     */
    private boolean followCurrentLocation = true;
    private Location currentLocation = null;
    /**
     * Latest device fix, kept apart from currentLocation so the search bias keeps using the device
     * position after the user pans the map.
     */
    private Location myLocation = null;
    private FusedLocationProviderClient fusedLocationClient = null;
    private LocationRequest locationRequest = null;
    private Marker marker = null;
    private GoogleMap googleMap = null;         // 맵 제어 객체
    private double initialLatitude = -1;
    private double initialLongitude = -1;
    /**
     * Backing list given to the PlaceSearchAdapter when the adapter is first built;
     * onPredictionClick indexes into it by the clicked position.
     */
    ArrayList<AutocompletePrediction> predictions = null;
    /**
     * Copied from WriteFeedActivity's result; finish() forwards it to the caller in WRITE mode.
     */
    private boolean writeComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        followCurrentLocation = true;

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // -1 is the default when the extra is missing. -1 in both fields is treated
        // everywhere as no starting coordinate.
        initialLatitude = getIntent().getDoubleExtra("latitude", -1);
        initialLongitude = getIntent().getDoubleExtra("longitude", -1);

        setContentView(R.layout.activity_now_location_for_write_feed);

        // readIntentExtras must run before setupToolbar, because the toolbar chooses between the
        // next button and the check button from feedType. initViews comes last and may start the
        // permission flow.
        readIntentExtras();
        setupToolbar();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the WriteFeedActivity launched by checkFeedMineDistance; 2001 is the system
        // location settings screen opened from the GPS dialog.
        switch (requestCode) {
            case 101:
                // Leaving WriteFeedActivity without a result gives null data, and then the earlier
                // feedInfo is kept.
                if (null == data) return;
                feedInfo = data.getParcelableExtra("feed_info");
                writeComplete = data.getBooleanExtra("feed_write_complete", false);
                // Once writing is done this screen closes too, and finish() attaches feed_info and
                // the flag in WRITE mode.
                if (writeComplete) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2001:
                // Back from settings, the permission and last-location flow restarts only if a
                // provider is now on; otherwise nothing happens and the dialog is not shown again.
                if (isGpsEnabled())
                    checkLocationPermission();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        feedType = null;
        feedMode = null;
        if (null != feedInfo) feedInfo = null;

        if (loadingDialog != null) loadingDialog = null;

        // Removal must pass the same callback instance that was registered in
        // requestLocationUpdates.
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Only the exact pair (-1, -1) means there is no start point; for example, latitude 37.5 with
     * longitude -1 still counts as a start point.
     */
    private boolean hasInitialLocation() {
        return !(initialLatitude == -1 && initialLongitude == -1);
    }

    private void readIntentExtras() {
        // When the intent carries no extras, feedType stays null and setupToolbar shows the check
        // button.
        if (getIntent().getExtras() != null) {
            feedType = (FeedTypes.RewardType) getIntent().getSerializableExtra("feed_type");
            feedMode = (FeedTypes.EditMode) getIntent().getSerializableExtra("feed_mode");
            feedInfo = getIntent().getParcelableExtra("feed_info");
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        predictions = new ArrayList<>();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so googleMap is still null for the rest of this method, and the
        // location code checks for that.
        mapFragment.getMapAsync(this);

        // With start coordinates this step is skipped; onMapReady moves the camera there and
        // starts updates itself.
        if (!hasInitialLocation())
            checkLocationPermission();

        // Only the layout manager is set here; the adapter is built by the first non-empty search
        // result.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_map_search);
        list.setLayoutManager(layoutManager);
    }

    /** 툴바와 버튼 초기화. */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        // ActionBar로 사용하기 위한 tool bar layout을 적용
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_select_location);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom view is stretched to fill the whole action bar.
        View viewActionBar = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = viewActionBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewActionBar.setLayoutParams(params);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        View activityBack = toolbar.findViewById(R.id.back);

        toolbarTitle.setText(R.string.gps_selection_location_for_write_feed_title);
        activityBack.setOnClickListener(v -> finish());
        // 미니맵검색 버튼
        LinearLayout icons = (LinearLayout) findViewById(R.id.li_map_icon);
        icons.setVisibility(View.VISIBLE);
        ImageView searchIc = findViewById(R.id.iv_btn_map_search);
        searchIc.setVisibility(View.VISIBLE);
        // Opening the window registers the search listeners again each time; closing it only hides
        // it and leaves any typed query in place.
        searchIc.setOnClickListener(v -> {
            LinearLayout searchWindow = findViewById(R.id.li_map_search);
            if (searchWindow.getVisibility() == View.VISIBLE)
                searchWindow.setVisibility(View.GONE);
            else if (searchWindow.getVisibility() == View.GONE) {
                searchWindow.setVisibility(View.VISIBLE);
                setupSearchView();
            }

        });
        // Mining feeds get a next button that asks the server before writing. Every other type,
        // including a null feedType, gets a check button that returns the point directly.
        if (feedType != null && feedType == FeedTypes.RewardType.MINING) {
            // 마이닝 피드 작성시엔 다음 버튼으로 작성화면으로 이동한다.
            FrameLayout buttonNext = (FrameLayout) findViewById(R.id.btn_map_write_next);
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Does nothing until currentLocation exists, which needs a fix, the failure
                    // fallback or one camera-idle event.
                    if (null != currentLocation) {
                        loadingDialog.show();
                        checkFeedMineDistance();
                    }
                }
            });
        } else {
            // 마이닝을 제외한 체크버튼이 필요한 경우..
            ImageView buttonDone = (ImageView) findViewById(R.id.iv_btn_map_write_check);
            buttonDone.setVisibility(View.VISIBLE);
            buttonDone.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (null != currentLocation) {
                        // The coordinates put in the result are read from currentLocation when the
                        // address arrives. The caller receives latitude, longitude and address
                        // extras with RESULT_OK.
                        new LocationHelper2(LocationActivity.this)
                                .geocodeAddress(currentLocation.getLatitude(), currentLocation.getLongitude(), address -> {
                                    Intent intent = new Intent();
                                    intent.putExtra("latitude", currentLocation.getLatitude());
                                    intent.putExtra("longitude", currentLocation.getLongitude());
                                    intent.putExtra("address", address);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                });
                    }
                }
            });
        }

        // Starts hidden, so the search icon's first tap takes the GONE branch and opens the
        // window.
        LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.li_map_search);
        layoutSearch.setVisibility(View.GONE);
    }

    /** 검색창의 입력/검색 리스너를 설정한다. */
    private void setupSearchView() {
        SearchView searchView = (SearchView) findViewById(R.id.sw_map_search);
        // Reaches the inner query field through the SearchView's internal text id to set its size
        // to 13.3sp.
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchState = SearchState.AFTER_SEARCH;
                searchPlaces(query);
                // Returning false leaves the SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke starts a search; replies for older queries are filtered out in
                // searchPlaces.
                searchState = SearchState.BEFORE_SEARCH;
                searchPlaces(query);
                return false;
            }
        });
        // Runs whatever query is already in the box when the search icon expands the view.
        searchView.setOnSearchClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                searchState = SearchState.AFTER_SEARCH;
                String query = searchView.getQuery().toString();
                searchPlaces(query);
            }
        });
    }

    private void searchPlaces(String result) {
        // Search for places
        RecyclerView resultList = (RecyclerView) findViewById(R.id.rv_map_search);
        LocationHelper2 locationHelper = new LocationHelper2(this);
        // The bias point starts at the intent coordinates, is overridden by currentLocation and
        // then by myLocation, so the device fix wins. Example: intent (-1, -1), camera centre
        // (37.5, 127.0) and no fix yet gives a search biased to (37.5, 127.0).
        double lat = initialLatitude;
        double lng = initialLongitude;
        if (null != currentLocation) {
            lat = currentLocation.getLatitude();
            lng = currentLocation.getLongitude();
        }
        if (null != myLocation) {
            lat = myLocation.getLatitude();
            lng = myLocation.getLongitude();
        }
        locationHelper.searchPlaces(result, lat, lng, place -> {
            SearchView searchView = (SearchView) findViewById(R.id.sw_map_search);
            String query = searchView.getQuery().toString();
            // Drops replies for older queries. Typing "ca" then "caf" starts two searches, and if
            // the "ca" reply arrives while the box holds "caf", it is ignored.
            if (query.equals(result) && null != predictions) {
                if (!place.isEmpty()) {
                    searchView.setBackground(null);
                    resultList.setVisibility(View.VISIBLE);
                    // Later results reuse the existing adapter with the new predictions and query;
                    // the predictions field receives items only when the adapter is first built.
                    PlaceSearchAdapter adapter = (PlaceSearchAdapter) resultList.getAdapter();
                    if (adapter != null) {
                        adapter.onQueryChanged(result);
                        adapter.setPredictions(place);
                    } else {
                        predictions.addAll(place);
                        adapter = new PlaceSearchAdapter(
                                LocationActivity.this, predictions, result);
                        adapter.setOnPredictionClickListener(LocationActivity.this);
                        resultList.setAdapter(adapter);
                    }
                } else {
                    // With no matches, the box background is restored and the list is hidden.
                    searchView.setBackground(getResources().getDrawable(R.drawable.searchbox_bg_map));
                    resultList.setVisibility(View.GONE);
                }
            }
        });
    }

    // the google map search place callback api(adapter)
    @Override
    public void onPredictionClick(int position) {
        // Looks up the coordinates of the prediction at the clicked position by its place id; a
        // null place leaves the screen unchanged.
        if (predictions != null && !predictions.isEmpty()) {
            LocationHelper2 locationHelper = new LocationHelper2(this);
            locationHelper.fetchPlaceLocation(predictions.get(position).getPlaceId(), place -> {
                if (place != null) {
                    RecyclerView searchList = (RecyclerView) findViewById(R.id.rv_map_search);
                    searchList.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    SearchView searchInput = (SearchView) findViewById(R.id.sw_map_search);
                    searchInput.setBackground(getResources().getDrawable(R.drawable.searchbox_bg_map));
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Uses zoom 15 as elsewhere. Once the camera settles, onCameraIdle makes this
                    // place the selected point.
                    CameraUpdate locationResult = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.0f);
                    // Jumps while the device is still being followed and animates afterwards, the
                    // same rule moveCameraTo uses.
                    if (followCurrentLocation)
                        googleMap.moveCamera(locationResult);
                    else
                        googleMap.animateCamera(locationResult);
                }
            });
        }
    }

    /** GOOGLE MAP 객체. */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Camera idle is where selection happens: every settle copies the camera target into
        // currentLocation.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The hint is shown only after following has ended and a move start has been seen
                // since the last settle. A cancelled move clears cameraMoving, so it shows no
                // hint.
                if (!followCurrentLocation && cameraMoving) {
                    cameraMoving = false;
                    toastHandler.sendEmptyMessage(1000);
                }
                if (googleMap != null) {
                    // clear() removes every marker and shape drawn on the map at each settle.
                    googleMap.clear();

                    // Created on the first settle if no fix or fallback has set it yet.
                    if (currentLocation == null)
                        currentLocation = new Location("CURRENT_POINT");
                    currentLocation.setLatitude(googleMap.getCameraPosition().target.latitude);
                    currentLocation.setLongitude(googleMap.getCameraPosition().target.longitude);
                }
            }
        });
        // Any move start hides the hint at once and arms the idle check.
        googleMap.setOnCameraMoveStartedListener(reason -> {
            cameraMoving = true;
            TextView tvToast = (TextView) findViewById(R.id.tv_map_toast);
            tvToast.setVisibility(View.GONE);
        });
        googleMap.setOnCameraMoveCanceledListener(() -> cameraMoving = false);
        // Hides the built-in my-location button; the location layer itself is turned on by
        // setMyLocationEnabled in the permission paths.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
        // 이전 채굴 좌표가 있다면, 초기 카메라 이동위치를 설정한다.
        if (hasInitialLocation()) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(initialLatitude, initialLongitude), 15.0f);

            if (followCurrentLocation)
                googleMap.moveCamera(cameraUpdate);
            else
                googleMap.animateCamera(cameraUpdate);

            // Start coordinates skip getLastLocation. Updates still run, but onLocationResult only
            // records them and never moves the camera while a start point exists.
            startLocationUpdates();
        }
    }

    /**
     * True from a camera move start until the next settle or cancel.
     */
    boolean cameraMoving = false;
    /**
     * True while a delayed 1001 hide message is queued, so at most one is pending.
     */
    boolean toastScheduled = false;

    /**
     * Receives the continuous fixes requested by startLocationUpdates and by the code-101
     * permission path, on the looper of the thread that requested them.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            // Trace: if getLastLocation already set currentLocation, the first result clears
            // following, overwrites the point and animates there, and every later result fails
            // this check. If currentLocation was null, the first result creates it and jumps the
            // camera, and the second result ends following.
            if (followCurrentLocation) {
                // updating 요청 후, 계속적으로 위치를 이동하게 한다(follow).
                List<Location> results = locationResult.getLocations();
                if (results.size() > 0) {
                    // The last entry in the batch is the newest fix.
                    final Location location = results.get(results.size() - 1);

                    if (myLocation == null) {
                        myLocation = new Location("MY_POINT");
                    }
                    myLocation.setLatitude(location.getLatitude());
                    myLocation.setLongitude(location.getLongitude());

                    if (currentLocation != null)    // no follow on the move to next current location
                        followCurrentLocation = false;
                    else
                        currentLocation = new Location("CURRENT_POINT");

                    currentLocation.setLatitude(location.getLatitude());
                    currentLocation.setLongitude(location.getLongitude());
                }

                // With start coordinates, fixes are stored but the camera stays where onMapReady
                // put it.
                if (null != currentLocation
                        && !hasInitialLocation())
                    moveCameraTo(currentLocation);
            }
        }
    };

    @Override
    public void onFailure(Exception e) {
        // No location result
        if (null == currentLocation)
            currentLocation = new Location("CURRENT_POINT");
        currentLocation.setLatitude(DEFAULT_LATITUDE);
        currentLocation.setLongitude(DEFAULT_LONGITUDE);

        startLocationUpdates();
    }

    @Override
    public void onSuccess(Location location) {
        // 처음 위치값 파악을 위한 getLastLocation
        if (location != null) {
            if (currentLocation == null) currentLocation = new Location("CURRENT_POINT");

            currentLocation.setLatitude(location.getLatitude());
            currentLocation.setLongitude(location.getLongitude());

            if (currentLocation != null)
                moveCameraTo(currentLocation);
        } // else, request continuous location service in startLocationUpdates()
        startLocationUpdates();
    }

    /**
     * Zoom level 15. Before onMapReady this does nothing, so a fix arriving that early only sets
     * currentLocation.
     */
    public void moveCameraTo(Location location) {
        if (marker != null)
            marker.remove();

        if (location != null) {
            CameraUpdate locationResult = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f);
            if (googleMap != null) {
                if (followCurrentLocation)
                    googleMap.moveCamera(locationResult);
                else
                    googleMap.animateCamera(locationResult);
            }
        }
    }

    /**
     * Both fine and coarse location must be granted. With a provider on, the request object and
     * client are built once and shared with startLocationUpdates and the permission result. The
     * last fix is then reported to onSuccess or onFailure, and each of them starts updates.
     */
    private void checkLocationPermission() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, locationPermissions[0]);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, locationPermissions[1]);

        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            if (isGpsEnabled()) {
                if (locationRequest == null) {
                    locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(0);
                    locationRequest.setFastestInterval(10000L);
                }

                if (fusedLocationClient == null)
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                Task<Location> lastLocation = fusedLocationClient.getLastLocation();
                lastLocation.addOnSuccessListener(this);
                lastLocation.addOnFailureListener(this);
            } else
                showGpsSettingsDialog();
        } else {
            // ActivityCompat.requestPermissions will automatically invoke onRequestPermissionsResult callback.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[0])) {
                View perView = findViewById(R.id.map_root);
                if (perView != null) {
                    Snackbar.make(perView, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.common_confirm), v -> ActivityCompat.requestPermissions(this, locationPermissions,
                                    100)).show();
                }
            } else
                ActivityCompat.requestPermissions(this, locationPermissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only when there are exactly two results and the code is 100 or 101; an empty
        // results array falls through with nothing done.
        boolean accepted = false;
        if (grantResults.length == locationPermissions.length) {
            if (requestCode == 100 || requestCode == 101) {
                // Every result must be granted: [GRANTED, DENIED] stops at the second and leaves
                // accepted false, while [GRANTED, GRANTED] ends with true.
                for (int grantResult : grantResults)
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        accepted = false;
                        break;
                    } else
                        accepted = true;

                if (accepted) {
                    // Code 100 repeats checkLocationPermission: last fix first, then onSuccess or
                    // onFailure start updates. Code 101 repeats startLocationUpdates and requests
                    // updates directly.
                    if (requestCode == 100) {
                        if (isGpsEnabled()) {
                            if (null != googleMap)
                                googleMap.setMyLocationEnabled(true);

                            if (locationRequest == null) {
                                locationRequest = new LocationRequest();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(0);
                                locationRequest.setFastestInterval(10000L);
                            }

                            if (fusedLocationClient == null)
                                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                            Task<Location> lastLocation = fusedLocationClient.getLastLocation();
                            lastLocation.addOnSuccessListener(this);
                            lastLocation.addOnFailureListener(this);
                        } else
                            showGpsSettingsDialog();
                    } else {
                        if (isGpsEnabled()) {
                            if (locationRequest == null) {
                                locationRequest = new LocationRequest();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(0);
                                locationRequest.setFastestInterval(10000L);
                            }

                            if (fusedLocationClient == null)
                                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

                            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        } else
                            showGpsSettingsDialog();
                    }
                } else {
                    // On denial, msg2 is shown if the system would still show a rationale for
                    // either permission; otherwise msg3 is shown, as after the user chose not to
                    // be asked again. Both confirm actions only dismiss the snackbar.
                    View perView = findViewById(R.id.map_root);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[0])
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[1])) {
                        if (perView == null) return;
                        Snackbar.make(perView, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg2),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    } else {
                        if (perView == null) return;
                        Snackbar.make(perView, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg3),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }
                }
            }
        }
    }

    /**
     * Shown when neither the GPS nor the network provider is on. The settings screen opens with
     * code 2001 so onActivityResult can retry.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LocationActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg1));
        alertDialogBuilder
                .setMessage(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg2))
                .setCancelable(true)
                .setPositiveButton(
                        getString(R.string.gps_selection_location_for_write_feed_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 2001);
                            }
                        })
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Also fires after either button. While following is still on and no point
                    // exists yet, the map animates to the (0, 0) fallback at zoom 8.
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (followCurrentLocation) {
                            if (currentLocation == null) {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), 8.0f);
                                if (googleMap != null)
                                    googleMap.animateCamera(cameraUpdate);
                            }
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /** 현재 좌표로 마이닝 가능 여부를 서버에 확인한 뒤 작성화면으로 이동한다. */
    private void checkFeedMineDistance() {
        // Callers ensure currentLocation is non-null and the loading dialog is showing; each
        // response branch dismisses it.
        CheckFeedMineDistanceRequest requestInf = new CheckFeedMineDistanceRequest();
        requestInf.setKey(new UserManager().getKey(this));
        // Coordinates are sent as strings via String.valueOf, for example 37.5 becomes "37.5".
        requestInf.setLat(String.valueOf(currentLocation.getLatitude()));
        requestInf.setLng(String.valueOf(currentLocation.getLongitude()));
        new FeedManager().checkFeedMineDistance(requestInf, new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    String status = json.getString("status");
                    // Only status "success" lets the flow continue; any other status shows the
                    // info dialog with the already-registered-location text.
                    if ("success".equals(status)) {
                        new LocationHelper2(LocationActivity.this)
                                .geocodeAddress(currentLocation.getLatitude(), currentLocation.getLongitude(),
                                        address -> {
                                            if (loadingDialog != null) loadingDialog.dismiss();

                                            // Without a feedInfo from the intent, the loading
                                            // dialog closes and nothing opens.
                                            if (feedInfo == null) return;
                                            // The point is stored in the feed's existing fields:
                                            // latitude in sourceUrl, longitude in hint and address
                                            // in thumbnail. WriteFeedActivity receives them
                                            // through feed_info.
                                            feedInfo.setSourceUrl(String.valueOf(currentLocation.getLatitude()));
                                            feedInfo.setHint(String.valueOf(currentLocation.getLongitude()));
                                            feedInfo.setThumbnail(address);

                                            Intent intent = new Intent(LocationActivity.this, WriteFeedActivity.class);
                                            intent.putExtra("feed_type", feedType);
                                            intent.putExtra("feed_mode", feedMode);
                                            intent.putExtra("feed_info", feedInfo);
                                            // Request code 101 brings the edited feed and
                                            // completion flag back to onActivityResult.
                                            startActivityForResult(intent, 101);
                                        });
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        new InfoDialog(LocationActivity.this,
                                R.string.homepage_write_already_registered_location, 0, null).show();
                    }
                } catch (Exception e) {
                    // JSON errors, such as a missing status key, land here; the dialog is
                    // dismissed and the error is logged without any message to the user.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError(getApplicationContext(), "LocationActivity", e, "checkFeedMineDistance");
                }
            }
        });
    }

    /**
     * True when either the GPS or the network provider is on, so network-only positioning is
     * enough.
     */
    public boolean isGpsEnabled() {
        boolean isGpsEnabled = false;
        boolean isWifiEnabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isWifiEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (isGpsEnabled || isWifiEnabled);
    }

    /**
     * Makes the same permission and provider checks as checkLocationPermission but requests
     * continuous updates into locationCallback instead of a last fix. Without permission it asks
     * with code 101, whose result requests updates directly.
     */
    private void startLocationUpdates() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, locationPermissions[0]),
                coarseLocationPermission = ContextCompat.checkSelfPermission(this, locationPermissions[1]);
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            if (isGpsEnabled()) {
                if (googleMap != null)
                    googleMap.setMyLocationEnabled(true);

                if (locationRequest == null) {
                    locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(0);
                    locationRequest.setFastestInterval(10000L);
                }

                if (fusedLocationClient == null)
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } else
                showGpsSettingsDialog();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[0])) {
                View perView = findViewById(R.id.map_root);
                if (null != perView) {
                    Snackbar.make(perView, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.common_confirm), v ->
                                    ActivityCompat.requestPermissions(this, locationPermissions, 101)).show();
                }
            } else
                ActivityCompat.requestPermissions(this, locationPermissions, 101);
        }
    }

    @Override
    public void finish() {
        // In WRITE mode the result is replaced by feed_info and writeComplete, even when the check
        // button or onActivityResult set one before. Other modes keep whatever was set. The back
        // arrow, the check button and a completed write all end here.
        if (feedMode == FeedTypes.EditMode.WRITE) {
            Intent intent = new Intent();
            intent.putExtra("feed_info", feedInfo);
            intent.putExtra("feed_write_complete", writeComplete);
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    // 카메라 이동이 끝난 뒤 안내 문구를 잠시 보여주고 숨긴다.
    Handler toastHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 comes from onCameraIdle and shows the hint if it is hidden, then queues
            // one 1001 hide 3000 ms later. Because of toastScheduled, a second settle cannot queue
            // another hide, so the timer counts from the first show.
            TextView tvToast = (TextView) findViewById(R.id.tv_map_toast);
            switch (msg.what) {
                case 1000:
                    if (tvToast.getVisibility() == View.GONE) {
                        tvToast.setVisibility(View.VISIBLE);
                        if (!toastScheduled) {
                            toastScheduled = true;
                            toastHandler.sendEmptyMessageDelayed(1001, 3000);
                        }
                    }
                    break;
                case 1001:
                    toastScheduled = false;
                    // Sets the fade-out animation before hiding the view.
                    tvToast.setAnimation((AnimationUtils.loadAnimation(LocationActivity.this, R.anim.disappear)));
                    tvToast.setVisibility(View.GONE);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
