package norraren.app.futurepia.messenger.mapsearch;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import norraren.app.futurepia.messenger.R;

/**
 * Supplies marker views inflated from R.layout.layout_marker.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context = null;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    // Builds the marker view from its HTML-formatted title and its snippet
    @Override
    public View getInfoContents(Marker marker) {

        // Without a context no view is built and null is returned.
        if (this.context == null)
            return null;

        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_marker, null, false);

        TextView titleTxt = view.findViewById(R.id.tv_map_maker_title);
        TextView snippetTxt = view.findViewById(R.id.tv_map_maker_snippet);

        String title = marker.getTitle();
        // The text from marker.getTitle() is parsed as HTML, so any markup in it is rendered, not shown
        // as written.
        titleTxt.setText(Html.fromHtml(title));
        snippetTxt.setText(marker.getSnippet());

        return view;
    }

    /**
     * Always returns null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
