// Stand-in for Google Places' PlacesClient (the Places SDK is not served): looks places up with Android's Geocoder; a place id is "latitude,longitude".
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A concrete class built from a Context, whereas the Places SDK's PlacesClient is an interface
 * obtained from Places.createClient.
 */
public class PlacesClient {

    private static final int MAX_RESULTS = 5;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String query = request.getQuery();
            if (query == null || query.trim().isEmpty() || !Geocoder.isPresent()) {
                return new FindAutocompletePredictionsResponse(predictions);
            }
            Geocoder geocoder = new Geocoder(context);
            RectangularBounds bias = request.getLocationBias();
            List<Address> addresses;
            if (bias != null && !bias.getSouthwest().equals(bias.getNortheast())) {
                addresses = geocoder.getFromLocationName(query, MAX_RESULTS,
                        bias.getSouthwest().latitude, bias.getSouthwest().longitude,
                        bias.getNortheast().latitude, bias.getNortheast().longitude);
            } else {
                addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
            }
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    String primary = address.getFeatureName() != null ? address.getFeatureName() : query;
                    String secondary = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getCountryName();
                    predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude(), primary, secondary));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    /**
     * Ignores the requested place fields, so the returned Place carries only the id and
     * coordinates, and any id that does not split into two numbers gives a failed task.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        String placeId = request.getPlaceId();
        String[] parts = placeId == null ? new String[0] : placeId.split(",");
        if (parts.length != 2) {
            return Tasks.forException(new IllegalArgumentException("Unknown place id: " + placeId));
        }
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            return Tasks.forResult(new FetchPlaceResponse(new Place(placeId, latLng)));
        } catch (NumberFormatException e) {
            return Tasks.forException(e);
        }
    }
}
