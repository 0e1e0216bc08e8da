/*
 * Tracks the device's latitude and longitude through the fused location provider and keeps them as
 * a "lat - lon" string. The constructor asks for the last known location and starts periodic
 * high-accuracy updates only when there is none; locationCallback then overwrites the stored
 * fields on every fix and unsubscribes after the first when singleUpdate is set. getAddress
 * returns the string stored at call time. ensureLocationEnabled checks the GPS provider and, when
 * it is off, the location settings, offering the system dialog when that can resolve the problem.
 */
package norraren.app.futurepia.messenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;

/**********************************************************************************
 * 현재 위치 조회 헬퍼
 **********************************************************************************/
public class LocationHelper
{
    /**
     * Cast to Activity for the task listeners and the resolution dialog, so any other Context
     * makes the constructor throw ClassCastException.
     */
    private Context context;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private com.google.android.gms.location.LocationCallback locationCallback;

    /**
     * Zero and null until the first fix arrives.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String address = null;

    /**********************************************************************************
     * 생성자
     **********************************************************************************/
    public LocationHelper(Context context, boolean singleUpdate)
    {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates every 10 s, and accepts them as often as every 2 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
        // Called after build() has already produced locationSettingsRequest.
        builder.setAlwaysShow(true);

        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null)
                    return;

                // Each non-null location in the batch overwrites the fields, so the last one wins;
                // 37.5 and 127.0 become "37.5 - 127.0", with Locale.US keeping a dot as the
                // decimal separator.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        if (singleUpdate)
                            address = String.format(Locale.US, "%s - %s", latitude, longitude);
                        else
                            address = String.format(Locale.US, "%s - %s", latitude, longitude);

                        // Only when singleUpdate is true is the callback passed to removeLocationUpdates after a
                        // location.
                        if (singleUpdate && fusedLocationClient != null)
                            fusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }
            }
        };

        // Asynchronous: the constructor returns before handleLocation runs, and the listener is
        // scoped to the Activity, so it is dropped if the Activity stops first.
        fusedLocationClient.getLastLocation().addOnSuccessListener((Activity)context, location -> handleLocation(location));
    }

    private void handleLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = String.format(Locale.US, "%s - %s", latitude, longitude);
        }
        else {
            // With no cached fix, updates start and locationCallback fills the fields later.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**********************************************************************************
     * 위도, 경도 가져오기
     * @return 현재 위도/경도 좌표
     **********************************************************************************/
    public String getAddress(boolean singleUpdate)
    {
        // Starts a fresh round of updates that only affects later calls; the value returned now is
        // the one already stored and may be null.
        if (singleUpdate)
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

        return address;
    }

    /**********************************************************************************
     * 위치 서비스가 켜져있는지 확인
     * @param callback 결과값 콜백
     **********************************************************************************/
    public void ensureLocationEnabled(LocationCallback callback)
    {
        // With GPS on, success is reported at once without consulting the settings client.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (callback != null)
                callback.onResult(true);
        }
        else {
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener((Activity)context, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse response) {
                    if (callback != null)
                        callback.onResult(true);
                }
            }).addOnFailureListener((Activity)context, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only RESOLUTION_REQUIRED is handled, and on this path the callback is not
                    // called; the dialog's outcome reaches the Activity as an activity result with
                    // request code 1001.
                    int statusCode = ((ApiException)e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException rae = (ResolvableApiException)e;
                                rae.startResolutionForResult((Activity)context, 1001);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i("ContentValues", "PendingIntent unable to execute request.");
                            }
                            break;
                    }
                }
            });
        }
    }

    /**********************************************************************************
     * 콜백 인터페이스
     **********************************************************************************/
    public interface LocationCallback
    {
        void onResult(boolean success);
    }
}
