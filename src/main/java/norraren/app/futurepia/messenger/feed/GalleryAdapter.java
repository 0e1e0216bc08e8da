/*
 * Displays ImageItem pictures in rows. The image source depends on the EditMode given at
 * construction: WRITE mode uses the item's local paths, and other modes build addresses by
 * prefixing the item's domain. Media items get extra views: in WRITE mode a play-time label and a
 * thumbnail bitmap made from the local file, and elsewhere a video icon over the loaded image.
 * Each bind first resets the recycled views to the placeholder and hides the overlays, then starts
 * a Glide request. A failed load switches the picture to CENTER_INSIDE so the error drawable is
 * not cropped.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor uses the given list directly, or a new empty one for null. clear() sets it
     * to null, after which the adapter reports zero rows.
     */
    private List<ImageItem> items;
    /**
     * Set once in the constructor. bind compares it with WRITE to choose between local and
     * domain-prefixed sources.
     */
    private FeedTypes.EditMode mode;

    public GalleryAdapter(List<ImageItem> initialData, FeedTypes.EditMode mode) {
        items = initialData;
        if (items == null) {
            items = new ArrayList<>();
        }
        this.mode = mode;
    }

    /**
     * Empties the list and drops the reference. getItemCount and onBindViewHolder both guard
     * against the resulting null, so no rows are shown afterward.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check covers a position that is bound after clear() or after the list has
        // shrunk.
        if (items != null && items.size() > position) {
            ImageItem item = items.get(position);
            ((GalleryViewHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.row_feed_gallery, parent, false);

        return new GalleryViewHolder(view);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private ImageView videoIcon;
        private FrameLayout playTimeFrame;
        private TextView playTimeText;

        GalleryViewHolder(View itemView) {
            super(itemView);

            pictureView = itemView.findViewById(R.id.iv_picture);

            playTimeFrame = itemView.findViewById(R.id.frame_play_time);
            playTimeText = itemView.findViewById(R.id.tv_play_time);
            videoIcon = itemView.findViewById(R.id.iv_video);
        }

        /**
         * Clears any earlier Glide request on this view first, so a result still loading for a
         * previous item cannot land in the recycled holder. Returning false from both callbacks
         * leaves Glide to set the resource or the error drawable itself. Animated GIFs are limited
         * to 3 loops.
         */
        private void loadBitmap(Bitmap bitmap, ImageView imageView) {
            Glide.with(itemView.getContext()).clear(imageView);

            Glide.with(itemView.getContext())
                    .load(bitmap)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).setLoopCount(3);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Acts on pictureView, which is the view every caller in this class
                            // passes as imageView.
                            pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * Same request setup as loadBitmap, but the model is a path or URL string. The
         * clear-before-load step and the listener work the same way.
         */
        private void loadUrl(String path, ImageView imageView) {
            Glide.with(itemView.getContext()).clear(imageView);

            Glide.with(itemView.getContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).setLoopCount(3);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * Holders are reused, so without the reset a row that last showed a video would keep its
         * play time or icon.
         */
        public void bind(ImageItem item) {
            // clear
            playTimeFrame.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);

            pictureView.setImageResource(R.drawable.img_loading_pic);
            // CENTER_INSIDE keeps the placeholder uncropped. The request's centerCrop applies only
            // to the loaded image.
            pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            String type = item.getType();
            String path = null;
            // WRITE mode prefers the captured bitmap path and falls back to origin when that path
            // is null or only whitespace. Other modes use domain + thumbnail when a thumbnail
            // exists, else domain + origin: domain "img/" with thumbnail "a.jpg" gives
            // "img/a.jpg".
            if (mode == FeedTypes.EditMode.WRITE) {
                path = item.getCapturedBitmapPath();
                if (path == null || path.trim().isEmpty()) {
                    path = item.getOrigin();
                }
            } else {
                // String concatenation always yields a non-null value here, so in these modes only
                // the empty check below can skip loading.
                if (item.getThumbnail() != null && !item.getThumbnail().isEmpty()) {
                    path = item.getDomain() + item.getThumbnail();
                } else {
                    path = item.getDomain() + item.getOrigin();
                }
            }

            // type must be non-null, since equals is called on it.
            if (type.equals("media")) {
                if (mode == FeedTypes.EditMode.WRITE) {
                    // Only WRITE mode shows the play-time label, filled from the local path.
                    playTimeFrame.setVisibility(View.VISIBLE);

                    StringBuilder stringBuilder = new StringBuilder();
                    String duration = AppUtils.getVideoDuration(itemView.getContext(), stringBuilder, path);
                    playTimeText.setText(duration);
                    if (path != null && !path.isEmpty()) {
                        // The thumbnail is made from the local video path and loaded as a Bitmap
                        // through loadBitmap, so the same placeholder, crop and failure handling
                        // apply.
                        Bitmap bitmap = AppUtils.createVideoThumbnail(path);
                        loadBitmap(bitmap, pictureView);
                    }
                } else {
                    if (path != null && !path.isEmpty()) {
                        loadUrl(path, pictureView);
                        // The icon marks media rows that have a remote image. It stays hidden when
                        // there is no path to load.
                        videoIcon.setVisibility(View.VISIBLE);
                    }
                    playTimeFrame.setVisibility(View.GONE);
                }
            } else {
                if (path != null && !path.isEmpty()) {
                    loadUrl(path, pictureView);
                }
            }
        }
    }
}
