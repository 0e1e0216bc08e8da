/*
 * Shows a list of notice pop-ups, each row giving a title, a content text whose URLs are turned
 * into tappable links, and an optional image loaded with Glide. setItems copies the given notices
 * into the adapter's own list and redraws every row. onBindViewHolder then hands the notice at
 * each position to its holder's bind, which fills the text views and calls loadImage. The image
 * stays hidden unless the notice has both an image domain and an image origin, which are joined
 * into one URL.
 */
package norraren.app.futurepia.messenger.adapter;

import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.NoticeAlertItem;
import norraren.app.futurepia.messenger.util.LogUtils;

public class NoticePopUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Collects every holder created by onCreateViewHolder; entries are added here and never
     * removed.
     */
    private ArrayList<NoticePopUpViewHolder> holders = new ArrayList<>();
    /**
     * The adapter owns this list; setItems replaces its contents rather than keeping the caller's
     * list object.
     */
    private List<NoticeAlertItem> items = new LinkedList<>();

    @NonNull
    @Override
    public NoticePopUpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // With a null parent the layout's own root parameters are dropped, so full width and
        // wrap-content height are set on the next line instead.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notice_pop_up, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NoticePopUpViewHolder holder = new NoticePopUpViewHolder(view);
        holders.add(holder);

        return holder;
    }

    public void setItems(List<NoticeAlertItem> value){
        items.clear();
        items.addAll(value);
        // Every row is rebound, because no finer change information is kept.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates NoticePopUpViewHolder, so this check passes for each
        // row.
        if(holder instanceof NoticePopUpViewHolder){
            NoticeAlertItem item = items.get(position);
            ((NoticePopUpViewHolder) holder).bind(item);
        }
    }

    public static class NoticePopUpViewHolder extends RecyclerView.ViewHolder {
        private ImageView image = null;
        private TextView title = null;
        private TextView content = null;

        public NoticePopUpViewHolder(@NonNull View itemView) {
            super(itemView);

            image = (ImageView)itemView.findViewById(R.id.iv_img);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            content = (TextView)itemView.findViewById(R.id.tv_content);
            content.setClickable(true);
            // Lets taps on the link spans produced by linkifyUrls reach their targets instead of
            // being ignored by the text view.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void bind(NoticeAlertItem item){
            // A null notice returns early and leaves the recycled row showing whatever it held
            // before.
            if(item == null) return;
            title.setText(item.getTitle());

            LinkNavigator navigator = new LinkNavigator();
            CharSequence msg = navigator.linkifyUrls(itemView.getContext(), item.getContent());
            content.setText(msg);

            loadImage(item);
        }
        /**
         * The image URL is the domain string followed directly by the origin string; a null or
         * empty part hides the image and returns before Glide is called.
         */
        void loadImage(NoticeAlertItem noticePopupInfo){
            if(noticePopupInfo == null) {
                image.setVisibility(View.GONE);
                LogUtils.logDebug("NoticePopUpAdapter", "## setImage noticePopupInfo null");
                return;
            }
            String strDomain = noticePopupInfo.getImageDomain();
            String strOrigin = noticePopupInfo.getImageOrigin();
            if(strDomain == null || strDomain.isEmpty()){
                image.setVisibility(View.GONE);
                LogUtils.logDebug("NoticePopUpAdapter", "## setImage domain invalid");
                return;
            }
            if(strOrigin == null || strOrigin.isEmpty()){
                image.setVisibility(View.GONE);
                LogUtils.logDebug("NoticePopUpAdapter", "## setImage origin invalid");
                return;
            }
            LogUtils.logDebug("NoticePopUpAdapter", "## setImage img : "+strDomain+strOrigin);
            // The view must be made visible again here, because a recycled row may have been
            // hidden for an earlier notice without an image.
            image.setVisibility(View.VISIBLE);

            DrawableCrossFadeFactory.Builder crossFadeBuilder = new DrawableCrossFadeFactory.Builder();
            // Cross-fade is enabled so the loaded image fades over what was shown before instead
            // of being drawn on top of it.
            crossFadeBuilder.setCrossFadeEnabled(true);
            DrawableCrossFadeFactory crossFadeFactory = crossFadeBuilder.build();
            // Both the original and the transformed images go into the disk cache, the error
            // drawable replaces a failed load, and a copy at 30% of the target size is requested
            // alongside the full image and shown first.
            Glide.with(itemView.getContext())
                    .load(strDomain+strOrigin)
                    .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo("NoticePopUpAdapter","## glide onLoadFailed");
                            // Returning false lets Glide still put the error drawable into the
                            // image view; the listener only logs.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo("NoticePopUpAdapter","## glide onResourceReady");
                            if (drawable instanceof GifDrawable) {
                                // animated images are played three times
                                ((GifDrawable) drawable).setLoopCount(3);
                            }
                            // Returning false leaves Glide to set the drawable on the view as
                            // usual, after the loop count has been applied.
                            return false;
                        }
                    }).into(image);
        }
    }
}
