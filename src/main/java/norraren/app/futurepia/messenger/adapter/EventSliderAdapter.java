/*
 * Pages a list of events two at a time, one on the left and one on the right of each slide.
 * setEvents precomputes titles and thumbnail URIs in lists aligned by index with the events.
 * getCount gives ceil(n/2) pages. instantiateItem builds page p from event indices 2p and 2p+1.
 * Tapping a thumbnail routes by the event's memo: one value opens a fork tab and another a lego
 * tab on MainActivity; any other value opens EventDetailsActivity for a result.
 */
package norraren.app.futurepia.messenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.Wallet;

public class EventSliderAdapter extends PagerAdapter {

    /**
     * events, titles and imageUris are index-aligned; setEvents is the only place that fills them.
     */
    ArrayList<Wallet> events = null;

    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Uri> imageUris = new ArrayList<Uri>();

    private Activity activity = null;

    public EventSliderAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Clears the derived lists first, so repeated calls replace the entries instead of appending.
     * A null or empty list leaves both derived lists empty.
     */
    public void setEvents(ArrayList<Wallet> events){
        this.events = events;
        titles.clear();
        imageUris.clear();
        if (events != null && events.size() > 0) {
            for (Wallet event:events) {
                // The thumbnail is built from the first incoming image as domain plus origin.
                // Events without images add a null so the indexes stay aligned.
                List<ImageItem> incoming = event.getIncoming();
                Uri thumbnail = null;
                if (incoming != null && incoming.size() > 0) {
                    ImageItem image = incoming.get(0);
                    thumbnail = Uri.parse(image.getDomain() + image.getOrigin());
                }

                titles.add(event.getOwnerName());
                imageUris.add(thumbnail);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == (View)object;
    }

    @Override
    public int getCount() {
        if (events == null) return 0;
        // Rounds up so an odd last event still gets a page: 5 events give 2 + 1 = 3 pages, and 4
        // give 2.
        return (events.size() / 2) + events.size() % 2;
    }

    /**
     * Acts only when the host is MainActivity; in any other host the tap does nothing.
     */
    private void openForkPage(){
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).showForkTab();
        }
    }

    private void openLegoPage(){
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).showLegoTab();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 2, for example, shows events 4 (left) and 5 (right).
        int leftIndex = position * 2;
        View countItem = null;

        // A page is built only when the host activity exists and the left index falls within the
        // titles.
        if (activity != null && leftIndex < titles.size()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            countItem = inflater.inflate(R.layout.view_advertising_slider_body, container, false);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            countItem.setLayoutParams(params);

            FrameLayout frame_left = (FrameLayout) countItem.findViewById(R.id.frame_left);
            FrameLayout frame_right = (FrameLayout) countItem.findViewById(R.id.frame_right);
            View v_right_dummy = countItem.findViewById(R.id.v_right_dummy);

            ImageView thumb_left = (ImageView) frame_left.findViewById(R.id.iv_left);
            TextView text_left = (TextView) frame_left.findViewById(R.id.tv_left);

            ImageView thumb_right = (ImageView) frame_right.findViewById(R.id.iv_right);
            TextView text_right = (TextView) frame_right.findViewById(R.id.tv_right);

            int defaultImageId = R.drawable.img_loading_pic;
            // One placeholder drawable is shared by both thumbnails while Glide loads.
            Drawable defaultDrawable = container.getContext().getResources().getDrawable(defaultImageId);

            text_left.setText(titles.get(leftIndex));

            // A null or empty URI skips the Glide load, so the image view keeps whatever the
            // layout gives it.
            if(imageUris.get(leftIndex) != null && !imageUris.get(leftIndex).toString().isEmpty()) {

                Glide.with(container.getContext())
                        .load(imageUris.get(leftIndex))
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(defaultDrawable))
                        .into(thumb_left);

            }

            thumb_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(events == null || activity == null) return;
                    // leftIndex is captured when the page is built, but the event is looked up in
                    // the current list at tap time.
                    Wallet wallet = events.get(leftIndex);

                    if(wallet != null) {
                        String from = wallet.getMemo();

                        // The memo value "go_fork" or "go_lego" switches a MainActivity tab; any
                        // other value, including null, opens the event details.
                        if (from != null && from.equals("go_fork")) //go fork page
                                {
                            openForkPage();

                        } else if (from != null && from.equals("go_lego")) // go lego page
                                {
                            openLegoPage();
                        } else //show event details
                                {
                            Intent i = new Intent(activity, EventDetailsActivity.class);
                            // The event's level is passed as "event_idx", and the result returns
                            // to the activity under MainActivity.requestCodeEvent.
                            i.putExtra("event_idx", events.get(leftIndex).getLevel());
                            activity.startActivityForResult(i, MainActivity.requestCodeEvent);
                        }
                    }
                }
            });

            int rightIndex = leftIndex + 1;

            // same process as above

            if (rightIndex < titles.size()) {
                text_right.setText(titles.get(rightIndex));
                if(imageUris.get(rightIndex) != null && !imageUris.get(rightIndex).toString().isEmpty()) {
                    Glide.with(container.getContext())
                            .load(imageUris.get(rightIndex))
                            .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(defaultDrawable))
                            .into(thumb_right);
                }

                // Same routing as the left thumbnail, using index leftIndex + 1.
                thumb_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(events == null || activity == null) return;
                        Wallet wallet = events.get(leftIndex + 1);

                        if(wallet != null) {
                            String from = wallet.getMemo();

                            if(from != null && from.equals("go_fork")) {
                                openForkPage();

                            }else if(from != null && from.equals("go_lego")) {
                                openLegoPage();
                            }else {
                                Intent i = new Intent(activity, EventDetailsActivity.class);
                                i.putExtra("event_idx", events.get(leftIndex + 1).getLevel());
                                activity.startActivityForResult(i, MainActivity.requestCodeEvent);
                            }
                        }
                    }
                });
            } else {
                // Reached on the last page of an odd-sized list: the right slot is disabled and
                // hidden, and the dummy view is shown in its place.
                if (leftIndex < titles.size()) {
                    frame_right.setEnabled(false);
                    frame_right.setClickable(false);
                    frame_right.setVisibility(View.GONE);
                    v_right_dummy.setVisibility(View.VISIBLE);
                }
            }
        }

        // The inflated page is added to the pager's container and returned as the key used by
        // isViewFromObject and destroyItem.
        container.addView(countItem);
        return countItem;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((View)object);
    }
}
