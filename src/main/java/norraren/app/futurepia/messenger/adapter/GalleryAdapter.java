/*
 * Shows a three-column grid of image paths in which the user picks pictures, either several in
 * numbered order or just one. Except in modes 6 and 9, position 0 is a header cell wired to the
 * caller's click listener, and each later position maps to the paths entry one lower. Picks are
 * kept as indexes into paths, in tap order, in one list shared by all holders. A holder's onClick
 * updates that list and calls notifyDataSetChanged, so every visible cell rebinds its check mark
 * and number. getSelectedPaths turns the stored indexes back into paths for the caller.
 */
package norraren.app.futurepia.messenger.adapter;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * Holds indexes into paths, not adapter positions, in the order they were tapped; that order
     * drives the numbers shown on cells.
     */
    private ArrayList<Integer> selectedPositions;
    private ArrayList<String> paths;
    private View.OnClickListener clickListener;
    /**
     * Changed only in the multi-pick branch, where it follows the size of selectedPositions;
     * onClick compares it with maxCount to refuse further picks.
     */
    private int selectedCount = 0;
    private int thumbSize;
    private int mode = 0;
    /**
     * Used only when maxCount is 1 or less, to tell whether a single picture is currently picked.
     */
    private boolean singleMode = false;
    private int maxCount;

    private enum GalleryItemType {
        HEADER,
        PICTURE
    }

    public GalleryAdapter(ArrayList<String> paths, Point point, int maxCount, int mode, View.OnClickListener listener) {
        this.paths = paths;
        this.maxCount = maxCount;
        clickListener = listener;
        this.mode = mode;
        // Every cell is a square one third of the given width; a width of 1080 gives 360-pixel
        // cells.
        thumbSize = point.x / 3;
        selectedPositions = new ArrayList<>();
    }

    // Except in modes 6 and 9, the first cell is a header
    @Override
    public int getItemCount() {
        if (paths == null) {
            return 0;
        }
        // Modes 6 and 9 have no header, so the count is paths.size() there and paths.size() + 1
        // otherwise; 10 paths give 11 cells.
        if (mode == 6 || mode == 9) {
            return paths.size();
        } else {
            return paths.size() + 1;
        }
    }
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Follows RecyclerView's rule that stable ids can only be switched before an observer is
        // registered.
        if (hasObservers()) {
            throw new IllegalStateException("");
        }
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so an item keeps the same id only while the order
        // of the list stays the same.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        GalleryItemType itemType;
        // Applies the same header rule as getItemCount: only position 0, and only outside modes 6
        // and 9.
        if (position == 0 && (mode != 6 && mode != 9)) {
            itemType = GalleryItemType.HEADER;
        } else {
            itemType = GalleryItemType.PICTURE;
        }
        return itemType.ordinal();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> res = new ArrayList<String>();
        if (paths != null) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Each stored index is used directly on paths, so the result comes out in tap
                // order.
                res.add(paths.get(selectedPositions.get(i)));
            }
        }
        return res;
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView picture;
        LinearLayout checkLayout;
        TextView selectNumber;
        View itemRoot;
        int position = 0;
        View.OnClickListener clickHandler;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.img_picture);
            checkLayout = itemView.findViewById(R.id.linear_check);
            selectNumber = itemView.findViewById(R.id.tv_select_num);
            itemRoot = itemView;
            // The holder handles picture taps itself, but the listener is attached only when Glide
            // reports the load result.
            clickHandler = this;
        }

        public void bind(String path, int position) {
            this.position = position;
            Glide.with(itemView.getContext())
                    .load(path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A file that fails to load gets a listener that only shows the
                            // damaged-file toast, so that cell cannot be picked.
                            picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.showToast(itemView.getContext(), itemView.getResources().getString(R.string.gallery_damaged_file));
                                }
                            });
                            // Returning false in both callbacks lets Glide go on to set the error
                            // drawable or the loaded image on the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            picture.setOnClickListener(clickHandler);
                            return false;
                        }
                    })
                    .into(picture);

            if (selectedPositions.contains(position)) {
                checkLayout.setVisibility(View.VISIBLE);
                selectNumber.setVisibility(View.VISIBLE);
                // With a limit of one pick, the method returns before the number text is set, so
                // it is not updated.
                if (maxCount == 1) return;
                // The number is the 1-based tap order; index 8 picked after indexes 2 and 5 shows
                // 3.
                selectNumber.setText(String.valueOf(selectedPositions.indexOf(position) + 1));
            } else {
                checkLayout.setVisibility(View.INVISIBLE);
                selectNumber.setVisibility(View.INVISIBLE);
                selectNumber.setText("");
            }
        }
        @Override
        public void onClick(View v) {
            int clickedItem = position;
            // Once the limit is reached, only cells already picked still respond to a tap, which
            // deselects them.
            if (maxCount == selectedCount && !selectedPositions.contains(clickedItem)) {
                Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.gallery_max_file_new), Toast.LENGTH_SHORT).show();
                return;
            }
            if (maxCount > 1) {
                if (selectedPositions.contains(clickedItem)) {
                    // Wrapping the index in an Integer removes that value, not the element at that
                    // list index. The rebind below renumbers the rest, so picks [2, 5, 8] become
                    // [2, 8] and index 8 now shows 2.
                    selectedPositions.remove(Integer.valueOf(clickedItem));
                    checkLayout.setVisibility(View.INVISIBLE);
                    selectNumber.setVisibility(View.INVISIBLE);
                    selectNumber.setText("");
                    selectedCount--;
                } else {
                    selectedPositions.add(clickedItem);
                    checkLayout.setVisibility(View.VISIBLE);
                    selectNumber.setVisibility(View.VISIBLE);
                    selectNumber.setText(String.valueOf(selectedPositions.indexOf(clickedItem) + 1));
                    selectedCount++;
                }
            } else if (selectedPositions.contains(clickedItem) && singleMode) {
                selectedPositions.clear();
                checkLayout.setVisibility(View.INVISIBLE);
                singleMode = false;
            } else {
                if (!selectedPositions.contains(clickedItem) && singleMode) {
                    selectedPositions.clear();
                    selectedPositions.add(clickedItem);
                    checkLayout.setVisibility(View.INVISIBLE);
                } else {
                    selectedPositions.add(clickedItem);
                    checkLayout.setVisibility(View.VISIBLE);
                }
                singleMode = true;
            }

            // Every cell is rebound because one tap can renumber or unmark other cells.
            notifyDataSetChanged();
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == GalleryItemType.HEADER.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_gallery_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_gallery_picture, parent, false);
        }
        // Header and picture cells both get the square size computed in the constructor.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                thumbSize, thumbSize);
        view.setLayoutParams(layoutParams);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        if (position == 0 && (mode != 6 && mode != 9)) {
            // The header only forwards taps on its picture to the caller's listener and loads no
            // image.
            holder.picture.setOnClickListener(clickListener);
        } else {
            int index = position;
            if (mode != 6 && mode != 9) {
                // Skipping the header turns the adapter position into a paths index, so position 1
                // reads paths.get(0).
                --index;
            }
            holder.bind(paths.get(index), index);
            holder.position = index;
            // The holder is stored as the row's tag, so code that holds only the view can reach
            // it.
            holder.itemRoot.setTag(holder);
        }
    }
}
