/*
 * Shows a list of ImageItem entries as swipeable image pages with a current/total page counter.
 * setFeeds hands the list and a start position to one reused adapter, attaches it to the
 * ViewPager, and shows the counter row only for more than one item, while scrolling updates the
 * current number. Each page loads an image through Glide from the item's domain joined with its
 * best available source. Pages show a play icon for "media" and "ad" items, and a tap opens the
 * item through FeedUtils with the full list.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedImageViewPager extends FrameLayout {

    private FeedImagePagerAdapter adapter;

    public FeedImageViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and added as a child; this frame then asks its own parent for
        // full width and height.
        View view = inflater.inflate(R.layout.view_feed_image_view_pager, null);
        addView(view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        ViewPager viewPager = findViewById(R.id.vp_feed_contents);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only scrolling is handled: each scroll callback writes the reported page index plus one into
     * the current-page label, so index 2 shows "3".
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            TextView textView = findViewById(R.id.tv_current_page);
            textView.setText(String.valueOf(i + 1));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public void setFeeds(List<ImageItem> feeds, int position) {
        // Views are looked up within this pager's own layout.
        View parent = this;
        // Stops before any change when there is no context or list, or when a needed child view is
        // missing, leaving the previous pages in place.
        if (getContext() == null || parent == null || feeds == null) {
            return;
        }

        ViewPager viewPager = parent.findViewById(R.id.vp_feed_contents);
        if (viewPager == null) {
            return;
        }

        LinearLayout linearLayout = parent.findViewById(R.id.linear_page);
        if (linearLayout == null) {
            return;
        }

        // One adapter is kept for the view's lifetime, and a later call replaces its data.
        if (adapter == null) {
            adapter = new FeedImagePagerAdapter();
        }

        // Data must be set before setAdapter, because attaching the adapter calls getCount, which
        // reads the list.
        adapter.setData(feeds, position);
        viewPager.setAdapter(adapter);

        TextView textView = parent.findViewById(R.id.tv_total_page);
        textView.setText(String.valueOf(feeds.size()));

        TextView current = parent.findViewById(R.id.tv_current_page);
        // The counter row is hidden for zero or one item; with two or more items it starts at "1".
        int visibility = View.GONE;
        if (feeds.size() > 1) {
            current.setText(String.valueOf(1));
            visibility = View.VISIBLE;
        }

        linearLayout.setVisibility(visibility);
    }

    class FeedImagePagerAdapter extends PagerAdapter {

        private List<ImageItem> feeds;
        private int currentPosition;

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows the list given to setData, so an empty list gives no pages.
            return feeds.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position){
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflated against the container to get its layout params but not attached; it is
            // added below and removed in destroyItem.
            View view = inflater.inflate(R.layout.view_feed_image, container, false);

            ImageItem item = feeds.get(position);

            ImageView imageView = view.findViewById(R.id.iv_image);
            ImageView videoIcon = view.findViewById(R.id.iv_video);
            float width = AppUtils.getScreenWidth(getContext());
            // The play icon is a square one fifth of the screen width, for example 216 px on a
            // screen 1080 px wide.
            videoIcon.getLayoutParams().width = (int) (width / 5.0f);
            videoIcon.getLayoutParams().height = videoIcon.getLayoutParams().width;

            // The image load and the icon choice run only for a non-null item. Type "media" or
            // "ad" shows the icon, and any other type or null hides it.
            if (feeds != null && feeds.get(position) != null && item != null) {
                loadImage(container.getContext(), imageView, videoIcon, item);

                int visibility = View.GONE;
                String type = item.getType();
                if (type != null && (type.equals("media") || type.equals("ad"))) {
                    visibility = View.VISIBLE;
                }

                videoIcon.setVisibility(visibility);
            }

            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Opens the content with the start position given to setFeeds, not this page's
                    // index, together with the full list.
                    FeedUtils.openFeedContent(container.getContext(), item, currentPosition, feeds);
                }
            });

            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    LogUtils.logDebug("FeedImageViewPager", "[Dana] position = " + position + ", hosFocus = " + b);
                }
            });

            // Each page view uses its index as its id.
            view.setId(position);
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }

        private void loadImage(Context context, ImageView imageView, ImageView videoIcon, ImageItem item) {
            if (context == null || imageView == null || item == null) {
                return;
            }

            String domain = item.getDomain();
            String thumbnailUrl = item.getThumbnail();
            String capturedBitmapPath = item.getCapturedBitmapPath();
            String originUrl = item.getOrigin();
            // The source is chosen in order: captured bitmap path, then thumbnail URL, then origin
            // URL, which may be null. The chosen string is appended directly to the domain with no
            // separator added.
            String source = null;
            if (capturedBitmapPath != null && !capturedBitmapPath.isEmpty()) {
                source = capturedBitmapPath;
            } else if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                source = thumbnailUrl;
            } else {
                source = originUrl;
            }

            DrawableCrossFadeFactory.Builder optionBuilder = new DrawableCrossFadeFactory.Builder();
            optionBuilder.setCrossFadeEnabled(true);
            DrawableCrossFadeFactory options = optionBuilder.build();

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Nothing is requested when the domain is null or the chosen source is empty, leaving
            // the image view as inflated.
            if (domain != null && source != null && !source.isEmpty()) {
                Glide.with(context)
                        .load(domain + source)
                        .placeholder(R.drawable.img_loading_pic)
                        .error(R.drawable.img_loading_pic)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade(options))
                        .apply(RequestOptions.centerCropTransform())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load hides the image; returning false lets Glide still
                                // apply its error drawable to the hidden view.
                                imageView.setVisibility(View.GONE);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Clears the placeholder and switches to center crop; Glide then
                                // sets the loaded drawable, because false is returned.
                                imageView.setImageResource(0);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Animated GIFs play three times and then stop.
                                if (resource instanceof GifDrawable) {
                                    ((GifDrawable) resource).setLoopCount(3);
                                }

                                // Repeats the play-icon choice from instantiateItem, except that a
                                // null type leaves the icon as it was.
                                String type = item.getType();
                                if (videoIcon != null && type != null) {
                                    if (type.equals("media") || type.equals("ad")) {
                                        videoIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        videoIcon.setVisibility(View.GONE);
                                    }
                                }

                                return false;
                            }
                        })
                        .into(imageView);
            }
        }

        /**
         * Stores the list by reference, so later changes to it show up in getCount and in new
         * pages.
         */
        void setData(List<ImageItem> item, int position) {
            feeds = item;
            currentPosition = position;
        }
    }
}
