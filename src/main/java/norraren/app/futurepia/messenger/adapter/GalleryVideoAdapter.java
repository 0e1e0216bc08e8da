/*
 * Shows video paths in a three-column grid with Glide thumbnails and a duration label. The user
 * can pick videos subject to a count limit, a cap on mp4 entries and a per-file size limit. The
 * host supplies paths through setItems and the selection through setSelectedList or
 * setSelectedWithCurrent, which redraw the grid. Each bind reads selectedList and currentPath to
 * show order numbers and the check mark. VideoViewHolder.onClick checks the limits first. When the
 * maximum is above one it then reports the path and a flag to the StringBoolActionListener;
 * otherwise it edits selectedList itself.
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

import java.io.File;
import java.util.LinkedList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.StringBoolActionListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class GalleryVideoAdapter extends RecyclerView.Adapter<GalleryVideoAdapter.VideoViewHolder> {

	/**
	 * Created empty in the constructor, so bind and onClick can read it before any selection is
	 * handed in. An entry's index plus one is the number shown on its cell.
	 */
	private LinkedList<String> selectedList;
	private LinkedList<String> items = null;
	
	/**
	 * Values above 1 send taps to the listener branch of onClick, and 1 or less to the toggle
	 * branch; bind hides order numbers only at exactly 1.
	 */
	private int maxCount;
	private int mode = 0;

	private StringBoolActionListener listener;
	private int itemSize;

    /**
     * True after the toggle branch has stored a path. The next tap on a selected path then clears
     * the list.
     */
    private boolean singleSelected;
    /**
     * Path whose cell shows the check mark; null means no cell shows it.
     */
    private String currentPath;

    /**
     * A single builder shared by every holder and handed to each duration lookup in bind.
     */
    StringBuilder timeBuilder;
    
	public GalleryVideoAdapter(Point picSize, int maxCnt, int mode, View.OnClickListener captureOnTouchListener, StringBoolActionListener list) {

		selectedList = new LinkedList<>();
		this.singleSelected = false;
        this.currentPath = null;
        this.timeBuilder = new StringBuilder();

	    this.maxCount = maxCnt;

		this.listener = list;

		this.mode = mode;
		// three videos per row
		final float width = picSize.x;
		// The cell edge is truncated, so a width of 720 gives 240-pixel square cells.
		itemSize = (int) (width/3);
	}

	private enum ItemType {
		HEADER, VIDEO
	}

	@Override
    public int getItemViewType(int position) {
    	// Position 0 is HEADER only outside modes 6 and 9. onCreateViewHolder inflates the same
    	// cell whatever the type.
    	if (position == 0 && (mode != 6 
    			&& mode != 9)) {
    		return ItemType.HEADER.ordinal();
		} else {
			return ItemType.VIDEO.ordinal();
		}
    }
	
	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		
		int itemCount;  
		// Both branches return items.size(), so mode does not change the count.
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
	public void onBindViewHolder(VideoViewHolder holder, int position) {
		// bind uses the position argument, onClick uses getAdapterPosition, and the tag lets code
		// holding only the root view reach its holder.
		holder.bind(items.get(position), position);
		holder.position = position;
		holder.rootView.setTag(holder);
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int indexType) {
		// Uses the same cell layout as the picture grid; the duration label is that layout's
		// tv_video_time view.
		View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_new_gallery_picture, viewGroup, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
		return new VideoViewHolder(rootView);
	}

	/**
	 * Copies paths into the adapter's own list without any change notice, so the grid redraws only
	 * on a later notify.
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
	 * A null list returns early with the old selection kept. Otherwise the entries are copied in
	 * order and every cell rebinds.
	 */
	public void setSelectedList(LinkedList<String> list) {

	    if(list==null)
	        return;

	    selectedList.clear();
	    selectedList.addAll(list);

		notifyDataSetChanged();
	}

	/**
	 * Like setSelectedList but also moves the check mark. A null list leaves currentPath as it
	 * was.
	 */
	public void setSelectedWithCurrent(LinkedList<String> l,String c){
	    if(l == null)
	        return;
	    selectedList.clear();
	    selectedList.addAll(l);

	    currentPath = c;
        notifyDataSetChanged();
    }

	public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView imageView;
		LinearLayout checkLayout;
		TextView selectNumView;
		TextView durationView;

		int position;

		View rootView;
		View.OnClickListener clickListener;

		public VideoViewHolder(View itemView) {
			super(itemView);
			
			imageView = itemView.findViewById(R.id.img_picture);
			checkLayout = itemView.findViewById(R.id.linear_check);
			selectNumView = itemView.findViewById(R.id.tv_select_num);

			durationView = itemView.findViewById(R.id.tv_video_time);

            rootView = itemView;
            // The holder handles its own clicks, but bind attaches it to imageView only after the
            // thumbnail loads.
            clickListener = this;
		}

		public void bind(String item, final int position) {

			// Returning false lets Glide still set the frame or the error drawable. Cells whose
			// load fails never get the selection handler, so they cannot be picked.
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

            // For example, with selectedList [x, y] and path y, indexOf gives 1 and the cell shows
            // 2. With maxCount 1 the text is left untouched.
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

			// The duration is looked up again on every bind, through AppUtils with the shared
			// timeBuilder, and the label is always made visible.
			durationView.setText(AppUtils.getVideoDuration(itemView.getContext(), timeBuilder, path));
			durationView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onClick(View v) {

            int cnt = selectedList.size();

            // The position is read at tap time, so the current slot is used rather than the one
            // from the last bind.
            int pos = getAdapterPosition();
			String path = items.get(pos);

			//선택된 영상의 갯수
			int videoCount = 0;

			//확장자
			String fileExtension = null;


			// Counts selected entries whose extension AppUtils reports as mp4; entries with any
			// other extension are not counted.
			for(String filepath : selectedList){

				fileExtension = AppUtils.getFileExtension(filepath);

				if(fileExtension.equals("mp4")){
					videoCount++;
				}
			}


			// && binds tighter than ||, so both parts need the path to be new. Once three mp4
			// paths are selected, videoCount 3 exceeds 2 and any new path is refused even below
			// maxCount. With maxCount 5 and five paths selected, any new path is refused too.
			if(videoCount>2 && !selectedList.contains(path) || maxCount == cnt && !selectedList.contains(path)){
				Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.gallery_max_file_new), Toast.LENGTH_SHORT).show();
				return;
			}

			// 200 MB per file
			float limitSize = 200.0f * 1024 * 1024;

			//파일의 사이즈
			float fileSize = AppUtils.getFileSize(new File(path));

			// The limit is 200 × 1024 × 1024 = 209,715,200, compared as a float against the value
			// from AppUtils.getFileSize. This check runs only after the count check passes, so a
			// refused tap shows just one toast.
			if(fileSize>limitSize){
				Toast.makeText(itemView.getContext(), itemView.getResources().getString(R.string.gallery_large_size_file_err_mgs), Toast.LENGTH_SHORT).show();
				return;
			}


            // This branch leaves selectedList unchanged. It sets views and reports the path, with
            // isSelected true for a pick and false for a removal.
            if(maxCount>1){

                boolean isSelected = false;

                if(currentPath!=null){

                    if(currentPath.equals(path)){
                        // Tapping the checked cell is a pick only when nothing is selected.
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
                            // A new pick is numbered one past the current count, so with three
                            // paths selected the cell shows 4.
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

                listener.onStringBoolAction(path, isSelected);


			}else{

                // Toggle branch for a limit of 1 or less. It edits selectedList directly and never
                // calls the listener.
                if(selectedList.contains(path)){

                    // Example: tap v on an empty list, v is added and singleSelected becomes true.
                    // Tap v again: it is contained and the flag is set, so the list empties and
                    // the flag drops.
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

                    // A new path picked while singleSelected holds replaces the old one, keeping a
                    // single entry. Only this cell's check mark changes until the next rebind.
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
