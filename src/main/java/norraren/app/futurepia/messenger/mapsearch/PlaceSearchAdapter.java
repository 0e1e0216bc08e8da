/*
 * Shows Places autocomplete predictions as rows of primary and secondary text in a RecyclerView.
 * The list passed to the constructor becomes the backing list, and setPredictions refills that
 * same object in place. A tap on a row's item layout reports the index captured when the row was
 * last bound to the registered OnPredictionClickListener, which must map that index back to a
 * prediction itself.
 */
package norraren.app.futurepia.messenger.mapsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

import norraren.app.futurepia.messenger.R;

public class PlaceSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnPredictionClickListener listener = null;

    private List<AutocompletePrediction> predictions = null;


    /**
     * The given list is kept as the backing list itself, so it must be non-null and modifiable
     * before setPredictions is called.
     */
    public PlaceSearchAdapter(Context context, List<AutocompletePrediction> predicts, String country) {
        predictions = predicts;
    }

    /**
     * Empties the backing list and copies the new predictions into it. Any other holder of that
     * list sees the change.
     */
    public void setPredictions(List<AutocompletePrediction> predicts) {
        predictions.clear();
        predictions.addAll(predicts);
        notifyDataSetChanged();
    }

    public void onQueryChanged(String q) {

    }

    public void setOnPredictionClickListener(OnPredictionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (predictions != null)
            return predictions.size();

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (predictions != null) {
            // The position comes from RecyclerView and is passed on so the holder can report it on
            // click.
            AutocompletePrediction prediction = predictions.get(position);
            ((PredictionViewHolder)viewHolder).bind(prediction, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_map_search, parent, false);
        PredictionViewHolder viewHolder = new PredictionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Stays -1 until bind runs for the first time.
         */
        int position = -1;

        LinearLayout itemLayout = null;
        TextView primaryText = null;
        TextView secondaryText = null;

        PredictionViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.li_map_search_item);
            // The click listener sits on the inner item layout, not on the row root, and onClick
            // checks that layout's id.
            itemLayout.setOnClickListener(this);
            primaryText = v.findViewById(R.id.tv_map_search_primary_text);
            secondaryText = v.findViewById(R.id.tv_map_search_secondary_text);
        }

        public void bind(AutocompletePrediction prediction, int position) {
            this.position = position;
            // Passing null as the style returns the text without highlighting of the matched
            // parts.
            primaryText.setText(prediction.getPrimaryText(null));
            secondaryText.setText(prediction.getSecondaryText(null));
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.li_map_search_item) {
                if (listener != null) {
                    // Reports the index stored at the last bind, not the adapter position read at
                    // click time.
                    listener.onPredictionClick(position);
                }
            }
        }
    }


    public interface OnPredictionClickListener {
        void onPredictionClick(int position);
    }
}
