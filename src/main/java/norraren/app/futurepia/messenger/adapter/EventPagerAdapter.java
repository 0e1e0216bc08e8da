/*
 * Feeds a ViewPager with event pages built from a list of Wallet records, using one of two row
 * layouts picked once by the view type given to the constructor. setEvents stores the list and
 * calls notifyDataSetChanged. The pager then calls instantiateItem, which inflates a page, wraps
 * it in the matching holder to fill its title and image, and adds it to the container; destroyItem
 * removes it again. Each page view is its own key object, and getItemPosition makes the pager
 * rebuild every page after a data change. Taps on either page type follow the same rule: a memo of
 * go_fork or go_lego switches a tab in MainActivity, and anything else opens the event detail
 * screen for a result.
 */
package norraren.app.futurepia.messenger.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.util.LogUtils;

public class EventPagerAdapter extends PagerAdapter {
    /**
     * Serves as the origin of detail-screen intents and as the Glide context; both bind methods
     * skip their work while it is null.
     */
    private Activity activity = null;
    private EventViewType viewType;
    /**
     * Stays null until setEvents receives a non-empty list, and getCount reports 0 while it is
     * null.
     */
    private List<Wallet> events = null;

    public enum EventViewType {
        TYPE_MAIN,
        TYPE_MY_ACCOUNT
    }

    public EventPagerAdapter(Activity activity, EventViewType eViewType){
        this.activity = activity;
        this.viewType = eViewType;
    }

    @Override
    public int getCount() {
        if (events == null) return 0;
        return events.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so a page matches its key only
        // by identity.
        return view == ((View) o);
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LogUtils.logInfo("EventViewPagerAdapter", "## instantiateItem");
        View view = null;
        LayoutInflater layInflater = LayoutInflater.from(container.getContext());
        // The layout and holder come from the adapter-wide viewType, so every page in one adapter
        // uses the same row type.
        switch (viewType) {
            case TYPE_MAIN:
                view = layInflater.inflate(R.layout.row_event_main, container, false);
                EventMainHolder eventMainHolder = new EventMainHolder(view, position);
                eventMainHolder.bind(events.get(position));
                break;
            case TYPE_MY_ACCOUNT:
                view = layInflater.inflate(R.layout.row_event_my_account, container, false);
                EventAccountHolder eventAccountHolder = new EventAccountHolder(view, position);
                eventAccountHolder.bind(events.get(position));
                break;
        }

        // The page has to be added to the container here because the inflate call passed false for
        // attaching.
        container.addView(view);
        return view;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every data change so they always show the current list.
        return POSITION_NONE;
    }

    /**
     * Binds one page in the main layout: the owner name as title and the first incoming image.
     */
    public class EventMainHolder {
        private ImageView image;
        private TextView title;

        public EventMainHolder(View itemView, int position) {
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is read at tap time, using the position captured when the page was
                    // built.
                    Wallet eventModel = events.get(position);
                    if (eventModel != null) {
                        String apiType = eventModel.getMemo();
                        // A memo of go_fork calls openForkFragment and go_lego calls
                        // openLegoFragment; a null memo or any other value falls through to the
                        // detail screen.
                        if (apiType != null && apiType.equals("go_fork")) {
                            openForkFragment();
                        } else if (apiType != null && apiType.equals("go_lego")) {
                            openLegoFragment();
                        } else {
                            Intent intent = new Intent(activity, EventDetailsActivity.class);
                            // The detail screen gets the getLevel value under the key event_idx,
                            // and its result returns to the activity under
                            // MainActivity.requestCodeEvent.
                            intent.putExtra("event_idx", eventModel.getLevel());
                            activity.startActivityForResult(intent, MainActivity.requestCodeEvent);
                        }
                    }
                }
            });
        }

        public void bind (Wallet eventModel) {
            if (eventModel == null) return;
            if (activity == null) return;
            List<ImageItem> lstImageItem = eventModel.getIncoming();
            title.setText(eventModel.getOwnerName());
            // With no images, the loading drawable itself is loaded with a center crop, so the
            // page still shows a picture instead of staying blank.
            if (lstImageItem == null || lstImageItem.isEmpty()) {
                Glide.with(activity)
                    .load(activity.getResources().getDrawable(R.drawable.img_loading_pic))
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                    .apply(RequestOptions.placeholderOf(R.drawable.img_loading_pic))
                    .into(image);
            } else {
                // The rounded background also acts as the clip outline: on API 21 and above,
                // setClipToOutline trims the loaded image to its shape, and older versions show
                // the image unclipped.
                image.setBackground(activity.getResources().getDrawable(R.drawable.event_bottom_sheet_round_bg));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    image.setClipToOutline(true);
                }
                ImageItem imageItem = lstImageItem.get(0);
                // Only the first image is shown, and its address is the domain string followed
                // directly by the origin string, with no separator added.
                Glide.with(activity)
                        .load(imageItem.getDomain() + imageItem.getOrigin())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .apply(RequestOptions.placeholderOf(R.drawable.img_loading_pic))
                        .into(image);
            }
        }
    }

    /**
     * Binds one page in the account layout, which shows only an image and uses the same tap
     * routing as the main holder.
     */
    public class EventAccountHolder {
        private ImageView image;
        public EventAccountHolder(View itemView, int position) {
            FrameLayout event = (FrameLayout) itemView.findViewById(R.id.event);
            image = (ImageView) itemView.findViewById(R.id.image);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Wallet eventModel = events.get(position);
                    if (eventModel != null) {
                        String apiType = eventModel.getMemo();
                        if (apiType != null && apiType.equals("go_fork")) {
                            openForkFragment();
                        } else if (apiType != null && apiType.equals("go_lego")) {
                            openLegoFragment();
                        } else {
                            Intent intent = new Intent(activity, EventDetailsActivity.class);
                            intent.putExtra("event_idx", eventModel.getLevel());
                            activity.startActivityForResult(intent, MainActivity.requestCodeEvent);
                        }
                    }
                }
            };

            itemView.setOnClickListener(listener);
        }

        public void bind(Wallet eventModel) {
            if (eventModel == null) return;
            List<ImageItem> lstImageItem = eventModel.getIncoming();
            // With no images the method returns before loading anything, so the image view keeps
            // whatever the layout gives it; unlike the main page, no center crop is applied.
            if (lstImageItem == null || lstImageItem.isEmpty()) return;
            if (activity == null) return;
            ImageItem imageItem = lstImageItem.get(0);
            Glide.with(activity)
                    .load(imageItem.getDomain() + imageItem.getOrigin())
                    .apply(RequestOptions.placeholderOf(R.drawable.img_loading_pic))
                    .into(image);
        }
    }

    private void openForkFragment(){
        LogUtils.logInfo("EventViewPagerAdapter", "## goForkFragment");

        // Outside MainActivity a tap only writes the log line, because the tab switch is a
        // MainActivity method.
        if(activity instanceof MainActivity){
            ((MainActivity) activity).showForkTab();
        }
    }

    private void openLegoFragment(){
        LogUtils.logInfo("EventViewPagerAdapter", "## goLegoFragment");

        if(activity instanceof MainActivity){
            ((MainActivity) activity).showLegoTab();
        }
    }

    /**
     * Null or empty lists are ignored, so once events are set this method cannot empty the pager.
     * A non-empty list replaces the stored reference without being copied, and every page is
     * redrawn.
     */
    public void setEvents(List<Wallet> events) {
        if (events != null && !events.isEmpty()) {
            this.events = events;
            notifyDataSetChanged();
        }
    }
}
