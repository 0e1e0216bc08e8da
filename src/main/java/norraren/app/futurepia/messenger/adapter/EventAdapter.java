/*
 * Shows events as rows with a title, a date range and one image, backed by a list of Wallet
 * records whose fields carry the event data. setEvents replaces the list and appendEvents extends
 * it. Click callbacks on a row or on its option frame pass the view, position and record to
 * OnEventClickListener. The ProcessFilter passed in is only stored and returned through
 * getSelectionListener.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.FeedTypes.ProcessFilter;

public class EventAdapter   extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ProcessFilter selectionListener = null;
    private ArrayList<Wallet> events = new ArrayList<>();
    private OnEventClickListener clickListener = null;

    /**
     * The context is cast to View.OnClickListener, so a context that does not implement it throws
     * ClassCastException here.
     */
    public EventAdapter(Context context, ProcessFilter selectionListener, OnEventClickListener clickListener) {
        this.selectionListener = selectionListener;
        this.clickListener = clickListener;

        // The hosting context is expected to implement View.OnClickListener
        View.OnClickListener contextClickListener = (View.OnClickListener) context;
    }
    /**
     * Appends and notifies only the new range: 4 rows plus 2 new ones notifies positions 4..5.
     */
    public void appendEvents(ArrayList<Wallet> newEvents) {
        int start = events.size();
        int length = newEvents.size();
        this.events.addAll(newEvents);
        notifyItemRangeInserted(start, length);
    }

    /**
     * There is no bounds check, so an invalid position throws from ArrayList. The click handlers
     * skip NO_POSITION before calling this.
     */
    public Wallet getEvent(int position) {
        return events.get(position);
    }

    public ProcessFilter getSelectionListener() {
        return selectionListener;
    }

    /**
     * The old list is emptied unless it is the same list, then the caller's list is kept by reference. The selection listener
     * is replaced after the refresh is requested.
     */
    public void setEvents(ArrayList<Wallet> events, ProcessFilter selectionListener) {
        if (this.events != events) {
            // Emptying the old list also empties it for any other code still holding that object.
            this.events.clear();
        }
        this.events = events;
        notifyDataSetChanged();
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // If the holder is of another type, the cast throws ClassCastException, which is logged
        // and leaves that row unbound. Other exceptions are not caught here.
        try{
            Wallet event = events.get(position);

            EventViewHolder dataHolder = (EventViewHolder) holder;
            dataHolder.titleText.setText(event.getOwnerName());
            
            // getBalance and getLockedBalance are read as seconds and multiplied by 1000 to get
            // milliseconds, so 1,600,000,000 becomes 1,600,000,000,000. Each is formatted as
            // yyyy.MM.dd, and the two are joined with "~" into a start~end range.
            String eventDate = AppUtils.formatDate("yyyy.MM.dd", event.getBalance() * 1000L) + "~" + AppUtils.formatDate("yyyy.MM.dd", event.getLockedBalance() * 1000L);

            dataHolder.dateText.setText(eventDate);

            List<ImageItem> images = event.getIncoming();
            // Only the first image is loaded, from domain followed by origin. With no image, the
            // view is cleared so a recycled row shows nothing.
            if (images != null && images.size() > 0) {
                ImageItem image = images.get(0);
                Uri uri = Uri.parse(image.getDomain() + image.getOrigin());
                Glide.with(dataHolder.itemView.getContext())
                        .load(uri)
                        .into(dataHolder.imageView);
            }
            else {
                Glide.with(dataHolder.itemView.getContext()).clear(dataHolder.imageView);
                dataHolder.imageView.setImageDrawable(null);
                LogUtils.logDebug("EventAdapter", "image is empty");
            }
        }catch (ClassCastException e){
            LogUtils.logDebug("EventAdapter", e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The cast requires the root of row_event to be a LinearLayout.
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.row_event, parent, false);
        return new EventViewHolder(v);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dateText;

        FrameLayout optionFrame;

        ImageView imageView;

        EventViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_event_title);
            dateText = itemView.findViewById(R.id.tv_event_date);
            optionFrame = itemView.findViewById(R.id.frame_option);
            imageView = itemView.findViewById(R.id.img_event);

            // Listeners are attached only if a click listener existed when this holder was
            // created. Each callback still checks it again and skips NO_POSITION.
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (clickListener != null && position != RecyclerView.NO_POSITION) {
                            Wallet event = adapter().getEvent(position);
                            clickListener.onEventClick(v, position, event);
                        }

                    }
                });
                optionFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (clickListener != null && position != RecyclerView.NO_POSITION) {
                            Wallet event = adapter().getEvent(position);
                            clickListener.onOptionClick(v, position, event);
                        }
                    }
                });
            }
        }

        /**
         * Gives the anonymous listeners a handle on the outer adapter.
         */
        final EventAdapter adapter() {
            return EventAdapter.this;
        }
    }
    public interface OnEventClickListener {
        public void onOptionClick(View view, int position, Wallet event);
        public void onEventClick(View view, int position, Wallet event);
    }
}
