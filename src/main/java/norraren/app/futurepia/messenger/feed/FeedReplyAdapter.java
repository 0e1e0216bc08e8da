/*
 * Feeds a RecyclerView list of comment rows and their reply rows. Every row is a MediaGroup, and
 * rows of one thread share the value from getEndIndex, which the code holds as familyId. The
 * adapter keeps its own list in items, hands that same list object to ListAdapter through
 * submitList, and then changes it in place when replacing, appending or inserting, using
 * notifyDataSetChanged to redraw. Two maps tie rows together: replyCounts, filled from incoming
 * data, gives each comment its reply total, and positionById, filled as comment rows bind, lets
 * each reply row find its parent comment and read whether that thread is collapsed. Taps on a row
 * either go out through ReplyActionListener or open a user profile.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;

import java.util.HashMap;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

//----------------------------------------------------------------------------------------------
public class FeedReplyAdapter extends ListAdapter<MediaGroup, RecyclerView.ViewHolder>
{
    /**
     * Used only to log errors from insertReplies; when it is null, those errors are dropped
     * silently.
     */
    private Context context = null;
    /**
     * Null until the first updateItems call; from then on it is the list object passed to
     * submitList, so changes made here in place are what the rows show after a notify.
     */
    private List<MediaGroup> items = null;
    /**
     * Reply total per thread, keyed by familyId as a string and taken from getSortOrder of
     * incoming rows; bind copies it into the comment row's flags.
     */
    private HashMap<String, Integer> replyCounts;
    /**
     * Adapter position of each thread's comment row, keyed by familyId as a string; it is written
     * when a comment row binds and read when that thread's replies bind.
     */
    private HashMap<String, Integer> positionById;
    //----------------------------------------------------------------------------------------------
    public FeedReplyAdapter(Context context)
    {
        super(DIFF_CALLBACK);
        this.context = context;

        replyCounts = new HashMap<>();
        positionById = new HashMap<>();
    }
    //----------------------------------------------------------------------------------------------
    private void appendItems(List<MediaGroup> newItems) {
        // The list grows in place rather than being resubmitted, and notifyDataSetChanged makes
        // every visible row bind again.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Removes every row of thread familyId at or below index, then returns where that thread
     * belongs: the first row with a smaller familyId, or the end of the list, which keeps rows
     * ordered by falling familyId. Example: familyIds [9,9,7,7,5] with familyId 7 and index 3
     * removes positions 3 and 2, leaving [9,9,5], and returns 2.
     */
    private int findInsertIndex(int index, int familyId) {
        //find remove position
        for (int i = index; i >= 0; i--) {
            // Walking downward means a removal only shifts rows above i, so the rows still to be
            // checked keep their indexes.
            if (familyId == items.get(i).getEndIndex()) {
                items.remove(i);
            }
        }

        //find insert position
        int insert_index = 0;
        // If the removals emptied the list, the loop does not run and 0 is returned.
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            if (familyId > items.get(i).getEndIndex()) {
                insert_index = i;
                break;
            }

            // The scan reached the last row without finding a smaller familyId, so the thread goes
            // after it, at the end.
            if (i == itemCount - 1) {
                insert_index = i + 1;
                break;
            }
        }

        return insert_index;
    }

    /**
     * Null or empty input is skipped; a later row with the same familyId overwrites the count from
     * an earlier one.
     */
    private void recordCounts(List<MediaGroup> newItems) {
        if (newItems != null && newItems.size() > 0) {
            for (MediaGroup mediaGroup : newItems) {
                int familyId = mediaGroup.getEndIndex();
                int replyCount = mediaGroup.getSortOrder();
                replyCounts.put(String.valueOf(familyId), replyCount);
            }
        }
    }

    /**
     * The already submitted list object is refilled rather than swapped for newItems; ListAdapter
     * does nothing when handed the same list instance, so notifyDataSetChanged is what rebinds the
     * rows.
     */
    private void replaceItems(List<MediaGroup> newItems) {
        items.clear();
        items.addAll(newItems);
        submitList(items);
        notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------
    public void releaseData() {
        if (items != null) {
            items.clear();
            items = null;
        }

        if (replyCounts != null) {
            replyCounts.clear();
            replyCounts = null;
        }

        if (positionById != null) {
            positionById.clear();
            positionById = null;
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the rows in the list ListAdapter holds, not in items.
        return super.getItemCount();
    }

    /**
     * Only valid once updateItems has set items; the position indexes items directly.
     */
    public MediaGroup getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list itself, so any change the caller makes appears in the adapter after
     * the next notify.
     */
    public List<MediaGroup> getItems()
    {
        return items;
    }
    //----------------------------------------------------------------------------------------------
    private ReplyActionListener listener;
    /**
     * Must be set before the reply button, media frame or long press is used, since onClick and
     * onLongClick call it directly.
     */
    public void setReplyActionListener(ReplyActionListener listener) {
        this.listener = listener;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ReplyViewHolder, so this cast holds for every row.
        MediaGroup item = getItem(position);
        ((ReplyViewHolder)holder).bind(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both comments and replies; bind decides which section is shown.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_reply, parent,false);
        return new ReplyViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }
    //----------------------------------------------------------------------------------------------
    public class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private ConstraintLayout commentLayout;
        private LinearLayout mainLayout;
        private ImageView commentProfile;
        private TextView commentNickname;
        private TextView commentContents;
        private TextView commentTime;
        private TextView replyButton;
        private TextView successMiningText;
        private FrameLayout fileFrame;
        private ImageView pictureView;
        private ImageView videoIcon;
        private LinearLayout hideLayout;
        private TextView hideButton;
        private ConstraintLayout replyLayout;
        private ImageView replyProfile;
        private TextView replyNickname;
        private TextView replyContents;
        private TextView replyTime;
        View underline;
        //----------------------------------------------------------------------------------------------
        ReplyViewHolder(View view)
        {
            super(view);
            // Click listeners are attached once here and read the row position at click time, so
            // they stay correct after the holder is rebound to another row.
            mainLayout = (LinearLayout)view.findViewById(R.id.layout_main);

            commentLayout = (ConstraintLayout)view.findViewById(R.id.layout_comment);
            commentProfile = (ImageView)view.findViewById(R.id.iv_comment_profile);
            commentProfile.setOnClickListener(this);
            commentNickname = (TextView) view.findViewById(R.id.tv_comment_nickname);
            commentNickname.setOnClickListener(this);
            commentContents = (TextView) view.findViewById(R.id.tv_comment_contents);
            commentTime = (TextView) view.findViewById(R.id.tv_comment_time);
            replyButton = (TextView)view.findViewById(R.id.btn_reply);
            replyButton.setOnClickListener(this);
            successMiningText = (TextView)view.findViewById(R.id.tv_success_mining);

            fileFrame = (FrameLayout)view.findViewById(R.id.frame_comments_file);
            fileFrame.setOnClickListener(this);
            pictureView = (ImageView)view.findViewById(R.id.iv_picture);
            videoIcon = (ImageView)view.findViewById(R.id.iv_video);

            hideLayout = (LinearLayout)view.findViewById(R.id.linear_hide);
            hideButton = (TextView)view.findViewById(R.id.btn_hide_comment);
            hideButton.setOnClickListener(this);
            replyLayout = (ConstraintLayout)view.findViewById(R.id.layout_reply);
            replyProfile = (ImageView) view.findViewById(R.id.iv_reply_profile);
            replyProfile.setOnClickListener(this);
            replyNickname = (TextView) view.findViewById(R.id.tv_reply_nickname);
            replyNickname.setOnClickListener(this);
            replyContents = (TextView) view.findViewById(R.id.tv_reply_contents);
            replyTime = (TextView) view.findViewById(R.id.tv_reply_time);
            underline = view.findViewById(R.id.view_under_line);
        }
        //----------------------------------------------------------------------------------------------
        public void bind(MediaGroup item, int position)
        {
            // Holders are reused, so every optional section is reset to GONE before this row
            // decides what to show.
            successMiningText.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            hideLayout.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
            fileFrame.setVisibility(View.GONE);

            // familyId links a comment to its replies; every row of one thread carries the same
            // value.
            int familyId = item.getEndIndex();
            String nickname = item.getName();
            String profileUrl = item.getToken();
            String time = item.getModifiedAt();
            String desc = item.getCoverUrl();
            long timestamp = item.getTimestamp();

            // A getStartIndex of 1 marks a comment row; any other value makes this a reply row.
            if(item.getStartIndex() == 1)
            {
                try {
                    // The comment's current getAdapterPosition is stored under its familyId so
                    // that its replies can look it up later.
                    String key = String.valueOf(familyId);
                    if (positionById != null)
                        positionById.put(key, getAdapterPosition());

                    // The count from recordCounts goes into flags, which both the hide button text
                    // and toggleHidden read.
                    if (replyCounts != null && replyCounts.containsKey(key)) {
                        int replyCount = replyCounts.get(key);
                        item.setFlags(replyCount);
                    }
                } catch (Exception e) {
                    // A failure in this bookkeeping is only logged, and the row still draws.
                    LogUtils.logDebug("FeedReplyAdapter", e.getMessage());
                }


                //----- comment -----------------------------------------------------
                commentLayout.setVisibility(View.VISIBLE);
                AppUtils.loadProfileImage(itemView.getContext(), commentProfile, nickname, profileUrl);
                commentNickname.setText(item.getModifiedAt());

                // A totalCount of 1 shows the deleted-reply text and turns off the reply button,
                // long press and media for this row.
                if (item.getTotalCount() == 1) { //delete reply
                    commentContents.setText(R.string.homepage_feed_delete_reply);

                    this.replyButton.setVisibility(View.GONE);
                    mainLayout.setOnLongClickListener(null);
                    fileFrame.setVisibility(View.GONE);
                } else {
                    // A getPosition of 0 shows the report guide in place of the content, with the
                    // same controls turned off.
                    if (item.getPosition() == 0) { //report
                        commentContents.setText(R.string.event_reply_report_guide);

                        this.replyButton.setVisibility(View.GONE);
                        mainLayout.setOnLongClickListener(null);
                        fileFrame.setVisibility(View.GONE);
                    } else {
                        // Null or empty text clears commentContents.
                        if (desc != null && desc.isEmpty() == false) { //content
                            // Leading and trailing whitespace is trimmed from the shown text.
                            commentContents.setText(desc.trim());
                        } else {
                            commentContents.setText("");
                        }

                        // The relative time, the reply button and long press are set up only for a
                        // normal comment.
                        commentTime.setText(AppUtils.getTimeAgo(itemView.getContext(), timestamp));
                        commentTime.setVisibility(View.VISIBLE);

                        replyButton.setVisibility(View.VISIBLE);
                        mainLayout.setOnLongClickListener(this);

                        // bindMedia shows the media frame only when the first attachment has a
                        // path.
                        bindMedia(item, pictureView);

                        // A positive loaded count shows the mining text that the reset at the top
                        // hid.
                        if (item.getLoadedCount() > 0){
                            successMiningText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //-------------------------------------------------------------------

                boolean isHide = item.isVisible();
                // The hide control appears only when the next row belongs to the same thread,
                // meaning this comment has replies below it. When the thread is collapsed, the
                // show-previous text gets flags minus one, so flags 4 gives 3.
                if (updateHideVisibility(familyId, position)) { //hide button
                    if (isHide) {
                        String replies = String.format(itemView.getResources().getString(R.string.homepage_feed_show_previous_reply), item.getFlags() - 1);
                        hideButton.setText(replies);
                    } else {
                        hideButton.setText(itemView.getResources().getString(R.string.homepage_feed_hide_reply));
                    }
                }
            }
            else { //reply
                // Replies start out shown; if the parent's position is unknown or out of range,
                // the lookup throws, the error is logged, and the reply still draws.
                Boolean isHide = false;

                try {
                    if (positionById != null) {
                        // The parent's position comes from positionById, so it is known only after
                        // that thread's comment row has bound.
                        int parentPosition = positionById.get(String.valueOf(item.getEndIndex()));
                        MediaGroup parentItem = items.get(parentPosition);
                        // The parent comment's isVisible value decides whether this reply is
                        // collapsed.
                        isHide = parentItem.isVisible();
                    }
                } catch (Exception e) {
                    LogUtils.logDebug("FeedReplyAdapter", e.getMessage());
                }

                LogUtils.logDebug("FeedReplyAdapter", "[Mara] family = " + item.getEndIndex() + ", isHide = " + isHide);
                // When the thread is collapsed, nothing in the reply section is made visible.
                if (isHide == false) {
                    //----- reply -------------------------------------------------------
                    replyLayout.setVisibility(View.VISIBLE);

                    AppUtils.loadProfileImage(itemView.getContext(), replyProfile, nickname, profileUrl);
                    replyNickname.setText(time);

                    // Replies use the same deleted (totalCount 1) and reported (position 0) cases
                    // as comments, and both turn off long press.
                    if (item.getTotalCount() == 1) { //delete reply
                        replyContents.setText(itemView.getResources().getString(R.string.homepage_feed_delete_reply));

                        mainLayout.setOnLongClickListener(null);
                    } else {
                        if (item.getPosition() == 0) { //report
                            replyContents.setText(itemView.getResources().getString(R.string.event_reply_report_guide));

                            mainLayout.setOnLongClickListener(null);
                        } else {
                            if (desc != null && desc.isEmpty() == false) { //content
                                replyContents.setText(desc.trim());
                            }

                            mainLayout.setOnLongClickListener(this);
                        }

                    }

                    // Unlike comments, a reply shows its time in every case, including deleted and
                    // reported ones.
                    replyTime.setText(AppUtils.getTimeAgo(itemView.getContext(), timestamp));
                    replyTime.setVisibility(View.VISIBLE);
                    //-------------------------------------------------------------------
                }
            }

            // The underline is set for both kinds of row once the list has any rows.
            if (items.size() > 0) {
                updateUnderline(familyId, position);
            }
        }
        //----------------------------------------------------------------------------------------------
        private void loadImage(String path, final String fileType, final ImageView imageView) {
            // Clearing any earlier Glide request on this view stops a load begun for a previous
            // bind from landing in the reused view.
            com.bumptech.glide.Glide.with(itemView.getContext()).clear(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The cross-fade lets the loaded image fade in over the placeholder.
            com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder config = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
            config.setCrossFadeEnabled(true);
            com.bumptech.glide.request.transition.DrawableCrossFadeFactory cache = config.build();

            // The same drawable serves as both placeholder and error image, and
            // DiskCacheStrategy.ALL keeps both the source and the decoded result on disk.
            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(path)
                    .placeholder(R.drawable.img_loading_pic)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(cache)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .error(R.drawable.img_loading_pic)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo("FeedReplyAdapter", "## glide onLoadFailed");
                            //---------------------------------------------------------------
                            videoIcon.setVisibility(View.GONE);
                            // A failed load hides the video badge; returning false lets Glide show
                            // the error drawable.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            //---------------------------------------------------------------

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo("FeedReplyAdapter", "## glide onResourceReady");
                            //---------------------------------------------------------------
                            imageView.setImageResource(0);
                            // On success the image is fitted to the view, returning false lets
                            // Glide set the drawable itself, and animated GIFs are limited to
                            // three loops.
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // A type of "media" shows the video badge and any other non-empty type
                            // hides it; a null or empty type leaves it hidden, as bindMedia left
                            // it.
                            if (fileType != null && fileType.isEmpty() == false) {
                                if (fileType.equals("media")) {
                                    videoIcon.setVisibility(View.VISIBLE);
                                } else {
                                    videoIcon.setVisibility(View.GONE);
                                }
                            }
                            //---------------------------------------------------------------

                            if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)
                                ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).setLoopCount(3);
                            return false;
                        }
                    }).into(imageView);
        }
        //----------------------------------------------------------------------------------------------
        private void bindMedia(MediaGroup item, ImageView imageView)
        {
            // The badge starts hidden, and only a successful load of a media item shows it; a row
            // with no attachments returns here, so its frame stays hidden from bind.
            videoIcon.setVisibility(View.GONE);

            List<ImageItem> imageItems = item.getItems();
            if(imageItems == null || imageItems.size() == 0)
                return;

            // Only the first attachment is shown.
            ImageItem imageItem = imageItems.get(0);
            String domain = imageItem.getDomain();
            String origin = imageItem.getOrigin();
            String thumbnail = imageItem.getThumbnail();
            String type = imageItem.getType();
            // The frame's layout width is the target width used for scaling.
            int newWidth = fileFrame.getLayoutParams().width;

            float width = imageItem.getImageWidth();
            float height = imageItem.getImageHeight();
            // With no stored height the view sizes itself from the image; otherwise the height
            // keeps the image's aspect ratio at the frame width, so a width of 600 and a 1200 by
            // 800 image give a height of 400.
            if (height == 0)
            {
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setAdjustViewBounds(true);
            }
            else
            {
                imageView.getLayoutParams().width = newWidth;
                imageView.getLayoutParams().height = (int) ((float) newWidth * height / width);
            }

            // the thumbnail takes precedence over the original
            if (thumbnail != null && !thumbnail.isEmpty()) {
                fileFrame.setVisibility(View.VISIBLE);
                // The full address is the domain followed by the path; when neither path is set,
                // the frame stays hidden.
                loadImage(domain + thumbnail, type, imageView);
            }
            else if (origin != null && !origin.isEmpty()) {
                fileFrame.setVisibility(View.VISIBLE);
                loadImage(domain + origin, type, imageView);
            }
        }

        /**
         * Returns true and shows the hide control when the row after pos has the same familyId;
         * the last row, or a row followed by another thread, hides it. nextPos is checked first,
         * so items.get never reads past the end.
         */
        private boolean updateHideVisibility(int familyId, int pos) {
            int groupCount = items.size();
            int nextPos = pos + 1;
            boolean isVisibleHideButton = true;
            if (nextPos >= groupCount || familyId != items.get(nextPos).getEndIndex()
                    || pos >= groupCount) {
                hideLayout.setVisibility(View.GONE);
                hideButton.setVisibility(View.GONE);
                isVisibleHideButton = false;
            } else {
                hideLayout.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.VISIBLE);
            }

            return isVisibleHideButton;
        }

        /**
         * The underline marks the last row of a thread: it shows when no row follows or the next
         * row has a different familyId, and hides between rows of the same thread.
         */
        private void updateUnderline(int familyId, int pos) {
            int groupCount = items.size();
            int nextPos = pos + 1;
            if (nextPos >= groupCount || familyId != items.get(nextPos).getEndIndex()) {
                underline.setVisibility(View.VISIBLE);
            } else {
                underline.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view)
        {
            // The position is read at click time, so it matches the row's current place after
            // inserts or removals.
            int pos = getAdapterPosition();

            MediaGroup item = FeedReplyAdapter.this.getItem(pos);

            switch (view.getId()) {
                // The hide button only flips the thread's collapsed state; the other actions go to
                // the listener or open a profile.
                case R.id.btn_hide_comment: {
                    toggleHidden(pos);
                    break;
                }
                case R.id.btn_reply:
                    listener.onReplyAction(pos, item, ReplyAction.RE_REPLY);
                    break;
                case R.id.frame_comments_file:
                    listener.onReplyAction(pos, item, ReplyAction.FILE);
                    break;
                case R.id.iv_comment_profile:
                case R.id.tv_comment_nickname:
                    // Both comment and reply avatars and names open the row owner's profile, with
                    // getOwnerId passed through Integer.valueOf.
                    new LinkNavigator().openUserProfile(itemView.getContext(), Integer.valueOf(FeedReplyAdapter.this.getItem(pos).getOwnerId()));
                    break;
                case R.id.iv_reply_profile:
                case R.id.tv_reply_nickname:
                    new LinkNavigator().openUserProfile(itemView.getContext(), Integer.valueOf(FeedReplyAdapter.this.getItem(pos).getOwnerId()));
                    break;
            }
        }

        private void toggleHidden(int position) {
            // Flips isVisible on the comment; its replies read this through positionById to decide
            // whether they are collapsed.
            MediaGroup mediaGroup = getItem(position);

            if (mediaGroup.isVisible()) {
                mediaGroup.setVisible(false);
            } else {
                mediaGroup.setVisible(true);
            }

            // flags holds the reply count from recordCounts; with more than one, rank is set to
            // count minus one and rows are refreshed from position onward. The second argument is
            // a row count, so position 2 with flags 4 refreshes six rows starting at 2; with flags
            // 1 or less, nothing is redrawn.
            int rank = mediaGroup.getFlags();
            if (rank > 1) {
                mediaGroup.setRank(rank - 1);
                notifyItemRangeChanged(position, position + rank);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener gets LONG together with the row's current position.
            MediaGroup item = FeedReplyAdapter.this.getItem(getAdapterPosition());
            listener.onReplyAction(getAdapterPosition(), item, ReplyAction.LONG);

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------
    public void updateItems(List<MediaGroup> newItems, ReplyUpdateMode updateMode) {
        // Counts are recorded before the list changes, so the rows bound next already see them.
        recordCounts(newItems);

        // The first call adopts newItems itself as items, so the caller's list becomes the
        // adapter's list.
        if (items == null) {
            items = newItems;
            submitList(items);
            notifyDataSetChanged();
        }
        else {
            // Later calls either refill the list (UPDATE) or add to its end (ADD); any other mode
            // changes nothing beyond the recorded counts.
            if (updateMode == ReplyUpdateMode.UPDATE) {
                replaceItems(newItems);
            }
            else if (updateMode == ReplyUpdateMode.ADD) {
                appendItems(newItems);
            }
        }
    }


    /**
     * 대댓글 삽입하기.
     * 첫번째로 추가할 group의 familyId를 얻고 list 전체를 돌려서 해당 family의 위치를 파악한다.
     * 해당 family는 제거해준다.
     * 그리고 list 전체를 돌면서 해당 family보다 큰 요소를 찾는다.
     * @param startPosition
     * @param newItems
     */
    public void insertReplies(int startPosition, List<MediaGroup> newItems) {
        try {
            // Only the first new row's familyId is used; an empty newItems throws here, and the
            // error is logged.
            int familyId = newItems.get(0).getEndIndex();

            //find insert position
            int insert_index = 0;
            final int itemCount = items.size();
            // The scan starts at startPosition and stops at the first row whose familyId differs
            // from the new one, or at the last row; findInsertIndex then removes that thread's
            // rows from that point down and picks the slot. If startPosition is past the end, the
            // loop does not run and the rows go in at index 0.
            for(int i = startPosition ; i < itemCount ; i++){

                if (i == itemCount - 1) {
                    //find remove position
                    insert_index = findInsertIndex(i, familyId);
                    break;
                }

                if (familyId != items.get(i).getEndIndex()) {
                    //find remove position
                    insert_index = findInsertIndex(i - 1, familyId);
                    break;
                }
            }

            // Insertion follows the removal, so the thread's old rows are replaced by newItems.
            items.addAll(insert_index, newItems);
            recordCounts(newItems);
            // The same list object is submitted again, so notifyDataSetChanged is what redraws the
            // rows.
            submitList(items);

            notifyDataSetChanged();
        } catch (Exception e) {
            if (context != null) {
                // Failures are logged only when a context was given.
                LogUtils.logConnectError(context, "FeedReplyAdapter", e, "UserPossesionFPCHandler");
            }
        }
    }

    public void setItemAt(MediaGroup newItem, int position) {
        if (items != null) {
            // The row is replaced in place without any notify, so the change shows only when that
            // row is next bound.
            items.set(position, newItem);
        }
    }
    //----------------------------------------------------------------------------------------------
    public static final DiffUtil.ItemCallback<MediaGroup> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaGroup>()
    {
        @Override
        public boolean areItemsTheSame(@NonNull MediaGroup oldItem, @NonNull MediaGroup newItem)
        {
            // Two rows count as the same item when their getDescription strings match.
            return oldItem.getDescription().equals(newItem.getDescription());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MediaGroup oldItem, @NonNull MediaGroup newItem) {

            // Contents count as unchanged when the text (getCoverUrl) and the deleted marker
            // (getTotalCount) match; a change in any other field does not cause a rebind through
            // diffing.
            if(!oldItem.getCoverUrl().equals(newItem.getCoverUrl()))
                return false;

            if(oldItem.getTotalCount() != newItem.getTotalCount())
                return false;

            return true;
        }
    };

    //----------------------------------------------------------------------------------------------
    public enum ReplyAction {
        /**
         * RE_REPLY comes from the reply button, FILE from the media frame, and LONG from a long
         * press on the row.
         */
        RE_REPLY, LONG, FILE
    }

    public enum ReplyUpdateMode {
        /**
         * UPDATE replaces the list and ADD appends to it; both apply only after the first
         * updateItems.
         */
        UPDATE, ADD
    }

    public interface ReplyActionListener {
        void onReplyAction(int position, MediaGroup item, ReplyAction replyAction);
    }
}
