/*
 * Backs a RecyclerView of picked picture paths followed by one extra cell for adding more.
 * getItemCount reports the list size plus one, and getItemViewType marks the last position as the
 * add cell, so onCreateViewHolder inflates the add row there and a picture row everywhere else.
 * Callers grow the list through addPicture or replacePicture and read it back with getPictures,
 * while each row's delete button and clear shrink it. The add cell asks the PictureActionListener
 * for a new picture only while the list is below maxCount, and hides its icon once that count is
 * reached.
 */
package norraren.app.futurepia.messenger.fork;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class ForkPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the paths in display order, so a picture's list index equals its adapter position. It
     * becomes null after clear, and getItemCount then returns 1, leaving only the add cell.
     */
    private List<String> pictures;
    private PictureActionListener listener;
    /**
     * Upper bound on pictures. The add cell compares the list size with it both to ignore clicks
     * and to hide its icon.
     */
    private int maxCount = 0;

    public ForkPictureAdapter(PictureActionListener listener, int maxCount) {
        pictures = new ArrayList<>();
        this.listener = listener;
        this.maxCount = maxCount;
    }

    public void addPicture(String picture) {
        pictures.add(picture);
        // Rebinds every row instead of inserting one, so the add cell also refreshes and hides its
        // icon when the new size reaches maxCount.
        notifyDataSetChanged();
    }

    public void replacePicture(String picture, int position) {
        // List.set throws when position is outside the current list. Only the changed row is
        // refreshed; the add cell is not.
        pictures.set(position, picture);
        notifyItemChanged(position);
    }

    public void clear() {
        if (pictures != null) {
            pictures.clear();
            pictures = null;
        }
        notifyDataSetChanged();
    }

    public List<String> getPictures() {
        return pictures;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add cell, always last. Two pictures give a count of 3, with the
        // pictures at 0 and 1 and the add cell at 2.
        return (pictures == null ? 0 : pictures.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // ViewType ordinals serve as the int view types, and onCreateViewHolder compares against
        // the same ordinals.
        return (position == getItemCount() - 1 ? ForkPictureAdapter.ViewType.ADD : ForkPictureAdapter.ViewType.PICTURE).ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PictureViewHolder) {
            ((PictureViewHolder) holder).bind(position);
        } else {
            ((AddPictureViewHolder) holder).updateVisibility();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ForkPictureAdapter.ViewType.ADD.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fork_add_picture, parent, false);
            return new AddPictureViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fork_picture, parent, false);
            return new PictureViewHolder(view);
        }
    }

    class AddPictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView addPictureView;

        AddPictureViewHolder(View itemView) {
            super(itemView);

            addPictureView = (ImageView) itemView.findViewById(R.id.img_add_picture);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Ignored while the list is null or already holds maxCount pictures. For
                    // example, with maxCount 5 and five paths the click does nothing.
                    if (pictures != null && pictures.size() < maxCount)
                        listener.onAddPicture();
                }
            });
        }

        public void updateVisibility() {
            // Uses equality, not >=, so the icon hides only at exactly maxCount. A null list keeps
            // it visible.
            addPictureView.setVisibility(pictures != null && maxCount == pictures.size() ? View.GONE : View.VISIBLE);
        }

    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView pictureView;
        private ImageView deleteButton;

        PictureViewHolder(View itemView) {
            super(itemView);

            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
        }

        private void loadImage(String filePath, final ImageView imageView) {
            // An empty path starts no load, so the view keeps whatever drawable it showed before
            // this holder was rebound.
            if (filePath.isEmpty()) {
                return;
            }

            Glide.with(itemView.getContext())
                    .load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Replaces the view's current click listener, so after a failure a tap
                            // shows the damaged-file toast instead of reporting a picture click.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.showToast(itemView.getContext(), itemView.getResources().getString(R.string.gallery_damaged_file));
                                }
                            });
                            // Returning false lets Glide go on and show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Animated results are capped at three loops. Returning false lets
                            // Glide still set the drawable into the view.
                            if (drawable instanceof GifDrawable) {
                                ((GifDrawable) drawable).setLoopCount(3);
                            }
                            return false;
                        }
                    }).into(imageView);

        }

        public void bind(final int position) {
            loadImage(pictures.get(position), pictureView);

            pictureView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Uses the holder's current adapter position, which for picture rows is also
                    // the list index.
                    listener.onPictureClick(getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time. notifyDataSetChanged then
                    // rebinds every row, so each delete button gets its new index before the next
                    // tap.
                    pictures.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

    }

    private enum ViewType {
        ADD, PICTURE
    }

    public interface PictureActionListener {
        void onPictureClick(int position);

        void onAddPicture();
    }

}
