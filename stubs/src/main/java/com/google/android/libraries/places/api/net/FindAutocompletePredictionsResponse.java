// Stand-in for Google Places' FindAutocompletePredictionsResponse (the Places SDK is not served).
package com.google.android.libraries.places.api.net;

import java.util.List;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

/**
 * Made with a public constructor here; the Places SDK makes it with newInstance.
 */
public final class FindAutocompletePredictionsResponse {

    private final List<AutocompletePrediction> predictions;

    public FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
