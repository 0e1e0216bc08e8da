/*
 * Shows image paths as a grid of square cells, each a third of the screen width, keeping only
 * paths that contain ".jpg". selectedPaths holds the picked paths in the order they were picked,
 * and currentPath marks one path; setSelection fills both, and bindPicture draws the order number
 * and check marker from them. A cell becomes tappable only after Glide reports its outcome: a
 * successful load attaches the holder's click handler, a failed one attaches a toast instead. The
 * click handler branches on maxSelect, reporting multi-select taps through StringBoolListener and
 * handling single selection locally, and it assumes setSelection has already run.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.LinkedList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.StringBoolListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.PictureViewHolder> {
    /**
     * Order matters: a path's index plus one is the number shown on its cell.
     */
    private LinkedList<String> selectedPaths = null;
    private LinkedList<String> pictures = null;

    /**
     * Modes 6 and 9 are the only ones given separate handling, in getItemViewType.
     */
    private int mode = 0;
    private int maxSelect;
    private StringBoolListener listener;

    /**
     * Set by the first single-select tap and cleared when that same path is tapped again.
     */
    private boolean singleSelect = false;
    /**
     * The one path whose cell shows the check layout when bound.
     */
    private String currentPath = null;
    private int itemSize;

    private enum ItemType {
        HEADER,
        PICTURE
    }

    public GalleryAdapter2(Point screenSize, int maxSelect, int mode, final View.OnClickListener listener, StringBoolListener galleryListener) {
        this.maxSelect = maxSelect;
        this.listener = galleryListener;
        this.mode = mode;

        // A 1080 px wide screen gives 360 px cells.
        itemSize = screenSize.x / 3;
    }

    @Override
    public int getItemCount() {
        if (pictures == null) {
            return 0;
        }

        if (mode == 6 || mode == 9) {
            return pictures.size();
        }

        return pictures.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Position 0 is typed HEADER unless the mode is 6 or 9; onCreateViewHolder inflates the same
     * layout for every type, so the type only separates the recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        ItemType itemType;

        if (position == 0 && mode != 6 && mode != 9) {
            itemType = ItemType.HEADER;
        } else {
            itemType = ItemType.PICTURE;
        }

        return itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(GalleryAdapter2.PictureViewHolder holder, int position) {
        holder.bindPicture(pictures.get(position), position);
        holder.position = position;

        // Tags the root view with its holder so code holding only the view can reach it.
        holder.rootView.setTag(holder);
    }

    @Override
    public GalleryAdapter2.PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_gallery_picture, parent, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));

        return new PictureViewHolder(view);
    }

    /**
     * The check is a case-sensitive substring test anywhere in the path, so "a.JPG" is dropped.
     */
    public void setPictures(LinkedList<String> pictures) {
        if (this.pictures == null) {
            this.pictures = new LinkedList();
        } else {
            this.pictures.clear();
        }

        for(String path : pictures){
            if(path.contains(".jpg")){
                this.pictures.add(path);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the previous selection stays; otherwise the paths are copied in.
     */
    public void setSelection(LinkedList<String> paths, String currentPath) {
        if (paths == null) {
            return;
        }

        if (selectedPaths == null) {
            selectedPaths = new LinkedList();
        } else {
            selectedPaths.clear();
        }

        selectedPaths.addAll(paths);
        this.currentPath = currentPath;

        notifyDataSetChanged();
    }

    /**
     * Refuses the change once any observer is registered, so it must be called before the adapter
     * is attached.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        if (hasObservers()) {
            throw new IllegalStateException("");
        }

        super.setHasStableIds(hasStableIds);
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        ImageView pictureView;
        LinearLayout checkLayout;
        TextView selectNumText;
        /**
         * The holder itself, kept so onResourceReady can attach it after a successful load.
         */
        View.OnClickListener clickListener;
        int position;

        public PictureViewHolder(View itemView) {
            super(itemView);

            pictureView = itemView.findViewById(R.id.img_picture);
            checkLayout = itemView.findViewById(R.id.linear_check);
            selectNumText = itemView.findViewById(R.id.tv_select_num);

            rootView = itemView;
            clickListener = this;
        }

        /**
         * A tap on a new path when maxSelect already equals the selection count only shows a
         * toast. With maxSelect above 1 this branch updates the cell and reports (path, selected)
         * to the listener without changing selectedPaths; selected is false only when the tap is
         * on currentPath while something is selected. With two paths selected, tapping a new one
         * shows "3".
         */
        @Override
        public void onClick(View view) {
            int count = selectedPaths.size();

            int position = getAdapterPosition();
            String path = pictures.get(position);

            if (maxSelect == count && !selectedPaths.contains(path)) {
                Toast.makeText(itemView.getContext(), itemView.getResources()
                        .getString(R.string.gallery_max_file_new), Toast.LENGTH_SHORT).show();
            } else if (maxSelect > 1) {
                boolean pathSelected = false;
                boolean selected = false;

                if (currentPath != null) {
                    pathSelected = currentPath.equals(path);
                }

                if (pathSelected) {
                    if (selectedPaths.size() != 0) {
                        if (selectedPaths.size() == 1) {
                            checkLayout.setVisibility(View.VISIBLE);
                            selectNumText.setVisibility(View.INVISIBLE);
                        } else {
                            checkLayout.setVisibility(View.INVISIBLE);
                            selectNumText.setVisibility(View.INVISIBLE);
                            selectNumText.setText("");
                        }
                    } else {
                        checkLayout.setVisibility(View.VISIBLE);
                        selectNumText.setVisibility(View.VISIBLE);
                        selected = true;
                    }
                } else if (selectedPaths.contains(path)) {
                    checkLayout.setVisibility(View.VISIBLE);
                    selected = true;
                } else {
                    checkLayout.setVisibility(View.VISIBLE);
                    selectNumText.setVisibility(View.VISIBLE);
                    selectNumText.setText(String.valueOf(selectedPaths.size() + 1));
                    selected = true;
                }

                listener.onStringBool(path, selected);
            } else if (selectedPaths.contains(path) && singleSelect) {
                selectedPaths.clear();
                checkLayout.setVisibility(View.INVISIBLE);

                singleSelect = false;
            } else if (!selectedPaths.contains(path) && singleSelect) {
                selectedPaths.clear();
                selectedPaths.add(path);
                checkLayout.setVisibility(View.VISIBLE);
            } else {
                selectedPaths.add(path);
                checkLayout.setVisibility(View.VISIBLE);

                singleSelect = true;
            }
        }

        public void bindPicture(final String path, int position) {
            Glide.with(itemView.getContext())
                    .load(path)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            pictureView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.showToast(itemView.getContext(), itemView.getResources().getString(R.string.gallery_damaged_file));
                                }
                            });

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            pictureView.setOnClickListener(clickListener);
                            return false;
                        }
                    })
                    .into(pictureView);

            //  선택된 사진이면 선택 순서(인덱스 + 1)를 표시
            String pathAt = pictures.get(position);
            // selectedPaths stays null until setSelection runs, so unselected drawing is the
            // default.
            if (selectedPaths != null && selectedPaths.contains(pathAt)) {
                selectNumText.setVisibility(View.VISIBLE);

                if (maxSelect != 1) {
                    int index = selectedPaths.indexOf(pathAt);

                    selectNumText.setText(String.valueOf(index + 1));
                }
            } else {
                selectNumText.setVisibility(View.INVISIBLE);
                selectNumText.setText("");
            }

            // The check layout marks currentPath only, not every selected path.
            if (currentPath != null && currentPath.equals(pathAt)) {
                checkLayout.setVisibility(View.VISIBLE);
            } else {
                checkLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
