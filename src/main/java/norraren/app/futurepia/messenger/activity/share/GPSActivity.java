/*
 * Asks for location services and location permission, then shows the address from LocationHelper
 * in a toast. Both buttons follow one path: the click refreshes locationReady through
 * ensureLocationEnabled and records in continueLocation which lookup was asked for. It then either
 * shows the address at once or, when AppUtils.isApiAbove22 is true, requests the permissions
 * first. The permission callback reads the same continueLocation flag, so the last click decides
 * what getAddress receives.
 */
package norraren.app.futurepia.messenger.activity.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LocationHelper;

public class GPSActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the click handlers and the permission callback use it, so they rely on
     * onCreate having run.
     */
    public LocationHelper locationHelper = null;

    private Button locationButton;
    private Button continueLocationButton;

    /**
     * Set by each click before the permission request and read again in
     * onRequestPermissionsResult, which is how the choice outlives the permission dialog.
     */
    private boolean continueLocation = false;
    /**
     * Holds the last status passed to any ensureLocationEnabled callback, including the one
     * started in onCreate.
     */
    private boolean locationReady = false;

    private void onLocationClick(View view) {
        locationHelper.ensureLocationEnabled(new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean status) {
                locationReady = status;
            }
        });

        // Stops here unless the stored status is true, so no permission request or lookup happens
        // while it is false.
        if(!locationReady) return;

        continueLocation = false;

        if(AppUtils.isApiAbove22()){
            requestLocationPermission();
        } else {
            // On this branch no runtime request is made, and getAddress is called directly with
            // false.
            Toast.makeText(this, "result : " +locationHelper.getAddress(continueLocation), Toast.LENGTH_SHORT).show();
        }
    }

    private void onContinueClick(View view) {
        locationHelper.ensureLocationEnabled(new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean status) {
                locationReady = status;
            }
        });

        if(!locationReady) return;

        // Same steps as onLocationClick, except that getAddress will receive true.
        continueLocation = true;

        if(AppUtils.isApiAbove22()){
            requestLocationPermission();
        } else {
            Toast.makeText(this, "result : " +locationHelper.getAddress(continueLocation), Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestLocationPermission() {
        // The request code 1000 must match the check in onRequestPermissionsResult, or the result
        // is ignored there.
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1000
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gps);

        TextView txtContinueLocation = findViewById(R.id.txtContinueLocation);
        continueLocationButton = findViewById(R.id.btnContinueLocation);

        TextView txtLocation = findViewById(R.id.txtLocation);
        locationButton = findViewById(R.id.btnLocation);

        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);

        locationHelper = new LocationHelper(this, false);
        locationHelper.ensureLocationEnabled(new LocationHelper.LocationCallback() {
            @Override
            public void onResult(boolean status) {
                locationReady = status;
            }
        });

        locationButton.setOnClickListener(view -> onLocationClick(view) );

        continueLocationButton.setOnClickListener(view -> onContinueClick(view) );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            // Only the first entry, fine location, is checked; an empty result array counts as
            // denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "result : " + locationHelper.getAddress(continueLocation), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
