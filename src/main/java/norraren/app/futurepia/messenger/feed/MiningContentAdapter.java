/*
 * Shows MessageDetail entries as rows with one picture and a caption. The picture comes from the
 * entry's first ImageItem and is loaded by Glide with a center crop, 8dp rounded corners and a
 * cross-fade. The caption joins the category name looked up from the entry's level2 value with a
 * distance in metres taken from footer2. setItems copies the given entries into the adapter's own
 * list, and a tap reports the bound MessageDetail through OnMiningItemClickListener.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MiningContentAdapter extends RecyclerView.Adapter<MiningContentAdapter.MiningViewHolder>
{
    /**
     * Owned by the adapter. setItems copies entries into it rather than keeping the caller's list.
     */
    private List<MessageDetail> items = null;
    /**
     * Called on click without a null check, so the constructor must be given a non-null listener
     * for taps to work.
     */
    private OnMiningItemClickListener listener;

    public MiningContentAdapter(OnMiningItemClickListener listener) {
        items = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * position must lie in 0..size-1, because the list lookup has no bounds guard.
     */
    protected MessageDetail getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(MiningViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public MiningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.row_feed_content_mining, parent, false);

        return new MiningViewHolder(view);
    }

    /**
     * newItems must not be null, since addAll throws NullPointerException on it. The entries are
     * copied, so later changes to the caller's list do not reach the adapter.
     */
    public void setItems(List<MessageDetail> newItems) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnMiningItemClickListener {
        void onItemClick(MessageDetail item);
    }

    public class MiningViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private TextView distanceView;

        MiningViewHolder(View itemView) {
            super(itemView);

            pictureView = itemView.findViewById(R.id.iv_picture);
            distanceView = itemView.findViewById(R.id.tv_distance);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // NO_POSITION (-1) is returned when the holder is no longer tied to a row, for
                    // example during removal. Such taps are dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(MiningContentAdapter.this.getItem(position));
                }
            });
        }

        /**
         * Path order is captured bitmap path, then thumbnail, then origin, and the winner is
         * appended to the domain. For example, an empty captured path, thumbnail "t.jpg" and
         * domain "d/" load "d/t.jpg". With no domain or an empty final path, no request is made
         * and the placeholder stays.
         */
        private void loadImage(final Context context, final ImageView imageView, ImageItem item) {
            if (context == null || imageView == null || item == null) {
                return;
            }

            String domain = item.getDomain();
            String captured = item.getCapturedBitmapPath();
            String thumb = item.getThumbnail();
            String origin = item.getOrigin();

            String path = captured;
            if (path == null || path.isEmpty()) {
                path = thumb != null && !thumb.isEmpty() ? thumb : origin;
            }

            // Cross-fading is turned on explicitly so the placeholder fades out while the loaded
            // image fades in.
            DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
            builder.setCrossFadeEnabled(true);
            DrawableCrossFadeFactory crossFadeFactory = builder.build();

            // The placeholder is shown uncropped until the load finishes. onResourceReady then
            // switches the view to CENTER_CROP.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.img_loading_pic);
            if (domain != null && path != null && !path.isEmpty()) {
                // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped
                // frame. The 8dp radius is converted to pixels for the current display.
                Glide.with(context).load(domain + path)
                        .apply(RequestOptions.placeholderOf(R.drawable.img_loading_pic))
                        .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(AppUtils.dpToPx(context, 8.0F)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtils.logInfo("FollowerAdapter", "## glide onResourceReady");
                                // Drops the placeholder resource and switches to CENTER_CROP
                                // before Glide sets the result. Returning false lets Glide's
                                // target apply the drawable with the cross-fade.
                                imageView.setImageResource(0);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (resource instanceof GifDrawable) {
                                    ((GifDrawable) resource).setLoopCount(3);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("FollowerAdapter", "## glide onLoadFailed");
                                imageView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }

        public void bind(MessageDetail item) {
            if (item == null) {
                return;
            }

            pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            pictureView.setImageResource(R.drawable.img_loading_pic);

            // Only the first image of an entry is shown. Entries without images keep the loading
            // placeholder.
            if (item.getImageItems() != null && item.getImageItems().size() > 0) {
                ImageItem imageItem = item.getImageItems().get(0);
                loadImage(itemView.getContext(), pictureView, imageItem);
            }

            // A null category name becomes an empty string so the distance can still be appended.
            // The caption then starts with a space, for example " 500m".
            String smallCategoryName = new CategoryProvider(itemView.getContext()).getSmallCategoryName(item.getLevel2());
            if (smallCategoryName == null) {
                smallCategoryName = "";
            }

            if (item.getFooter2() != null && !item.getFooter2().isEmpty()) {
                // footer2 must be numeric text, or the BigDecimal constructor throws
                // NumberFormatException. The value is floored to three decimals and then scaled by
                // 1000 only when positive: "1.2509" becomes 1.250, then 1250, which is printed as
                // "1250m". A zero or negative value is not scaled before the int cast.
                BigDecimal bigValue = new BigDecimal(item.getFooter2()).setScale(3, BigDecimal.ROUND_FLOOR);
                double distance = bigValue.doubleValue();
                if (distance > 0) {
                    distance *= 1000; // km -> m
                }
                smallCategoryName += " " + (int)distance + "m";
            }

            distanceView.setText(smallCategoryName);
        }
    }
}
