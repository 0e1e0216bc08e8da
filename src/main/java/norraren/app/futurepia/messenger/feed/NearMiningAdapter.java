/*
 * Lists nearby feed entries in a RecyclerView, with each row showing a place label and a distance
 * line built from a MessageDetail. Items arrive through setItems, which adopts the caller's list,
 * and onBindViewHolder passes each entry to ViewHolder.bind to fill the two text views. The place
 * label uses getSender2 first, then getThumbnail2, and otherwise resolves an address
 * asynchronously through LocationHelper2 from coordinates stored as strings. Taps go to the
 * listener set with setOnItemClickListener, along with the entry at the tapped position.
 */
package norraren.app.futurepia.messenger.feed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.util.LocationHelper2;

public class NearMiningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to build LocationHelper2 for the address lookup; when it is null that lookup is
     * skipped.
     */
    private Activity activity;
    /**
     * Becomes null after clear(), and every reader checks for null, so the adapter reports zero
     * rows until setItems supplies a list.
     */
    private List<MessageDetail> items;
    private NearMiningAdapter.OnFeedItemClickListener listener;

    public NearMiningAdapter(Activity activity, int maxWidth) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * Empties the current list and then drops it, so getItemCount returns 0; it sends no change
     * notification itself.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Returns null instead of throwing when the list is gone or the position is past the end; the
     * position must not be negative.
     */
    public MessageDetail getItem(int position) {
        if (items != null && items.size() > position) {
            MessageDetail item = items.get(position);
            return item;
        }
        return null;
    }

    /**
     * A null argument is ignored and the current list stays. A different list replaces the old one
     * after the old one is emptied, which also empties that list for any other holder of it.
     * Passing the same list again only refreshes the view.
     */
    public void setItems(List<MessageDetail> items) {
        if (items == null) {
            return;
        }

        if (this.items != null && this.items != items) {
            this.items.clear();
        }

        this.items = items;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(NearMiningAdapter.OnFeedItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bounds guard leaves the row untouched when the list is null or shorter than the
        // requested position.
        if (items != null && items.size() > position) {
            final MessageDetail item = items.get(position);

            ViewHolder h = (ViewHolder)holder;

            h.bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.view_near_mining_feed, parent, false);

        NearMiningAdapter.ViewHolder viewHolder = new NearMiningAdapter.ViewHolder(view);

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView placeText;
        private TextView distanceText;

        ViewHolder(View v) {
            super(v);

            placeText = v.findViewById(R.id.tv_place);
            distanceText = v.findViewById(R.id.tv_distance);

            v.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the holder is not tied to an
                    // item, and such clicks are dropped. The item is read from the adapter at
                    // click time, so it matches the current list.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapter().getItem(position));
                    }
                }
            });
        }

        /**
         * Fills the two text views. The place label uses a non-empty getSender2, then a non-empty
         * getThumbnail2, and only when both are missing falls back to an address lookup.
         */
        private void bind(MessageDetail item) {
            String place = item.getThumbnail2();
            String alias = item.getSender2();
            double lat = 0.0, lng = 0.0;
            if (alias != null && !alias.isEmpty()) {
                placeText.setText(alias);
            }
            else {
                if (place != null && !place.isEmpty()) {
                    placeText.setText(place);
                }
                else {
                    // No name available: look the address up from the coordinates
                    int category = item.getCategoryId();
                    try {
                        // Latitude comes from getSourceUrl and longitude from getHint2. A null or
                        // unparsable string on either field lands in the catch, which resets lat
                        // to 0.0, and the check below then treats the point as unusable.
                        lat = Double.parseDouble(item.getSourceUrl());
                        lng = Double.parseDouble(item.getHint2());
                    }
                    catch (Exception e) {
                        lat = 0.0;
                    }

                    // The lookup runs only when an activity is held and both coordinates are
                    // non-zero.
                    if (activity != null && lat != 0.0 && lng != 0.0) {
                        LocationHelper2 helper = new LocationHelper2(activity);
                        helper.resolveAddress(category, lat, lng, new LocationHelper2.AddressResultCallback() {
                            @Override
                            public void onAddress(String address) {
                                if (itemView.getContext() != null && placeText != null) {
                                    if (address != null && !address.isEmpty()) {
                                        placeText.setText(address);
                                    }
                                    else {
                                        placeText.setText(itemView.getContext().getString(R.string.feed_detail_no_address));
                                    }
                                }
                            }
                        });
                    }
                }
            }

            if (item.getFooter2() != null && !item.getFooter2().isEmpty()) {
                // The footer is parsed as a decimal and floored to three places. For example,
                // "0.12345" becomes 0.123, is multiplied by 1000 below, and is shown as "123m".
                BigDecimal decimalValue = new BigDecimal(item.getFooter2()).setScale(3, BigDecimal.ROUND_FLOOR);
                double distance = decimalValue.doubleValue();
                // Positive distances are scaled by 1000 and shown in metres
                if (distance > 0) {
                    distance = distance * 1000;
                }
                // The cast truncates toward zero. For example, "0.0009" floors to 0.000, is not
                // scaled, and shows as "0m"; "-0.4567" floors to -0.457, is not scaled, and also
                // shows "0m".
                String text = (int)distance + "m";
                CategoryProvider categoryProvider = new CategoryProvider(itemView.getContext());
                // When the provider returns a small-category name for getLevel2, that name is
                // placed in front, giving "<name> 123m".
                String miningTitle = categoryProvider.getSmallCategoryName(item.getLevel2());
                if (miningTitle != null)
                    text = miningTitle + " " + text;
                distanceText.setText(text);
            }
        }

        /**
         * Lets the click handler reach the enclosing adapter instance and its getItem.
         */
        final NearMiningAdapter getAdapter() {
            return NearMiningAdapter.this;
        }
    }

    public interface OnFeedItemClickListener {
        void onItemClick(MessageDetail item);
    }
}
