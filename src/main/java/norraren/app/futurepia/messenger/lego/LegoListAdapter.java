/*
 * Shows a list of ItemBundle rows in a RecyclerView, in one of two layouts picked once by the
 * ListType given to the constructor: a game card or a my-rank row. The caller pushes data through
 * updateItems. The first call hands the list to ListAdapter through submitList and keeps the same
 * list object in items. Later calls edit that object in place and notify the RecyclerView directly
 * instead of diffing. getItemViewType and onCreateViewHolder both read listType, onBindViewHolder
 * dispatches to a bind method by the holder's class, and row clicks are forwarded with their
 * ItemBundle to the LegoListener set through setListener.
 */
package norraren.app.futurepia.messenger.lego;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.lego2.LegoListFragment.ListType;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.FileStats;
import norraren.app.futurepia.messenger.model3.ItemBundle;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class LegoListAdapter extends ListAdapter<ItemBundle, RecyclerView.ViewHolder>
{
    /**
     * The list first given to updateItems, kept by reference and so shared with the caller and
     * with submitList; it stays null until that first call, which is how updateItems tells the
     * first call apart.
     */
    private List<ItemBundle> items;
    /**
     * May be null; every click handler checks it before calling, so clicks made before setListener
     * are dropped.
     */
    private LegoListener listener;

    /**
     * Fixed for the adapter's life; it decides the view type and the layout of every row.
     */
    private ListType listType;

    /**
     * Two rows are the same item when their game seq matches. They are unchanged when the game codes are
     * equal. equals is called on the old value, so it must not be null.
     */
    public static final DiffUtil.ItemCallback<ItemBundle> DIFF_CALLBACK = new DiffUtil.ItemCallback<ItemBundle>() {
        @Override
        public boolean areItemsTheSame(ItemBundle oldItem, ItemBundle newItem) {
            // Identity is decided by comparing getItem().getStatus() of both rows with ==, so
            // getItem() must be non-null on both sides.
            return oldItem.getItem().getStatus() == newItem.getItem().getStatus();
        }

        @Override
        public boolean areContentsTheSame(ItemBundle oldItem, ItemBundle newItem) {
            // Contents are compared by getItem().getTitle() with equals, called on the old row's
            // title.
            return oldItem.getItem().getTitle().equals(newItem.getItem().getTitle());
        }
    };

    public LegoListAdapter(ListType listType)
    {
        // DIFF_CALLBACK only takes part in the first submitList; later updates in updateItems go
        // around it.
        super(DIFF_CALLBACK);

        this.listType = listType;
    }

    private void appendItems(List<ItemBundle> items)
    {
        // Inserts after the current end: with 5 rows held and 3 new ones, start is 5 and cnt is 3,
        // so positions 5 to 7 are reported as inserted. Needs items to be set, which the first
        // updateItems call does.
        int start = this.items.size();
        int cnt = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, cnt);
    }

    private void replaceItems(List<ItemBundle> items)
    {
        // Replaces the whole content of the shared list and redraws every row, since no per-row
        // change is worked out.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    protected ItemBundle getItem(int position) {
        // Returns the row at this position from ListAdapter's current list; the holders call it
        // through getAdapter() when a click arrives.
        return super.getItem(position);
    }

    // The first call submits the list; later calls change the backing list in place.
    public void updateItems(List<ItemBundle> items, UpdateType type) {

        // On the first call the given list becomes both the kept list and the submitted one.
        if(this.items == null) {
            this.items = items;
            submitList(items);
            notifyDataSetChanged();
        } else {
            // UPDATE replaces the rows and ADD appends them; with any other value, including null,
            // the list is left as it is.
            if (type == UpdateType.UPDATE) {
                replaceItems(items);
            } else if (type == UpdateType.ADD) {
                appendItems(items);
            }
        }
    }

    public void setListener(LegoListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts ListAdapter's current list, which is the same object that replaceItems and
        // appendItems edit.
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        ViewType viewType = null;

        // Every position gets the same type, chosen by listType: LEGO_LIST gives 0 and
        // LEGO_MY_RANK_LIST gives 1, their ordinals in ViewType. Any other list type also returns
        // 0.
        switch(listType) {
            case LEGO_LIST: {
                viewType = ViewType.VIEW_TYPE_LEGO_LIST;
                break;
            }

            case LEGO_MY_RANK_LIST: {
                viewType = ViewType.VIEW_TYPE_MY_RANK_LIST;
                break;
            }

            default: {
                return 0;
            }
        }

        return viewType.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        ItemBundle item = getItem(position);

        // The holder's class matches the layout that onCreateViewHolder inflated for listType, so
        // each row reaches the bind method for its layout.
        if (holder instanceof LegoViewHolder) {
            ((LegoViewHolder)holder).bindGame(item);
        } else if (holder instanceof MyRankViewHolder) {
            ((MyRankViewHolder)holder).bindRank(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;

        View layout = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        LogUtils.logInfo("LegoListAdapter", "## onCreateViewHolder vT : " + viewType);

        // The layout comes from listType, the same value getItemViewType reads. The viewType
        // argument is only used in the log line.
        switch(listType) {
            case LEGO_LIST: {
                // attachToRoot is false because RecyclerView attaches the row itself, while the
                // parent still supplies the layout params.
                layout = inflater.inflate(R.layout.row_lego_list, parent, false);
                viewHolder = new LegoViewHolder(layout);
                break;
            }

            case LEGO_MY_RANK_LIST: {
                layout = inflater.inflate(R.layout.row_lego_list_my_rank, parent, false);
                viewHolder = new MyRankViewHolder(layout);
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Tells updateItems how to treat calls after the first: UPDATE replaces the rows, ADD appends
     * them.
     */
    public enum UpdateType
    {
        UPDATE, ADD
    }

    /**
     * Only the ordinals are used, as the values getItemViewType returns, so reordering the
     * constants changes those numbers.
     */
    public enum ViewType
    {
        VIEW_TYPE_LEGO_LIST, VIEW_TYPE_MY_RANK_LIST
    }

    /**
     * Receives row clicks together with the ItemBundle at the clicked position. onPlayClick and
     * onDetailClick come from game cards, and onHistoryClick comes from my-rank rows.
     */
    public interface LegoListener
    {
        void onPlayClick(ItemBundle bundle);
        void onDetailClick(ItemBundle bundle);
        void onHistoryClick(ItemBundle bundle);
    }

    /**
     * Listeners are attached once in the constructor and look up the item by adapter position at
     * click time, so a recycled holder needs no new listeners when it is bound again.
     */
    public class LegoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgBg;
        private TextView title;
        private TextView desc;
        private View showDetail;

        private TextView playSnack;

        private View play;
        private TextView turn;

        private TextView totalAmount;

        public LegoViewHolder(View itemView) {
            super(itemView);
            imgBg = itemView.findViewById(R.id.img_bg);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
            showDetail = itemView.findViewById(R.id.show_detail);
            play = itemView.findViewById(R.id.play);
            turn = itemView.findViewById(R.id.turn);
            playSnack = itemView.findViewById(R.id.play_snac);
            totalAmount = itemView.findViewById(R.id.total_amount);

            // Goes through DebouncedClickListener and its onSafeClick, while the play button below
            // uses a plain OnClickListener.
            showDetail.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is not tied to a row at this moment, so there
                    // is no valid position to pass to getItem.
                    if(listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onDetailClick(getAdapter().getItem(position));
                    }
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    LogUtils.logInfo("LegoListAdapter", "## vPlay onClickListener");
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPlayClick(getAdapter().getItem(getAdapterPosition()));
                    }
                }
            });
        }

        public void bindGame(ItemBundle item)
        {
            String logMsg;

            // A null bundle, or one missing its info or item, only logs a message and leaves the
            // views showing what they held before.
            if(item == null) {
                logMsg = "## bindTo gameListInfo null";
            } else {
                FileStats fileStats = item.getInfo();
                MediaItem mediaItem = item.getItem();

                if(fileStats == null || mediaItem == null) {
                    logMsg = "## bindTo arg null";
                } else {
                    String description;
                    // When the language setting is Korean ("ko"), the Korean title and description are used;
                    // every other language uses the English ones.
                    if(AppUtils.getLanguageSetting(itemView.getContext()).equals(Locale.KOREA.getLanguage())) {
                        this.title.setText(mediaItem.getUrl());
                        description = mediaItem.getName();
                    } else {
                        this.title.setText(mediaItem.getContent());
                        description = mediaItem.getThumbnail();
                    }

                    // Only the first line of the description is shown
                    int index = description.indexOf(System.lineSeparator());

                    // For a description "Line A\nLine B" the separator \n is found at index 6 and
                    // "Line A" is shown; with no separator the whole text is shown.
                    if(index == -1) {
                        this.desc.setText(description);
                    } else {
                        this.desc.setText(description.substring(0, index));
                    }

                    // The string resource is formatted with the count from fileStats as its single
                    // argument.
                    this.turn.setText(itemView.getContext().getString(R.string.lego_turn_total_amount, fileStats.getCount()));
                    // Formats with the default locale's grouping; for example, 1234567 shows as
                    // 1,234,567 in an English locale.
                    this.totalAmount.setText(NumberFormat.getInstance().format(fileStats.getTimestamp()));
                    this.playSnack.setText(String.valueOf(mediaItem.getSize()));

                    final String link = mediaItem.getLink();
                    if(link != null && !link.isEmpty()) {
                        Glide.with(itemView.getContext())
                                .load(link)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // On failure the image is cleared to transparent, and
                                        // returning true tells Glide the failure is handled, so it
                                        // does not set an error drawable on the target itself.
                                        imgBg.setImageResource(android.R.color.transparent);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide put the loaded drawable into
                                        // imgBg in the usual way.
                                        return false;
                                    }
                                }).into(this.imgBg);

                    } else {
                        // With no link the image is cleared, replacing any image a recycled holder
                        // still shows from its previous item.
                        this.imgBg.setImageResource(android.R.color.transparent);
                    }

                    // Returning here skips the log at the end, which only the two null cases
                    // reach.
                    return;
                }
            }

            LogUtils.logInfo("LegoListAdapter", logMsg);
        }

        /**
         * Gives the click handlers the enclosing adapter, through which they read the item at the
         * clicked position.
         */
        final LegoListAdapter getAdapter()
        {
            return LegoListAdapter.this;
        }
    }

    /**
     * Holds the views of one my-rank row; its history link forwards to onHistoryClick in the same
     * way the game card forwards its clicks.
     */
    public class MyRankViewHolder extends RecyclerView.ViewHolder {

        private TextView gameName;
        private TextView showAllHistory;
        private TextView turn;
        private TextView turnDate;
        private TextView rank;
        private TextView totalScore;

        public MyRankViewHolder(View itemView) {
            super(itemView);

            this.gameName = itemView.findViewById(R.id.game_name);
            this.showAllHistory = itemView.findViewById(R.id.show_all_history);
            this.turn = itemView.findViewById(R.id.turn);
            this.turnDate = itemView.findViewById(R.id.turn_date);
            this.rank = itemView.findViewById(R.id.rank);
            this.totalScore = itemView.findViewById(R.id.total_score);

            showAllHistory.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onHistoryClick(getAdapter().getItem(getAdapterPosition()));
                    }
                }
            });

        }

        public void bindRank(ItemBundle item)
        {
            if(item == null) {
                LogUtils.logInfo("LegoListAdapter", "## bindTo gameListInfo null");
                return;
            }

            FileStats fileStats = item.getInfo();
            ChannelInfo channelInfo = item.getDetail();
            MediaItem mediaItem = item.getItem();

            // All three parts are needed; if any of them is missing, the row logs and keeps its
            // previous content.
            if(fileStats == null || channelInfo == null || mediaItem == null) {
                LogUtils.logInfo("LegoListAdapter", "## bindTo rankInfo or gameInfo null");
                return;
            }

            // Uses the same language rule as bindGame: the url for "ko" and the content for every
            // other language.
            if(AppUtils.getLanguageSetting(itemView.getContext()).equals(Locale.KOREA.getLanguage())) {
                gameName.setText(mediaItem.getUrl());
            } else {
                gameName.setText(mediaItem.getContent());
            }

            turn.setText(String.valueOf(channelInfo.getRank()));
            // Times are in seconds and are turned into milliseconds with a long multiply; for
            // example, 86400 becomes 86,400,000. updateTime is shown first and createTime second
            // in the range.
            final String dateFrom = AppUtils.formatDateDash(channelInfo.getUpdateTime() * 1000L);
            final String dateTo = AppUtils.formatDateDash(channelInfo.getCreateTime() * 1000L);
            turnDate.setText(dateFrom + " ~ " + dateTo);
            rank.setText(String.valueOf(channelInfo.getTotal()));

            // endTime is shown with locale grouping, in the same way as totalAmount.
            this.totalScore.setText(NumberFormat.getInstance().format(channelInfo.getEndTime()));
        }

        final LegoListAdapter getAdapter()
        {
            return LegoListAdapter.this;
        }
    }
}
