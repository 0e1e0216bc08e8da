/*
 * Opens LocationActivity with a starting latitude and longitude and checks that the map starts
 * centred there. It then feeds a simulated device location, drags the map and taps the check
 * button. The activity must finish with RESULT_OK and return the dragged centre as latitude and
 * longitude extras. The main looper is idled after each step because map callbacks, location
 * delivery and camera updates are posted to it rather than run inline.
 */
package norraren.app.futurepia.messenger.activity.feed.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norraren.app.futurepia.messenger.R;

/** The place picker of a new feed, opened as the write screen opens it for the feed's address. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void thePlaceTheMapIsMovedToIsReturned() {
		// Both location permissions are granted before the activity is built, so any permission
		// check made during setup already sees them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent open = new Intent(context, LocationActivity.class).putExtra("latitude", 37.5665).putExtra("longitude", 126.9780);
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A one-element array lets the callback hand the map out, since a lambda may only capture
		// effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		// The camera must start on the coordinates passed as intent extras.
		assertEquals(new LatLng(37.5665, 126.9780), map[0].getCameraPosition().target);
		// a fix of the device, as its GPS gives it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5700);
		fix.setLongitude(126.9920);
		// This location differs from both the start and the drag target, so the result below shows
		// that the pin's place is returned rather than the device's.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// the user drags the map until the pin in its middle is on the place, then confirms
		map[0].drag(new LatLng(37.5512, 126.9882));
		// Advancing the looper clock by a second runs delayed tasks posted after the drag before
		// the check button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		picker.findViewById(R.id.iv_btn_map_write_check).performClick();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// A default of -1 makes a missing extra fail, and the 1e-9 tolerance allows for double
		// rounding.
		assertEquals(37.5512, result.getDoubleExtra("latitude", -1), 1e-9);
		assertEquals(126.9882, result.getDoubleExtra("longitude", -1), 1e-9);
	}
}
