/*
 * Keeps the latest device location and postal code in static string fields. startUpdates registers
 * one listener with both the network and the GPS provider, requesting updates with a 1000 ms
 * minimum interval and a 1 metre minimum distance. Each fix overwrites latitude and longitude and
 * starts a background geocoder lookup for the postal code. stopUpdates unregisters the listener
 * and clears both references, so startUpdates must be called again to resume.
 */
package mezzo.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class LocationHelper {
	
	/**
	 * Empty until the first fix arrives, then holds decimal strings produced by string
	 * concatenation.
	 */
	public static String latitude = "";
	public static String longitude = "";
	public static String postalCode = "";
	
	private static LocationManager locationManager = null;
	private static LocationListener locationListener = null;
	
	public static void startUpdates(final Context context) {
		if (locationManager == null) 
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		try
		{
			// Each call creates and registers a new listener, and only the latest one is kept for
			// stopUpdates.
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					// Both branches store the coordinates the same way, whichever provider sent
					// the fix.
					if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
						latitude = location.getLatitude() + "";
						longitude = location.getLongitude() + "";
					// 네트워크로 
					} else { 
						latitude = location.getLatitude() + "";
						longitude = location.getLongitude() + "";
					}
					
					// Lookup errors are swallowed so that a failed lookup does not disturb
					// location tracking.
					try {
						lookupPostalCode(context, location.getLatitude(), location.getLongitude());
					} catch (Exception e) {
						// ignored
					}
				}
				public void onProviderDisabled(String provider) {
					// Not using
				}
				public void onProviderEnabled(String provider) {
					// Not using
				}
				public void onStatusChanged(String provider, int status, Bundle extras) {
					// Not using
				}
			};

			// Network is registered before GPS. If the first call throws, for example
			// SecurityException without permission, the catch below means GPS is not registered
			// either.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1.0f, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);			
			
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void stopUpdates() {
		
		if (locationManager != null) {
			// removeUpdates must run before the references are cleared, because it needs the
			// listener that was registered.
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		
		if (locationListener != null) {
			locationListener = null;
		}
	}
	
	//======private=========
	private static void lookupPostalCode(final Context context, final double latitude, final double longitude) {
		
		// Geocoder.getFromLocation blocks on a lookup, so it runs on its own thread rather than
		// the caller's.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				
				try {
					
					// Requests at most one result. An empty list throws on get(0) and, like any
					// geocoder error, is logged and leaves postalCode unchanged.
					Address address = geocoder.getFromLocation(latitude, longitude, 1).get(0);
					
					if (address.getPostalCode() != null) {
						// Hyphens are removed, so "123-4567" becomes "1234567"; a null postal code
						// keeps the previous value.
						postalCode = address.getPostalCode().replace("-", "");
					}
					
				} catch (Exception e) {
					Log.e("ADSDK", "get postnumber fail : "+e.toString());
				}
				
			}
			
		}).start();
	}
	
}
