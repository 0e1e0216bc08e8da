/*
 * Gets a one-off device location, searches and fetches places, and turns coordinates into
 * addresses, for a host that is either an Activity or a Fragment. The host supplies the Context,
 * and it receives the permission and settings results. startLocationUpdates checks permissions and
 * whether any location provider is on before it registers the shared fused-location callback. That
 * callback unregisters itself on the first result and hands the coordinates to the listener, or
 * reports failure when location becomes unavailable. resolveAddress geocodes a point and sends any
 * found address through a Handler message to FeedManager. Each callback is held in a field, so a
 * newer request takes over the receiver of an older pending one.
 */
package norraren.app.futurepia.messenger.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMessage;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.net.HttpRequest;

public class LocationHelper2
{
    /**
     * Built anew each time updates are started, so a later start never reuses an earlier request's
     * settings.
     */
    LocationRequest locationRequest;
    private Activity activity;
    private Fragment fragment;
    private String[]           locationPermissions;
    private LocationListener2  locationListener;
    private FailureCallback    failureCallback;
    private CancelCallback     cancelCallback;
    /**
     * Reset to zero after each result and after each availability failure.
     */
    private int locateAttempts;
    private boolean            locating;
    private boolean            showToast;
    private PredictionsCallback  predictionsCallback;
    private AddressLookupCallback  addressCallback;
    private PlaceCallback          placeCallback;
    private AddressResultCallback  geocodeCallback;
    /**
     * Stays null until startLocationUpdates gets past the permission and settings checks, which is
     * why stopLocationUpdates checks it before removing updates.
     */
    FusedLocationProviderClient fusedClient;


    public interface CancelCallback
    {
        void onCancel();
    }

    public void setCancelCallback( CancelCallback callback )
    {
        cancelCallback = callback;
    }
    public interface FailureCallback
    {
        void onFailure();
    }

    public void setFailureCallback( FailureCallback callback )
    {
        failureCallback = callback;
    }

    public interface LocationListener2
    {
        void onLocation( double latitude, double longitude );
    }

    public interface AddressResultCallback
    {
        void onAddress( String address );
    }

    public interface AddressLookupCallback
    {
        void onAddress(String address);
    }

    public interface PredictionsCallback
    {
        void onPredictions( List<AutocompletePrediction> predictions );
    }

    public interface PlaceCallback
    {
        void onPlace( Place place );
    }


    /**
     * An Activity host leaves fragment null, so every host branch below resolves to the activity.
     */
    public LocationHelper2( Activity activity )
    {
        fusedClient      = null;
        locationRequest  = null;
        locationListener = null;
        failureCallback  = null;
        cancelCallback   = null;
        showToast        = false;
        predictionsCallback = null;
        addressCallback = null;
        placeCallback = null;
        geocodeCallback = null;
        this.activity = activity;
        this.fragment = null;
        locationPermissions =
            new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                           Manifest.permission.ACCESS_COARSE_LOCATION
                         };
    }


    /**
     * With a Fragment host, getContext() can return null while the fragment is detached. Methods
     * that need a context then return early without calling any callback.
     */
    public LocationHelper2( Fragment fragment )
    {
        fusedClient      = null;
        locationRequest  = null;
        locationListener = null;
        failureCallback  = null;
        cancelCallback   = null;
        addressCallback = null;
        placeCallback = null;
        geocodeCallback = null;
        showToast        = false;
        predictionsCallback = null;
        this.activity = null;
        this.fragment = fragment;
        locationPermissions =
            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            };
    }

    /**
     * One shared callback instance, so the object passed when starting updates is the same one
     * passed to removeLocationUpdates() elsewhere.
     */
    private com.google.android.gms.location.LocationCallback locationCallback =
        new com.google.android.gms.location.LocationCallback()
    {
        @Override
        public void onLocationAvailability( LocationAvailability availability )
        {
            super.onLocationAvailability( availability );
            // Runs only when isLocationAvailable() is false. In that case the toast is shown, state is reset and
            // failureCallback is called, so failureCallback must be set before starting updates.
            if( !availability.isLocationAvailable() )
            {
                // If neither host is alive, this returns before the toast, the unregistering and
                // failureCallback.
                Context context = null;
                if( activity != null && !activity.isFinishing() )
                {
                    context = activity;
                    AppUtils.showToast( context, activity.getString( R.string.msg_location_not_found ));
                }
                else if( fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() )
                {
                    context = fragment.getContext();
                    AppUtils.showToast(context, fragment.getContext().getString(R.string.msg_location_not_found));
                }
                else
                {
                    return;
                }

                fusedClient.removeLocationUpdates(locationCallback);
                locating = false;
                locateAttempts = 0;
                failureCallback.onFailure();
            }
        };

        @Override
        public void onLocationResult( LocationResult locationResult )
        {
            // Updates are removed on every result, so each start yields at most one fix. The 5 s
            // interval only governs the wait for that first fix.
            fusedClient.removeLocationUpdates(locationCallback);
            locating = false;
            if( locationResult == null )
                return;

            if( locationResult.getLocations() != null )
            {
                // getLastLocation() is the newest fix in the batch, so only one coordinate pair
                // reaches the listener.
                double latitude  = locationResult.getLastLocation().getLatitude();
                double longitude = locationResult.getLastLocation().getLongitude();
                locating = false;
                locationListener.onLocation( latitude, longitude );
            }
            locateAttempts = 0;
        }
    };

    // Request location permission(s) with a pop-up permission request dialog.
    @TargetApi(Build.VERSION_CODES.M)
    public void requestLocationPermissions()
    {
        // The grant result goes to the host's onRequestPermissionsResult with code 10001. Nothing
        // in this class receives it, so the host has to call startLocationUpdates again after a
        // grant.
        if( activity != null && !activity.isFinishing() )
            activity.requestPermissions( locationPermissions, 10001 );

        if( fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() )
            fragment.requestPermissions( locationPermissions, 10001 );
    }

    // Check status of location permissions.
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermissions()
    {
        // If both hosts were set, the fragment's context would win. The constructors set only one
        // of them.
        Context context = null;
        if( activity != null )
            context = activity;
        if( fragment != null )
            context = fragment.getContext();

        if( context == null )
            return false;

        int fineLocation   = androidx.core.content.ContextCompat.checkSelfPermission(context,
                                                    Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = androidx.core.content.ContextCompat.checkSelfPermission(context,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION);
        // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so "greater than denied" means
        // granted. Both permissions must be granted for this to return true.
        return (( fineLocation > PackageManager.PERMISSION_DENIED) &&
                ( coarseLocation > PackageManager.PERMISSION_DENIED));
    }

    public boolean isLocationEnabled()
    {
        if( activity != null && !activity.isFinishing() )
        {
            LocationManager locationManager = (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE );
            // Either the GPS or the network provider is enough to count as enabled.
            return ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
                    locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) );
        }
        else if( fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() )
        {
            LocationManager locationManager = (LocationManager) fragment.getContext().getSystemService( Context.LOCATION_SERVICE );
            return ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ||
                    locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) );

        }
        else
            return false;
    }

    // Ask the user to turn on location, offering the location settings screen.
    private void showLocationSettingsDialog()
    {
        AlertDialog.Builder alertDialog = null;

        if(activity!=null && !activity.isFinishing())
        {
            alertDialog = new AlertDialog.Builder(activity);

            alertDialog.setTitle( activity.getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg1));
            alertDialog.setMessage( activity.getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg2));
            // A non-cancelable dialog ignores back presses and outside taps, so it closes only
            // through one of its two buttons.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(activity.getString(R.string.gps_selection_location_for_write_feed_setting),
                    new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    // The user returns from the settings screen with request code 20001 in the
                    // host's onActivityResult. Updates are not restarted here.
                    activity.startActivityForResult( intent, 20001 );
                }
            });

            alertDialog.setNegativeButton(activity.getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                    // cancelCallback is optional here, unlike failureCallback, which the
                    // availability handler calls unchecked.
                    if (cancelCallback != null)
                        cancelCallback.onCancel();
                }
            });
        }
        else if( fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing())
        {
            alertDialog = new AlertDialog.Builder( fragment.getContext() );

            alertDialog.setTitle(  fragment.getContext().getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg1));
            alertDialog.setMessage(  fragment.getContext().getString(R.string.gps_selection_location_for_write_feed_alert_dialog_err_msg2));
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(  fragment.getContext().getString(R.string.gps_selection_location_for_write_feed_setting),
                    new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    fragment.startActivityForResult( intent, 20001 );
                }
            });

            alertDialog.setNegativeButton(  fragment.getContext().getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                    if (cancelCallback != null)
                        cancelCallback.onCancel();
                }
            });
        }
        else
            return;

        if( alertDialog != null )
        {
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }


    // Determine if the runtime permission system is used.
    protected boolean isRuntimePermissionRequired()
    {
        // LOLLIPOP_MR1 is API 22, so runtime permissions are checked from API 23 (Marshmallow) on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    // Wrapper function for FusedLocationProviderClient calls.
    public void startLocationUpdates( LocationListener2 listener )
    {
        Context context = null;
        if( activity != null )
            context = activity;

        if( fragment != null )
            context = fragment.getContext();

        if( context == null )
            return;


        if( isRuntimePermissionRequired() )
        {
            int fineLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocation = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            // If either permission is missing, this only requests them and returns. No listener is
            // stored and no updates start.
            if( (fineLocation != PackageManager.PERMISSION_GRANTED) || (coarseLocation != PackageManager.PERMISSION_GRANTED) )
                requestLocationPermissions();
            else
            {
                if( !isLocationEnabled() )
                {
                    showLocationSettingsDialog();
                }
                else    // Permission was granted.
                {
                    // The listener is stored only once updates really start, so a failed check
                    // leaves any earlier listener in place.
                    locationListener = listener;

                    locationRequest = com.google.android.gms.location.LocationRequest.create();
                    locationRequest.setPriority( com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY );
                    // Updates are requested every 5000 ms and accepted as often as every 1000 ms.
                    // Because of the one-shot removal, only the first delivery is used.
                    locationRequest.setInterval( 5000L );
                    locationRequest.setFastestInterval( 1000L );


                    fusedClient = LocationServices.getFusedLocationProviderClient(context);
                    // A null looper makes the client call locationCallback on the calling thread,
                    // so this should be called from a thread with a Looper, such as the main
                    // thread.
                    fusedClient.requestLocationUpdates( locationRequest, locationCallback, null );
                    if (showToast)
                    {
                        AppUtils.showToast(context, context.getString(R.string.homepage_feed_finding_loaction));
                    }
                }
            }
        }
        else    // Permission was granted during installation.
        {
            // Below API 23, permissions are granted at install, so only the provider check remains
            // before starting.
            if( !isLocationEnabled() )
            {
                showLocationSettingsDialog();
            }
            else    // Permission was granted.
            {
                locationListener = listener;

                locationRequest = com.google.android.gms.location.LocationRequest.create();
                locationRequest.setPriority( com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY );
                locationRequest.setInterval( 5000L );
                locationRequest.setFastestInterval( 1000L );

                fusedClient = LocationServices.getFusedLocationProviderClient(context);
                fusedClient.requestLocationUpdates( locationRequest, locationCallback, null );
                if( showToast )
                    AppUtils.showToast(context, context.getString(R.string.homepage_feed_finding_loaction) );
            }
        }
    }

    public void stopLocationUpdates()
    {
        if( fusedClient != null )
            fusedClient.removeLocationUpdates(locationCallback);
    }

    public void setShowToast( boolean show )
    {
        showToast = show;
    }


    /**
     * Geocoder.getFromLocation blocks while it looks up the address. The callback runs
     * synchronously on the calling thread before this method returns.
     */
    public void geocodeAddress(double latitude, double longitude, AddressLookupCallback callback )
    {
        String address = "";

        Context context = null;
        if( activity != null )
            context = activity;

        if( fragment != null )
            context = fragment.getContext();

        if( context == null )
            return;

        addressCallback = callback;
        Geocoder geocoder = new Geocoder( context, Locale.getDefault() );
        try
        {
            // At most one match is requested, and only its first address line is used.
            List<Address> addresses = geocoder.getFromLocation( latitude, longitude, 1);
            if( addresses != null && addresses.size() > 0 )
            {
                Address place = addresses.get(0);
                address = place.getAddressLine(0);
            }
        }
        catch( IOException ex )
        {
            // The address stays empty when the lookup fails.
        }
        catch( Throwable ex )
        {
            // Errors other than IOException give the callback null and are then rethrown. An
            // IOException instead falls through and reports the empty string below.
            addressCallback.onAddress( null );
            throw ex;
        }
        // With no match or an IOException, address is still "", so the callback gets an empty
        // string rather than null.
        addressCallback.onAddress( address );
    }


    public void searchPlaces(String query, double latitude, double longitude, PredictionsCallback callback )
    {
        // Only an Activity host can search. A Fragment-hosted helper returns without ever calling
        // the callback.
        if( activity == null )
            return;

        // The Places SDK is initialised and a client is created on every call, using the API key
        // from resources.
        Places.initialize( activity, activity.getString(R.string.google_api_key));
        PlacesClient placesClient = Places.createClient( activity );
        AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();
        LatLng latLng = new LatLng( latitude, longitude );
        LatLng northEast = new LatLng( latitude, longitude );
        // Both corners are the same point, so the bias rectangle is just the given coordinate.
        RectangularBounds bounds = RectangularBounds.newInstance( latLng, northEast );

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias( bounds )
                .setSessionToken( sessionToken )
                .setQuery( query )
                .build();

        // Stored in a field that handlePredictions reads later. A second search that starts before
        // the first answers routes both responses to the newer callback.
        predictionsCallback = callback;
        placesClient.findAutocompletePredictions( request )
                        .addOnSuccessListener( (response) -> handlePredictions( response ))
                        .addOnFailureListener( (exception) -> LogUtils.logDebug( "LocationUtils", exception.toString() ));
    }

    private void handlePredictions( FindAutocompletePredictionsResponse response )
    {
        // Runs on the Places task's success listener, after searchPlaces has already returned.
        predictionsCallback.onPredictions( response.getAutocompletePredictions() );
    }

    private void handlePlaceFetched( FetchPlaceResponse response )
    {
        Place place = response.getPlace();
        // Calls whichever callback the most recent fetchPlaceLocation call stored.
        placeCallback.onPlace( place );
    }

    public void fetchPlaceLocation( String placeId, PlaceCallback callback)
    {
        if( activity == null )
            return;

        Places.initialize( activity, activity.getString(R.string.google_api_key) );
        PlacesClient placesClient = Places.createClient( activity );
        // Only LAT_LNG is requested, so the returned Place carries coordinates and no name or
        // address.
        List<Place.Field> fields = Arrays.asList( Place.Field.LAT_LNG );
        placeCallback = callback;
        placesClient.fetchPlace(FetchPlaceRequest.builder( placeId, fields ).build())
                        .addOnSuccessListener( (response) -> handlePlaceFetched( response ))
                        .addOnFailureListener( (exception) -> LogUtils.logDebug( "LocationUtils", exception.toString() ));
    }

    // Looks up the address and, when one is found, hands it to the handler to be stored with the feed.
    public void resolveAddress( int feed_idx, double latitude, double longitude, AddressResultCallback callback )
    {
        // Unlike geocodeAddress, a found address here is not passed to the callback at once. It
        // first goes to the server, and the callback hears it only after the server accepts it.
        String address = "";

        Context context = null;
        if( activity != null )
            context = activity;

        if( fragment != null )
            context = fragment.getContext();

        if( context == null )
            return;

        Geocoder geocoder = new Geocoder( context, Locale.getDefault() );
        try
        {
            List<Address> addresses = geocoder.getFromLocation( latitude, longitude, 1 );
            if( addresses != null && addresses.size() > 0 )
            {
                Address place = addresses.get(0);
                address = place.getAddressLine(0);
            }
        }
        catch( IOException ex )
        {
            // An IOException reports "" and returns, so nothing is sent to the server.
            geocodeCallback = callback;
            if(callback!=null)
                callback.onAddress("");
            return;
        }
        catch( Throwable ex )
        {
            geocodeCallback = callback;
            if(callback!=null)
                callback.onAddress(null);
            // Other errors report null and are rethrown, as in geocodeAddress.
            throw ex;
        }

        geocodeCallback = callback;
        // With no address found, the callback is told at once and nothing is sent. For example, an
        // empty result reaches geocodeCallback as "".
        if( address == null || address.isEmpty() )
        {
            if( geocodeCallback != null )
                geocodeCallback.onAddress( address );
        }
        else
        {
            Message message  = new Message();
            // The index and the address travel as one string. For example, feed 42 at "Main St"
            // becomes "42|Main St", which handleMessage splits apart again.
            message.obj      = feed_idx + "|" + address;
            // The message is handled later on the Looper of the thread that created this helper,
            // so the server call happens after resolveAddress returns.
            messageHandler.sendMessage( message );
        }
    }

    private void dispatchAddress( Context context, int feed_idx, String address )
    {
        if( context == null )
            return;

        ChatRoomMessage chatRoomMessage   = new ChatRoomMessage();
        chatRoomMessage.setSender( new UserManager().getKey( context ) );
        // The feed index travels in the message's time field, which is how modifyFeedMineAddress
        // receives it here.
        chatRoomMessage.setTime( feed_idx );
        chatRoomMessage.setText( address );

        FeedManager feedManager = new FeedManager();
        // The response listener captures this FeedManager so it can read the request that this
        // call recorded.
        feedManager.modifyFeedMineAddress( chatRoomMessage,
                           createAddressCallback( feedManager, context, address ));
    }

    // Receives "feed_idx|address" messages and sends the address to the server.
    Handler messageHandler = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The context is looked up again at delivery time, so a host that went away meanwhile
            // makes the message be dropped.
            Context context = null;
            if( activity !=  null )
                context = activity;

            if( fragment !=  null )
                context = fragment.getContext();

            if( context == null )
                return false;

            // For "42|Main St", info[0] is "42" and info[1] is "Main St".
            String[] info = ((String)msg.obj).split("\\|" );
            int  feed_idx = 0;
            try
            {
                feed_idx = Integer.parseInt( info[0] );
            }
            catch( NumberFormatException ex )
            {
                // A non-numeric index drops the message without sending anything or calling any
                // callback.
                return false;
            }
            String address = info[1];
            dispatchAddress( context, feed_idx, address );
            // Returning false lets the Handler run its own handleMessage too. The work has already
            // been done here.
            return false;
        }
    });

    /**
     * The listener keeps the address it was built with, so the address reported to the callback is
     * the one that was sent.
     */
    private HttpRequest.ResponseListener createAddressCallback(final FeedManager feedManager,
                                                               final Context context,
                                                               final String address )
    {
        return new HttpRequest.ResponseListener()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                try
                {
                    if( context == null )
                        return;

                    CmdParam cmdParam = feedManager.getLastRequest();
                    // geocodeCallback hears the address only when handleResponse reports a pass.
                    // Any exception in this block is swallowed, and the callback is then not
                    // called.
                    boolean   passed  = cmdParam.handleResponse( context, response, CmdParam.ResultTiming.WHEN_SUCESS, false );
                    if( passed )
                    {
                        cmdParam.getResult();
                        // The field is read when the response arrives, so it reaches the callback
                        // stored by the most recent resolveAddress call, not necessarily the one
                        // that started this request.
                        if( geocodeCallback != null )
                            geocodeCallback.onAddress( address );
                    }

                }
                catch( Exception e )
                {
                }
            }
        };
    }




}
