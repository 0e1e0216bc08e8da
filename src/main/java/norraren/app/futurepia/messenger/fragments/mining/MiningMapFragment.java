/*
 * Shows nearby mining feed items as markers on a Google Map inside a fragment, with a filter
 * bottom sheet that lives in the host activity's layout. onCreateView starts the map
 * asynchronously. After permission and location-settings checks it also asks for the last known
 * location, whose callbacks go on to start continuous location updates. The map callback and the
 * first location fix each place the camera and request feeds around that point, and the sheet's
 * confirm button requests again with category, hotspot and deadline filters. Each successful
 * response updates the hotspot count text and redraws every marker, and tapping a marker's info
 * window opens the feed detail screen. The async callbacks coordinate through shared fields:
 * googleMap, myLocation, followMyLocation, selectedLatLng and bottomSheetView.
 */
package norraren.app.futurepia.messenger.fragments.mining;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.mapsearch.CategoryAdapter;
import norraren.app.futurepia.messenger.mapsearch.MarkerInfoWindowAdapter;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.RankUser;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MiningMapFragment extends Fragment implements OnMapReadyCallback, OnSuccessListener<Location>, OnFailureListener {
    
    private static final String TAG = "MiningMapFragment";
    /**
     * Request code for the system location-settings screen opened from the settings dialog;
     * onActivityResult matches it to retry the location lookup once location is enabled.
     */
    private static final int LOCATION_SETTING_REQUEST_CODE = 2001;
    
    // 위치를 모를 때 보여줄 기본 지도 좌표
    private static final Double defaultLatitude  = 0D;
    /**
     * Both default coordinates share one value. They are used only with zoom 8: in onMapReady when
     * no place or location is known, and in the settings dialog's dismiss listener.
     */
    private static final Double defaultLongitude = defaultLatitude;
    
    /**
     * Index 0 is fine location and index 1 coarse location. Every location path needs both
     * granted, and onRequestPermissionsResult ignores any result whose length differs from this
     * array's.
     */
    private String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    
    /**
     * True while the camera should follow the next fix. It is cleared when a camera move starts
     * once a place is selected (listener set in R) and after moveCameraTo handles a non-null
     * location. Once it is false, locationCallback returns early and tracking no longer updates
     * myLocation.
     */
    private boolean                      followMyLocation   = true;
    /**
     * Created lazily by the first of requestCurrentLocation, startLocationTracking or the
     * permission result handler to get past its checks, and shared by all of them afterwards.
     * onPause checks for null because tracking may never have started.
     */
    private FusedLocationProviderClient  fusedLocationClient  = null;
    /**
     * Built once, with the same settings wherever it is first needed: high accuracy, an interval
     * of 0 and a fastest interval of 10000 ms.
     */
    private LocationRequest              locationRequest         = null;
    /**
     * Null until onMapReady runs, which can be after the first location result, so each camera or
     * marker step checks it first.
     */
    private GoogleMap                    googleMap              = null;
    /**
     * Created as a new Location once and then updated in place by onSuccess and locationCallback,
     * so callers of getMyLocation hold the same object that later fixes change.
     */
    private Location                     myLocation          = null;
    /**
     * Set from moveCameraToPlace or setSelectedLatLng. When non-null it wins over myLocation as
     * the camera target in onMapReady, and it lets the camera idle listener end following.
     */
    private LatLng                       selectedLatLng            = null;
    private View                         rootView                  = null;
    /**
     * The inflated filter panel, added to the activity's composition container; the confirm button
     * and showFeedMarkers read its hotspot and deadline selection states.
     */
    private View                         bottomSheetView           = null;
    /**
     * Count shown in the hotspot filter label; replaced by each successful feed response's
     * hot_count.
     */
    private int                          hotCount                = 10;
    /**
     * Set only after location updates are requested, so onResume restarts updates that onPause
     * removed; it is never cleared.
     */
    private boolean                      locationTrackingRequested = false;
    
    public MiningMapFragment() {}
    
    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static MiningMapFragment newInstance() {
        
        MiningMapFragment fragment = new MiningMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mining_map, container, false);
        
        // A recreated view starts following again, so the next fix recenters the camera and
        // reloads feeds.
        followMyLocation = true;
        
        MapView mapView = rootView.findViewById(R.id.mv_mining_map);
        // MapView needs the host's lifecycle calls forwarded; this call and the onResume, onPause,
        // onDestroy and onLowMemory overrides pass them on to the same view, found by id.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, and the location lookup below is also asynchronous, so either may
        // finish first; onMapReady and moveCameraTo each cope with the other's data being absent.
        mapView.getMapAsync(this);
        
        // Checks permissions and location settings, then asks for the last known location; its
        // success or failure callback continues into startLocationTracking.
        requestCurrentLocation();
        
        // Needs getActivity(), since the sheet views live in the activity's layout.
        setupBottomSheet();
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // rootView is null when this runs before onCreateView has inflated the layout.
        if (rootView != null) {
            MapView mapView = rootView.findViewById(R.id.mv_mining_map);
            mapView.onResume();
        }
        // Runs only once tracking has been requested, so the first resume after onCreateView does
        // not start updates before the permission and settings checks have run.
        if (locationTrackingRequested) {
            startLocationTracking();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        if (rootView != null) {
            MapView mapView = rootView.findViewById(R.id.mv_mining_map);
            mapView.onPause();
        }
        // Stops the fix stream while paused; locationTrackingRequested stays true, so onResume
        // requests it again.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (rootView != null) {
            // rootView outlives onDestroyView, so the MapView is still reachable here.
            MapView mapView = rootView.findViewById(R.id.mv_mining_map);
            mapView.onDestroy();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Detaches the panel from the activity's container so a later setupBottomSheet does not
        // stack a second copy; the parent check skips this when it is already detached.
        if (bottomSheetView != null && bottomSheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bottomSheetView.getParent()).removeView(bottomSheetView);
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
        if (rootView != null) {
            MapView mapView = rootView.findViewById(R.id.mv_mining_map);
            mapView.onLowMemory();
        }
    }
    
    /**
     * Null until onSuccess or the first tracked fix; after that, the same instance that later
     * fixes overwrite in place.
     */
    public Location getMyLocation() {
        
        return myLocation;
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        
        // Stored for the location, marker and camera code, which all skip map work while this is
        // null.
        this.googleMap = googleMap;
        
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);  // GPS 위치로 이동 버튼
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The location dot is enabled here only if fine location is already granted;
        // startLocationTracking enables it again once both permissions are granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true); // GPS 위치 표시 점
        }
        
        // 'Info Window 꾸미기' 를 위한 CustomAdapter 적용, 커스텀뷰의 정보 셋팅
        MarkerInfoWindowAdapter markerInfoWindowAdapter = new MarkerInfoWindowAdapter(getContext());
        // Info windows are drawn by this adapter from each marker's title and snippet, set in
        // showFeedMarkers.
        this.googleMap.setInfoWindowAdapter(markerInfoWindowAdapter);
        // Once a place is selected, any camera move start ends following, which also stops
        // locationCallback from updating myLocation.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            // 카메라 이동 시작
            @Override
            public void onCameraIdle() {
                if (selectedLatLng != null) {
                    followMyLocation = false;
                }
            }
        });
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            // 지도 탭 누름
            @Override
            public void onMapClick(LatLng latLng) {
            
            }
        });
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // 마커 클릭 시, false 반환: 지도 이동, 마커 중앙 이동, true: 그렇지 않다면?
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each tap flips the info window between shown and hidden.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
                else {
                    marker.showInfoWindow();
                }
                // Returning false leaves the map's default marker-click handling in place as well.
                return false;
            }
        });
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            // InfoWindow 클릭 시 동작 정의
            @Override
            public void onInfoWindowClick(Marker marker) {
                
                // The tag is the MessageDetail set in showFeedMarkers; its feed index picks the
                // document FeedDetailActivity opens.
                Deal dealObj = (MessageDetail)marker.getTag();
                
                Intent goFeedIntent = new Intent(getContext(), FeedDetailActivity.class);
                goFeedIntent.putExtra("feed_index", dealObj.getFeedIdx());  // 몇번 문서보여줄지
                // With these flags, an existing FeedDetailActivity in the task is reused and the
                // activities above it are cleared, rather than a new copy being pushed.
                goFeedIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goFeedIntent);
            }
        });
        
        // Restyles one of the map's own views and adds the filter button; it reads rootView, which
        // onCreateView set before the map was requested.
        addMapButtons();

        LatLng targetLatLng;
        float zoom = 15.0f;
        
        // Target priority is a selected place, then the known location, both at zoom 15, else the
        // default point at zoom 8. For example, with no place chosen and myLocation already set by
        // onSuccess, the camera opens on myLocation at zoom 15.
        if (selectedLatLng != null) {
            targetLatLng = new LatLng(selectedLatLng.latitude, selectedLatLng.longitude);
        }
        else if (this.myLocation != null) {
            targetLatLng = new LatLng(this.myLocation.getLatitude(), this.myLocation.getLongitude());
        }
        else {
            // 기본 위치
            targetLatLng = new LatLng(defaultLatitude, defaultLongitude);
            zoom = 8.0f;
        } 
        CameraUpdate zoomLevel = CameraUpdateFactory.newLatLngZoom(targetLatLng, zoom);
        this.googleMap.moveCamera(zoomLevel);
    
        // First load around the chosen target, with no filters; the three nulls leave category,
        // hotspot and deadline unset in the request.
        loadMiningFeeds(targetLatLng.latitude, targetLatLng.longitude, null, null, null);
    }
    
    /**
     * The sheet views are looked up in the host activity, so its layout must provide
     * li_bottom_sheet_main, li_bottom_sheet_bar_main and li_bottom_sheet_composition_main. Each
     * call adds a bottomSheetView to the composition container, and onDestroyView removes it.
     */
    private void setupBottomSheet() {
    
        // The activity's sheet is made visible here and again through setBottomSheetVisible at the
        // end of setup.
        LinearLayout bottomSheet = getActivity().findViewById(R.id.li_bottom_sheet_main);
        bottomSheet.setVisibility(View.VISIBLE);
    
        // 하단 바텀시트
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(getActivity().findViewById(R.id.li_bottom_sheet_main));
        // thumb 클릭 시 상태 변화 (open <--> close)
        LinearLayout sheetThumb = getActivity().findViewById(R.id.li_bottom_sheet_bar_main);
        // Tapping the thumb expands the sheet from any other state and collapses it from expanded;
        // the filter button in addMapButtons toggles it the same way.
        sheetThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(getActivity().findViewById(R.id.li_bottom_sheet_main));
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        
        ///// 바텀 박스 //////////////////////////////////////////////////////////////////////////////////
        bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_mining_map, null);
        LinearLayout bottomSheetComposition = getActivity().findViewById(R.id.li_bottom_sheet_composition_main);
        // The panel is added to the activity's container, not to this fragment's view.
        bottomSheetComposition.addView(bottomSheetView);
        
        // 감지된 핫스팟 명소 갯수 문자열 변환
        if (bottomSheetView != null) {
            TextView tv_bottom_sheet_mining_map_hotspot = bottomSheetView.findViewById(R.id.tv_bottom_sheet_mining_map_hotspot);
            // The count is formatted only here, from hotCount at setup time (10 unless already
            // changed). Later responses update the field and this text.
            tv_bottom_sheet_mining_map_hotspot.setText(getContext().getString(R.string.bottom_sheet_mining_map_hotspot_reference, hotCount));
        }
        
        CategoryAdapter categoryAdapter = new CategoryAdapter(getContext());
        GridView categoryGridView = bottomSheetView.findViewById(R.id.gv_bottom_sheet_mining_map_category);
        categoryGridView.setAdapter(categoryAdapter);
        // 그리드 항목 클릭 처리
        categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection state is kept in the adapter, which confirm reads through
                // getItem(i).isSelected().
                categoryAdapter.toggleCategory(position);
            }
        });
        
        LinearLayout li_bottom_sheet_mining_map_hotspot = bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_hotspot);
        li_bottom_sheet_mining_map_hotspot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the filter itself: confirm turns it into "Y" or
                // "N", and showFeedMarkers checks the hotspot one when choosing icons.
                v.setSelected(!v.isSelected());
            }
        });

        LinearLayout li_bottom_sheet_mining_map_deadline = bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_deadline);
        li_bottom_sheet_mining_map_deadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        
        TextView tv_bottom_sheet_mining_map_cancel = bottomSheetView.findViewById(R.id.tv_bottom_sheet_mining_map_cancel);
        tv_bottom_sheet_mining_map_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the collapse when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(getActivity().findViewById(R.id.li_bottom_sheet_main));
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        
        // 적용 버튼
        TextView tv_bottom_sheet_mining_map_confirm = bottomSheetView.findViewById(R.id.tv_bottom_sheet_mining_map_confirm);
        tv_bottom_sheet_mining_map_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 내 위치 전달
                double latitude = 0.0f, longitude = 0.0f;
                // Filters are applied around the tracked location, not a selected place; with no
                // location yet, the request goes out with 0 for both coordinates.
                if (myLocation != null) {
                    latitude = myLocation.getLatitude();
                    longitude = myLocation.getLongitude();
                }
                // 선택한 카테고리 목록 전달 (0번 카테고리가 선택되면 카테고리 검색을 하지 않음)
                ArrayList<String> categories = new ArrayList<>();
                // Index 0 means no category filter: reaching a selected index 0 sets the list to
                // null and stops the loop. For example, selected items 2 and 5 give ["2", "5"],
                // while 0 and 3 selected give null, since index 0 is checked first.
                for (int i=0; i<categoryAdapter.getCount(); i++) {
                    if (categoryAdapter.getItem(i).isSelected()) {
                        if (i == 0) {
                            categories = null; // 카테고리 검색 필요 없음
                            break;
                        } else {
                            categories.add(String.valueOf(i));
                        }
                    }
                }
                // 핫 스팟 명소 선택 여부
                String hotspot = "N";
                // The panel view is looked up again at click time, so the current selection is
                // read.
                LinearLayout li_bottom_sheet_mining_map_hotspot = bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_hotspot);
                if (li_bottom_sheet_mining_map_hotspot.isSelected()) {
                    hotspot = "Y";
                }
                // 마감 임박 명소 선택 여부
                String deadline = "N";
                LinearLayout li_bottom_sheet_mining_map_deadline = bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_deadline);
                if (li_bottom_sheet_mining_map_deadline.isSelected()) {
                    deadline = "Y";
                }
                // Sends the request; its response redraws the markers and refreshes the hotspot
                // count.
                loadMiningFeeds(latitude, longitude, categories, hotspot, deadline);
                // 바텀 시트 닫기
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(getActivity().findViewById(R.id.li_bottom_sheet_main));
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        
        ImageView iv_bottom_sheet_mining_map_reset = bottomSheetView.findViewById(R.id.iv_bottom_sheet_mining_map_reset);
        iv_bottom_sheet_mining_map_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the hotspot and deadline selections and passes index 0 to the adapter;
                // nothing is reloaded until confirm is pressed.
                if (bottomSheetView != null) {
                    // 선택된 카테고리 리셋
                    categoryAdapter.toggleCategory(0);
                    // 핫스팟 명소, 마감임박 명소 리셋
                    bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_hotspot).setSelected(false);
                    bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_deadline).setSelected(false);
                }
            }
        });
    
        // The sheet was already made visible at the start of setup; this repeats it through the
        // shared helper.
        setBottomSheetVisible(true);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // [[Location Tracking Control]]
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void showLocationSettingsDialog() {
        // Skips the dialog when the fragment is no longer attached.
        if (getContext() == null) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        
        builder.setTitle(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg1));
        builder.setMessage(getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg2));
        
        builder.setCancelable(true);
        
        builder.setPositiveButton(getString(R.string.gps_selection_location_for_write_feed_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result comes back through onActivityResult with this request code, which
                // retries the location lookup if location is now on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, LOCATION_SETTING_REQUEST_CODE);
            }
        });
        
        builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        // Runs on every dismissal, whichever button closed the dialog. While still following with
        // no location known, the camera animates to the default point at zoom 8.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 설정값이 없는 경우에는 Map의 default 위치로 이동
                if (followMyLocation && myLocation == null) {
                    CameraUpdate zoomLevel = CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLatitude, defaultLongitude), 8);
                    if (googleMap != null) {
                        googleMap.animateCamera(zoomLevel);
                    }
                }
            }
        });
        
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    
    private void startLocationTracking() {
        // Starts continuous updates when both permissions are held and a provider is enabled;
        // otherwise it shows the settings dialog or asks for permissions with request code 101.
        int checkPermission1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int checkPermission2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        
        if (checkPermission1 == PackageManager.PERMISSION_GRANTED && checkPermission2 == PackageManager.PERMISSION_GRANTED) {
            
            // With location off, no updates are requested and locationTrackingRequested stays
            // false, so onResume will not retry; onActivityResult restarts the flow if the user
            // turns location on.
            if (isLocationEnabled() == false) {
                showLocationSettingsDialog();
                return;
            }
            
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true); // GPS 위치 표시 점
            }
            
            if (locationRequest == null) {
                // Only the first path to get here builds the request; the others reuse it.
                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(0L);
                locationRequest.setFastestInterval(10000);
            }
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
            }
            
            // NOTE: 지속해서 위치 추적하며 이동 이벤트는 locationCallback에서 처리함
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // Lets onResume request updates again after onPause removes them.
            locationTrackingRequested = true;
        }
        else {
            // 이전에 권한을 거절한 경우 안내 후 다시 요청
            if (shouldShowRequestPermissionRationale(locationPermissions[0])) {
                // The rationale snackbar appears only while the view exists. Its action asks again
                // with code 101, which onRequestPermissionsResult maps to starting updates.
                if (rootView != null) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(locationPermissions, 101);
                        }
                    });
                    snackbar.show();
                }
            } else {
                // Without a rationale, the system dialog is requested directly, and the answer
                // comes back to onRequestPermissionsResult.
                requestPermissions(locationPermissions, 101);
            }
        }
    }
    
    /**
     * Runs on the looper passed as Looper.myLooper() by whichever method requested updates. Each
     * accepted result is handed to moveCameraTo, which decides between a jump with a reload and a
     * plain animation.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
        
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            
            if (followMyLocation == false) {
                return;
            }
            
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                // The list is ordered oldest first, so the last entry is the newest fix. Only
                // latitude and longitude are copied; the fix's accuracy and time are not.
                Location location = locations.get(locations.size() - 1);
                
                if (myLocation == null) {
                    myLocation = new Location("MY_POINT");
                }
                myLocation.setLatitude(location.getLatitude());
                myLocation.setLongitude(location.getLongitude());
            }
            
            // An empty result still recenters on a previously stored location.
            if (myLocation != null) {
                moveCameraTo(myLocation);
            }
        }
    };
    
    /**
     * Location counts as enabled when either the GPS or the network provider is on; without a
     * context it reports false.
     */
    private boolean isLocationEnabled() {
        boolean locationEnabled = false;
        
        if (getContext() != null) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationEnabled = true;
            }
        }
        
        return locationEnabled;
    }
    
    /**
     * Same checks as startLocationTracking, but asks once for the last known location and uses
     * request code 100, whose grant leads back to getLastLocation.
     */
    private void requestCurrentLocation() {
        int checkPermission1 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int checkPermission2 = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        
        if (checkPermission1 == PackageManager.PERMISSION_GRANTED && checkPermission2 == PackageManager.PERMISSION_GRANTED) {
            
            if (isLocationEnabled() == false) {
                showLocationSettingsDialog();
                return;
            }

            if (locationRequest == null) {
                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(0L);
                locationRequest.setFastestInterval(10000);
            }
            if (fusedLocationClient == null) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
            }
            
            // NOTE: Success, Failure 콜백을 받는다.
            Task<Location> task = fusedLocationClient.getLastLocation();
            // This fragment is the listener: success and failure both end in
            // startLocationTracking, so tracking starts whether or not a cached location exists.
            task.addOnSuccessListener(this);
            task.addOnFailureListener(this);
        }
        else {
            // 이전에 권한을 거절한 경우 안내 후 다시 요청
            if (shouldShowRequestPermissionRationale(locationPermissions[0])) {
                if (rootView != null) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg1), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Code 100 tells onRequestPermissionsResult to fetch the last known
                            // location once granted.
                            requestPermissions(locationPermissions, 100);
                        }
                    });
                    snackbar.show();
                }
            }
            else {
                requestPermissions(locationPermissions, 100);
            }
        }
    }
    
    /**
     * getLastLocation can succeed with null when no cached fix exists. myLocation is still created
     * in that case, so it is non-null afterwards even without a fix; coordinates are copied only
     * from a non-null location.
     */
    @Override
    public void onSuccess(Location location) {
        if (myLocation != null) {
            if (location != null) {
                myLocation.setLatitude(location.getLatitude());
                myLocation.setLongitude(location.getLongitude());
            }
        }
        else {
            myLocation = new Location("MY_POINT");
            
            if (location != null) {
                myLocation.setLatitude(location.getLatitude());
                myLocation.setLongitude(location.getLongitude());
            }
        }
        
        // Continuous tracking starts after the one-shot lookup, whatever it returned.
        startLocationTracking();
    }
    
    @Override
    public void onFailure(Exception e) {
        // A failed lookup still moves on to continuous tracking, which repeats the permission and
        // settings checks.
        startLocationTracking();
    }
    
    /**
     * Handles answers to both request codes: 100 continues with the one-shot lookup and 101 with
     * continuous updates, each only when every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, has a different length and is
        // ignored.
        if (grantResults.length != locationPermissions.length) {
            return;
        }
        if (requestCode != 100 && requestCode != 101) {
            return;
        }
        
        boolean checkResult = true;
        // 모든 퍼미션을 허용했는지 체크합니다.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                checkResult = false;
                break;
            }
        }
        
        if (checkResult == true) {
            // Code 100 came from requestCurrentLocation, so the flow picks up where it stopped:
            // the settings check, then getLastLocation, whose callbacks start tracking.
            if (requestCode == 100) {
                if (isLocationEnabled() == false) {
                    showLocationSettingsDialog();
                    return;
                }

                if (locationRequest == null) {
                    locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(0L);
                    locationRequest.setFastestInterval(10000);
                }
                if (fusedLocationClient == null) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
                }
                
                // NOTE: Success, Failure 콜백을 받는다.
                Task<Location> task = fusedLocationClient.getLastLocation();
                task.addOnSuccessListener(this);
                task.addOnFailureListener(this);
            }
            else {
                // Code 101 came from startLocationTracking, so this branch requests updates
                // directly.
                if (isLocationEnabled() == false) {
                    showLocationSettingsDialog();
                    return;
                }

                if (locationRequest == null) {
                    locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(0L);
                    locationRequest.setFastestInterval(10000);
                }
                if (fusedLocationClient == null) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
                }
                
                // NOTE: 지속해서 위치 추적하며 이동 이벤트는 locationCallback에서 처리함
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                locationTrackingRequested = true;
            }
        }
        else {
            // Denial messages go into this fragment's own root layout, and only while the view
            // exists.
            if (rootView != null) {
                // The rationale check picks the message: the second one when the system would
                // still show a rationale for either permission, so asking again is possible; the
                // third when it would not.
                LinearLayout layoutRoot = rootView.findViewById(R.id.li_mining_map_root);
                // 거절했지만 다시 물을 수 있음
                if (shouldShowRequestPermissionRationale(locationPermissions[0]) || shouldShowRequestPermissionRationale(locationPermissions[1])) {
                    if (layoutRoot == null) {
                        return;
                    }
                    Snackbar snackbar = Snackbar.make(layoutRoot, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg2), Snackbar.LENGTH_INDEFINITE);
                    // The action only dismisses the snackbar; it does not ask for permission
                    // again.
                    snackbar.setAction(getString(R.string.common_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snackbar.show();
                    
                }
                else {   // 다시 묻지 않음
                    if (layoutRoot == null) {
                        return;
                    }
                    Snackbar snackbar = Snackbar.make(layoutRoot, getString(R.string.gps_selection_location_for_write_feed_permission_reject_err_msg3), Snackbar.LENGTH_INDEFINITE);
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
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the settings request code is handled; any other result falls through.
        switch (requestCode) {
            case LOCATION_SETTING_REQUEST_CODE: {
                // Retries only when a provider is now on; if the user came back with location
                // still off, nothing more happens.
                if (isLocationEnabled()) {
                    requestCurrentLocation();
                }
                break;
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // [[HTTP Request Result Handling]]
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadMiningFeeds(double latitude, double longitude, ArrayList<String> categoryIds, String hotspot, String dealine) {
        // RankUser carries the request. The nickname field holds the session key, lastPlayDate the
        // latitude and totalScore the longitude. rankList holds the category ids (null for no
        // filter), gameCode the hotspot flag and profileImg the deadline flag. Null or empty flags
        // are left unset, as on the first load from R.
        RankUser rankUser = new RankUser();
        
        UserManager um = new UserManager();
        rankUser.setNickname(um.getKey(getContext()));
        // 내 위치 전달
        rankUser.setLastPlayDate(latitude);
        rankUser.setTotalScore(longitude);
        // 선택한 카테고리 목록 전달
        rankUser.setRankList(categoryIds);
        // 핫 스팟 명소 전달
        if (hotspot != null && !hotspot.isEmpty()) {
            rankUser.setGameCode(hotspot);
        }
        // 마감 임박 명소 전달
        if (dealine != null && !dealine.isEmpty()) {
            rankUser.setProfileImg(dealine);
        }
        
        rankUser.setDomain("");
        
        // A new manager is made for each load, and the handler is built around this same instance,
        // so getCurrentRequest reads this load's request.
        FeedListManager flm = new FeedListManager();
        flm.getMineFeedMap(rankUser, createFeedResponseHandler(flm));
    }
    
    private ResponseListener createFeedResponseHandler(FeedListManager feedListManager) {
        return new ResponseListener() {
            
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam cmdParam = feedListManager.getCurrentRequest();
                    // Only a true result from handleResponse leads to reading the result map;
                    // otherwise the response is only logged.
                    if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {

                        ParamMap param = cmdParam.getResult();
                        // feeds becomes the list of MessageDetail items drawn below.
                        ArrayList<MessageDetail> feeds = AppUtils.castList(param.get("feeds"), MessageDetail.class);
                        // hot_count is unboxed from Integer into the int field. If it is missing
                        // or of another type, the resulting exception lands in the catch below and
                        // nothing is redrawn.
                        hotCount = (Integer) param.get("hot_count");
                        if (bottomSheetView != null) {
                            TextView tv_bottom_sheet_mining_map_hotspot = bottomSheetView.findViewById(R.id.tv_bottom_sheet_mining_map_hotspot);
                            tv_bottom_sheet_mining_map_hotspot.setText(getContext().getString(R.string.bottom_sheet_mining_map_hotspot_reference, hotCount));
                        }
                        // Redraws from scratch; markers from the previous response are cleared
                        // first.
                        showFeedMarkers(feeds);
                    }
                    else {
                        LogUtils.logInfo(TAG, "## getMineFeedMapHandler status not OK");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getMineFeedMapHandler");
                }
            }
        };
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // [[Map Markre Control]]
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void showFeedMarkers(ArrayList<MessageDetail> items) {
        // Drops the response when the view or map is not ready; no marker state is kept for later.
        if (rootView == null || googleMap == null) {
            return;
        }  
        // 모든 마커 지우기
        googleMap.clear();
        
        // A null list only clears the map; null items are skipped.
        if (items != null) {
            for (int i=0; i<items.size(); ++i) {
                MessageDetail item = items.get(i);
                if (item == null) {
                    continue;
                }
                
                MarkerOptions options = new MarkerOptions();
                // An item whose coordinates fail to parse is skipped and gets no marker; the rest
                // are still drawn.
                try {
                    // Latitude is parsed from getSourceUrl() and longitude from getHint2().
                    options.position(new LatLng(Double.parseDouble(item.getSourceUrl()), Double.parseDouble(item.getHint2())));
    
                    String[] category = getResources().getStringArray(R.array.small_category_type);
                    // The title fills the mining_map_marker format with the small_category_type
                    // string at the ordinal of the category found from getLevel2(), plus
                    // getSender2().
                    options.title(String.format(getString(R.string.mining_map_marker), category[CategoryProvider.Category.fromIndex(item.getLevel2()).ordinal()], item.getSender2()));
                    
                    // 카테고리 그룹에 따라 마커 아이콘 선택
                    BitmapDrawable bitmapDrawable;
                    // The icon follows the category group of getLevel2(): restaurant, convenience,
                    // culture and attraction have their own drawables, and every other group uses
                    // the etc icon.
                    if (CategoryProvider.CategoryGroup.fromCategory(item.getLevel2()) == CategoryProvider.CategoryGroup.RESTAURANT) {
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_restaurant);
                    }
                    else if (CategoryProvider.CategoryGroup.fromCategory(item.getLevel2()) == CategoryProvider.CategoryGroup.CONVENIENCE) {
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_convenience);
                    }
                    else if (CategoryProvider.CategoryGroup.fromCategory(item.getLevel2()) == CategoryProvider.CategoryGroup.CULTURE) {
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_culture);
                    }
                    else if (CategoryProvider.CategoryGroup.fromCategory(item.getLevel2()) == CategoryProvider.CategoryGroup.ATTRACTION) {
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_attraction);
                    }
                    else {
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_etc);
                    }

                    // The snippet is read by the info window adapter.
                    options.snippet(item.getThumbnail2());

                    // The hotspot filter's current selection in the panel decides this, not the
                    // filter that was sent with the request.
                    boolean hotspot_is_selected = bottomSheetView != null ? bottomSheetView.findViewById(R.id.li_bottom_sheet_mining_map_hotspot).isSelected() : false;
                    // 핫스팟 필터가 선택되어 있으면 핫스팟 명소는 핫스팟 아이콘으로 표시
                    if (hotspot_is_selected && item.getDescription2() != null && item.getDescription2().toUpperCase().equals("Y")) {
                        // The hotspot icon replaces the category icon only when the hotspot filter
                        // is selected and the item's getDescription2() is "Y" in any letter case;
                        // for example, "y" qualifies.
                        bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_map_hotspot);
                    }
                    // getBitmap needs a BitmapDrawable, which the casts above rely on.
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmapDrawable.getBitmap()));

                    // 마커 생성
                    Marker marker = googleMap.addMarker(options);
                    // The item rides on the marker so the info window click can open its feed.
                    marker.setTag(item);
                } catch (NumberFormatException nfe) {
                }
            }
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE when hiding, so the sheet keeps its layout space; returns
     * quietly if the activity layout lacks the sheet.
     */
    private void setBottomSheetVisible(boolean visible) {
        
        LinearLayout bottomSheet = getActivity().findViewById(R.id.li_bottom_sheet_main);
        if (bottomSheet == null) {
            return;
        }
        
        bottomSheet.setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void addMapButtons() {
        MapView mapView = rootView.findViewById(R.id.mv_mining_map);
        // Reaches into the MapView by view id: the parent of the view with id 1 is taken as a
        // RelativeLayout, and the ImageView with id 2 inside it is restyled and later used as the
        // anchor for the filter button.
        RelativeLayout rl = (RelativeLayout) mapView.findViewById(Integer.parseInt("1")).getParent();
        ImageView lb = (ImageView) rl.findViewById(Integer.parseInt("2"));
        lb.setBackground(null);

        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Passing 0 to a boolean rule sets it false, so top and start parent alignment are off;
        // the view lines up with the start of the view with id 1 instead.
        rly.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rly.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        rly.addRule(RelativeLayout.ALIGN_START, 1);
        int commonDp = getResources().getDimensionPixelSize(R.dimen.common_dp);
        // Offsets scale with common_dp: the top margin is 9 units and the start margin 10. For
        // example, with common_dp at 3 px the view sits 27 px down and 30 px in.
        rly.setMargins(0, commonDp * 9, 0, 0);
        int margin = commonDp * 10;
        rly.setMarginStart(margin);
        lb.setLayoutParams(rly);

        // Swaps in this fragment's own image for that view.
        lb.setImageResource(R.drawable.btn_map_local);
    
        // 필터 버튼을 내 위치 버튼 아래에 추가
        // 버튼의 크기 조정
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The filter button sits directly below lb, with the same start alignment and margin, so
        // the two line up.
        layoutParams.addRule(RelativeLayout.BELOW, lb.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_START, 1);
        // 가로 방향 여백
        layoutParams.setMarginStart(margin);

        // This button toggles the filter sheet between expanded and collapsed, like the sheet
        // thumb.
        ImageView iv_map_goto_current_location = new ImageView(getContext());
        iv_map_goto_current_location.setLayoutParams(layoutParams);
        iv_map_goto_current_location.setImageResource(R.drawable.btn_map_filter);
        iv_map_goto_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 바텀 시트 열기/닫기
                BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(getActivity().findViewById(R.id.li_bottom_sheet_main));
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Added to the map's own container, so it is laid out relative to lb.
        rl.addView(iv_map_goto_current_location);
    }
    
    /**
     * While following, the camera jumps to the location and feeds load around it if the map is
     * ready; otherwise R uses myLocation later. Following ends after the first non-null location,
     * so later calls animate the camera through googleMap.
     */
    public void moveCameraTo(Location location) {
        
        if (location != null) {
            LatLng targetPoint = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(targetPoint, 15.0f);
            // For example, the first fix jumps the camera to zoom 15 and loads feeds around it
            // once; any later call only animates the camera, with no reload.
            if (followMyLocation) {
                if (googleMap != null) {
                    googleMap.moveCamera(camera);
                    loadMiningFeeds(targetPoint.latitude, targetPoint.longitude, null, null, null);
                }
            } else {
                if (googleMap != null) {
                    googleMap.animateCamera(camera);
                }
            }
    
            // 카메라 이동 후 myLocation 고정
            followMyLocation = false;
        }
    }
    
    /**
     * Stores the place so onMapReady and the camera idle listener know one is selected. It never
     * loads feeds, so the markers from the last response stay.
     */
    public void moveCameraToPlace(Place place) {
        
        if (place != null) {
            selectedLatLng = place.getLatLng();
            
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.0f);
            // The jump is instant while following and animated once following has ended; the
            // camera idle listener then ends following, because a place is now selected.
            if (followMyLocation) {
                if (googleMap != null) {
                    googleMap.moveCamera(camera);
                }
            }
            else {
                if (googleMap != null) {
                    googleMap.animateCamera(camera);
                }
            }
        }
    }
    
    /**
     * Unlike moveCameraToPlace, this only records the point; the camera moves to it only if
     * onMapReady runs afterwards.
     */
    public void setSelectedLatLng(LatLng selectedLatLng) {
        this.selectedLatLng = selectedLatLng;
    }

}
