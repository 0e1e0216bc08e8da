/*
 * Shows image paths in a three-column grid with Glide thumbnails and lets the user pick images up
 * to a count limit. The host passes paths to setItems and the selection to setSelectedList or
 * setSelectedWithCurrent, which also redraw the grid. Each bind reads selectedList and currentPath
 * to show an order number and a check mark. Taps reach PictureViewHolder.onClick. When the limit
 * is above one it only updates the cell and reports the path and a flag to the StringBoolListener;
 * otherwise it edits selectedList itself. A selection must be set before cells bind, because bind
 * reads selectedList.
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.LinkedList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.StringBoolListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class GalleryPictureAdapter extends RecyclerView.Adapter<GalleryPictureAdapter.PictureViewHolder> {

	/**
	 * Paths in selection order; an entry's index plus one is the number shown on its cell. It
	 * stays null until setSelectedList, setSelectedWithCurrent or clearSelection creates it.
	 */
	private LinkedList<String> selectedList = null;
	private LinkedList<String> items = null;

	/**
	 * Selection limit. Values above 1 take the branch in onClick that reports to the listener, and
	 * 1 or less take the branch that edits selectedList directly; bind skips order numbers only
	 * when it equals 1.
	 */
	private int maxCount;

	/**
	 * Modes 6 and 9 stop position 0 from being typed HEADER; getItemCount returns items.size() in
	 * every mode.
	 */
	private int mode = 0;
	private StringBoolListener listener;
	private int itemSize;

    /**
     * Set once the toggle branch of onClick has put a path in selectedList. The next tap on a
     * selected path then empties the list instead of adding the path again.
     */
    private boolean singleSelected = false;
    /**
     * Path whose cell shows the check mark. Null means none, and clearSelection sets it to an
     * empty string.
     */
    private String currentPath = null;

	public GalleryPictureAdapter(Point picSize, int maxCnt, int mode, View.OnClickListener captureOnTouchListener, StringBoolListener list) {

 	    this.maxCount = maxCnt;

	    this.listener = list;

		this.mode = mode;
		// three pictures per row
		final float width = picSize.x;
		// The cell edge is truncated to an int. For example, a width of 1080 gives 360, and
		// onCreateViewHolder sizes every cell 360 by 360.
		itemSize = (int) (width/3);

	}

	private enum ItemType {
		HEADER, PICTURE
	}

	@Override
    public int getItemViewType(int position) {
    	// Position 0 is HEADER only outside modes 6 and 9, but onCreateViewHolder ignores the type
    	// and inflates the same cell for both.
    	if (position == 0 && (mode != 6 
    			&& mode != 9)) {
    		return ItemType.HEADER.ordinal();
		} else {
			return ItemType.PICTURE.ordinal();
		}
    }

	
	@Override
	public int getItemCount() {
		
		if (items == null) return 0;
		
		int itemCount;  
		if (mode == 6 
				|| mode == 9) {
			itemCount = items.size();
		} else {
			itemCount = items.size();
		}
		return itemCount;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id follows its slot in the grid rather than its path.
		return position;
	}

	@Override
	public void onBindViewHolder(PictureViewHolder holder, int position) {
		// The position field is set after bind, which works from the position argument; onClick
		// asks getAdapterPosition instead. The tag lets code that holds only the root view reach
		// its holder.
		holder.bind(items.get(position), position);
		holder.position = position;
		holder.rootView.setTag(holder);
	}

	@Override
	public PictureViewHolder onCreateViewHolder(ViewGroup viewGroup, int indexType) {
		View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_new_gallery_picture, viewGroup, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
		return new PictureViewHolder(rootView);
	}

	/**
	 * Copies the paths into the adapter's own list, so later edits to the caller's list do not
	 * show here. It sends no change notice, so the grid redraws only on a later notify, such as
	 * the one in setSelectedList.
	 */
	public void setItems(LinkedList<String> imgList)
	{
		if (items == null) {
			items = new LinkedList<>();
		} else {
			items.clear();
		}
		items.addAll(imgList);
	}

	/**
	 * A null list returns early and leaves the old selection and the grid as they were. Otherwise
	 * the contents are copied in order and every cell rebinds.
	 */
	public void setSelectedList(LinkedList<String> list) {

	    if(list==null)
	        return;

	    if(selectedList == null) {
	        selectedList = new LinkedList<>();
        }else{
	        selectedList.clear();
        }

	    selectedList.addAll(list);

		notifyDataSetChanged();
		return;
	}

	/**
	 * Works like setSelectedList but also moves the check mark through currentPath. A null list
	 * returns before currentPath changes.
	 */
	public void setSelectedWithCurrent(LinkedList<String> l,String c){
	    if(l == null)
	        return;

	    if(selectedList == null) {
            selectedList = new LinkedList<>();
        }else{
            selectedList.clear();
        }
        selectedList.addAll(l);

	    currentPath = c;
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and sets currentPath to an empty string, which matches no non-empty
     * path, so every cell redraws with neither a number nor a check mark.
     */
    public void clearSelection(LinkedList<String> c){
		
		if(selectedList == null)
		    selectedList = new LinkedList<>();
		else
            selectedList.clear();
		
		currentPath = "";
		notifyDataSetChanged();
	}

	public class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView imageView;
		LinearLayout checkLayout;
		TextView selectNumView;
		int position;
		View rootView;
		View.OnClickListener clickListener;

		public PictureViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.img_picture);
			checkLayout = itemView.findViewById(R.id.linear_check);
			selectNumView = itemView.findViewById(R.id.tv_select_num);

			rootView = itemView;
			// The holder is its own click handler, but bind attaches it to imageView only after
			// Glide delivers the image.
			clickListener = this;
		}

		public void bind(String item, final int position) {


			// Both callbacks return false, so Glide still puts the image or the error drawable
			// into imageView. A cell whose load fails never gets the selection handler, so a tap
			// on it cannot change the selection.
			Glide.with(itemView.getContext()).load(item).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_loading_pic).error(R.drawable.img_loading_pic).centerCrop().listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					imageView.setOnClickListener(clickListener);
					return false;
				}
				@Override
				public boolean onLoadFailed(GlideException q, Object model, Target<Drawable> target, boolean isFirstResource) {
					// damaged files only show a notice when tapped
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.showToast(itemView.getContext(), itemView.getResources().getString(R.string.gallery_damaged_file));
						}
					});
					return false;
				}
			}).into(imageView);


            String path = items.get(position);

            // For example, if selectedList is [a, b, c] and path is c, indexOf gives 2 and the
            // cell shows 3. With maxCount 1 the number text is left as it was.
            if(selectedList.contains(path)){

                selectNumView.setVisibility(View.VISIBLE);

                if(maxCount!=1) {
                    int num = selectedList.indexOf(path);
                    selectNumView.setText(String.valueOf(num + 1));
                }

            }else{
                selectNumView.setVisibility(View.INVISIBLE);
                selectNumView.setText("");
            }

            // The check mark follows currentPath only, not membership in selectedList.
            if(currentPath!=null && currentPath.equals(path))
                checkLayout.setVisibility(View.VISIBLE);
            else
                checkLayout.setVisibility(View.INVISIBLE);
		}

		/**
		 * Reads the position at tap time from getAdapterPosition, so it uses the current slot
		 * rather than the one from the last bind.
		 */
		@Override
		public void onClick(View v) {

            int cnt = selectedList.size();

            int pos = getAdapterPosition();
			String path = items.get(pos);


            // With maxCount 3 and three paths selected, tapping a fourth path shows the limit
            // toast and stops, while tapping a selected path goes on. With maxCount 1 and one path
            // selected, tapping another path also stops here, before the toggle branch.
            if(maxCount==cnt) {
                if (!selectedList.contains(path)) {
                    Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.gallery_max_file_new), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // This branch leaves selectedList unchanged. It only sets views and reports the path,
            // with isSelected true for a pick and false for a removal.
            if(maxCount>1){

                boolean isSelected = false;

                if(currentPath!=null){

                    if(currentPath.equals(path)){
                        // Tapping the checked cell counts as a pick only when nothing is selected.
                        // Otherwise isSelected stays false, and the check mark stays only when
                        // exactly one path is selected.
                        if(selectedList.size()==0){
                            checkLayout.setVisibility(View.VISIBLE);
                            selectNumView.setVisibility(View.VISIBLE);
                            isSelected = true;
                        }else{
                            if(selectedList.size()==1){
                                checkLayout.setVisibility(View.VISIBLE);
                                selectNumView.setVisibility(View.INVISIBLE);
                            }else{
                                checkLayout.setVisibility(View.INVISIBLE);
                                selectNumView.setVisibility(View.INVISIBLE);
                                selectNumView.setText("");
                            }

                        }
                    }else{
                        if(selectedList.contains(path)){
                            checkLayout.setVisibility(View.VISIBLE);
                        }else{
                            checkLayout.setVisibility(View.VISIBLE);
                            selectNumView.setVisibility(View.VISIBLE);
                            // A new pick is numbered one past the current count, so with two paths
                            // selected the cell shows 3.
                            selectNumView.setText(String.valueOf(selectedList.size() + 1));
                        }
                        isSelected = true;


                    }

                }else{

                    if(selectedList.contains(path)){
                        checkLayout.setVisibility(View.VISIBLE);
                    }else{
                        checkLayout.setVisibility(View.VISIBLE);
                        selectNumView.setVisibility(View.VISIBLE);
                        selectNumView.setText(String.valueOf(selectedList.size() + 1));
                    }
                    isSelected = true;

                }

                listener.onStringBool(path, isSelected);


			}else{

                // Toggle branch for a limit of 1 or less. It edits selectedList itself and reports
                // nothing to the listener.
                if(selectedList.contains(path)){

                    // Example: tap a on an empty list and a is added, with singleSelected set
                    // true. Tap a again: it is contained and the flag is set, so the list is
                    // cleared and the flag drops to false.
                    if(singleSelected) {
                        selectedList.clear();
                        checkLayout.setVisibility(View.INVISIBLE);
                        singleSelected = false;
                    }else{
                        selectedList.add(path);
                        checkLayout.setVisibility(View.VISIBLE);
                        singleSelected = true;
                    }

                }else{

                    // Picking another path while singleSelected holds drops the old one, so the
                    // list keeps one path. Only this cell's check mark changes until the next
                    // rebind.
                    if(singleSelected) {
                        selectedList.clear();
                        selectedList.add(path);
                        checkLayout.setVisibility(View.VISIBLE);
                    }else{
                        selectedList.add(path);
                        checkLayout.setVisibility(View.VISIBLE);
                    }

                    singleSelected = true;
                }

            }
		}
	}

	@Override
	public void setHasStableIds(boolean hasStableIds) {

		// Refuses the change with an IllegalStateException once any observer, such as an attached
		// RecyclerView, is registered.
		if (hasObservers()) {
			throw new IllegalStateException("");
		}

		super.setHasStableIds(hasStableIds);
	}
}
