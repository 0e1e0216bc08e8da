/*
 * Feeds a RecyclerView with ChannelInfo rows placed below up to two fixed header rows: a detail
 * card built from a MediaItem and a rank title. The LegoType given to the constructor decides how
 * many header rows there are. getItemCount, getItemViewType and getItem apply the same per-mode
 * offset, so binding and clicks map adapter positions to list positions the same way. The owner
 * hands over the list through updateItems, while setDetail and setMyBetting supply header data
 * that is read at bind time. Row clicks, play presses and duration choices are reported through
 * the one ActionListener.
 */
package norraren.app.futurepia.messenger.lego;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.FileStats;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.lego2.LegoFragment;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class LegoAdapter extends ListAdapter<ChannelInfo, RecyclerView.ViewHolder> {

    /**
     * Callbacks raised from the view holders; each call is skipped while no listener is set.
     */
    public interface ActionListener {
        void onRowClick(ChannelInfo rankUserInfo);

        void onDurationSelected(int code);

        void onPlayClick();
    }
    public enum ViewType {
        LEGO_DETAIL, LEGO_RANK_TITLE, LEGO_RANK;

        /**
         * Turns the int from getItemViewType back into an enum; for example, 2 gives LEGO_RANK,
         * while an unknown value such as 7 falls back to LEGO_DETAIL.
         */
        public static LegoAdapter.ViewType fromOrdinal(int value) {
            for (LegoAdapter.ViewType viewType : LegoAdapter.ViewType.values()) {
                if (viewType.ordinal() == value) {
                    return viewType;
                }
            }

            return LEGO_DETAIL;
        }
    }

    /**
     * Rows count as the same item when their totals match, and as unchanged when their titles
     * match; equal totals with different titles are therefore rebound in place rather than moved.
     */
    public static final DiffUtil.ItemCallback<ChannelInfo> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<ChannelInfo>() {
        @Override
        public boolean areItemsTheSame(ChannelInfo oldItem, ChannelInfo newItem) {
            return oldItem.getTotal() == newItem.getTotal();
        }

        @Override
        public boolean areContentsTheSame(ChannelInfo oldItem, ChannelInfo newItem) {
            return oldItem.getTitle().equals(newItem.getTitle()) ? true : false;
        }
    };

    /**
     * Header data held for binding; the setters store it without notifying, so a new value shows
     * only when the header row is next bound.
     */
    private MediaItem detail = null;
    private FileStats myBetting = null;
    /**
     * Null until the first updateItems call and again after releaseItems; in between it is the
     * same list object that was passed to submitList.
     */
    private List<ChannelInfo> items = null;

    private ActionListener listener;

    /**
     * Fixed at construction and read by the counting, typing and position-mapping methods, which
     * must stay in step.
     */
    private LegoFragment.LegoType mode;
    /**
     * True only for LEGO_DETAIL; it makes the rank title header ignore the turn number.
     */
    private boolean detailMode = false;

    public enum UpdateMode {UPDATE, ADD}

    public LegoAdapter(LegoFragment.LegoType mode) {
        super(DIFF_CALLBACK);

        this.mode = mode;
        if (mode == LegoFragment.LegoType.LEGO_DETAIL) {
            this.detailMode = true;
        }
    }

    private void appendItems(List<ChannelInfo> items) {
        // The adapter count before adding, header rows included, is the start of the inserted
        // range; with 2 header rows, 10 items and 5 new ones this reports 5 inserted from 12.
        int oldItemCount = this.getItemCount();
        int newItemCount = items.size();
        this.items.addAll(items);

        notifyItemRangeInserted(oldItemCount, newItemCount);
    }

    private void replaceItems(List<ChannelInfo> items) {
        this.items.clear();
        this.items.addAll(items);

        // The item count may change, so all rows, header rows included, are rebound.
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list, hands null to submitList so the ListAdapter drops its copy, and
     * nulls the field so the next updateItems call takes the first-load path.
     */
    public void releaseItems() {
        detail = null;

        if (this.items != null) {
            this.items.clear();
            submitList(null);
            this.items = null;
        }
        notifyDataSetChanged();
    }

    // Header rows (detail and/or rank title) are counted on top of the list items
    @Override
    public int getItemCount() {
        // LEGO_DETAIL adds the detail row and the rank title, and the betting modes add only the
        // title; with 10 list items, detail mode reports 12 rows.
        switch (mode) {
            case LEGO_DETAIL:
                return super.getItemCount() + 2;
            case MY_BETTING:
            case MY_BETTING_MORE:
                return super.getItemCount() + 1;
            default:
                LogUtils.logInfo("LegoAdapter", "## getItemCount : " + super.getItemCount());
                return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        LegoAdapter.ViewType viewType;

        switch (mode) {
            case LEGO_DETAIL:
                if (position == 0) {
                    viewType = LegoAdapter.ViewType.LEGO_DETAIL;
                } else if (position == 1) {
                    viewType = LegoAdapter.ViewType.LEGO_RANK_TITLE;
                } else {
                    viewType = LegoAdapter.ViewType.LEGO_RANK;
                }
                break;
            case MY_BETTING:
            case MY_BETTING_MORE:
                if (position == 0) {
                    viewType = LegoAdapter.ViewType.LEGO_RANK_TITLE;
                } else {
                    viewType = LegoAdapter.ViewType.LEGO_RANK;
                }
                break;
            // Every other mode reports 0, which fromOrdinal maps to LEGO_DETAIL, so all rows in
            // those modes use the detail layout.
            default:
                return 0;
        }

        return viewType.ordinal();
    }

    // Maps an adapter position to a list position by skipping the header rows
    @Override
    protected ChannelInfo getItem(int position) {
        // The offset mirrors the header count in getItemCount; in detail mode, adapter position 2
        // becomes list index 0, and in the betting modes position 1 does. Other modes keep an
        // offset of 0.
        int realPosition = 0;
        switch (mode) {
            case LEGO_DETAIL:
                realPosition = position - 2;
                break;
            case MY_BETTING:
            case MY_BETTING_MORE:
                realPosition = position - 1;
                break;
        }

        LogUtils.logInfo("LegoAdapter", "## getRealPosition : " + realPosition);
        return super.getItem(realPosition);
    }

    public List<ChannelInfo>getItems() {
        return items;
    }

    public void setDetail(MediaItem detail) {
        this.detail = detail;
    }

    public void updateItems(final List<ChannelInfo> items, UpdateMode mode) {
        // On the first call the given list is adopted and submitted, and the mode argument is
        // ignored. Later calls change this same list in place through replaceItems or appendItems
        // and notify the RecyclerView directly instead of submitting again.
        if (this.items == null) {
            this.items = items;
            submitList(items);
            notifyDataSetChanged();
            return;
        }

        if (mode == UpdateMode.UPDATE) {
            replaceItems(items);
        } else if (mode == UpdateMode.ADD) {
            appendItems(items);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setMyBetting(FileStats myBetting) {
        this.myBetting = myBetting;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again from the position, and the instanceof checks keep a
        // holder of another class from being cast.
        LegoAdapter.ViewType viewType = LegoAdapter.ViewType.fromOrdinal(getItemViewType(position));
        LogUtils.logInfo("LegoAdapter", "## onBindViewHolder pos : " + position + ", vT : " + viewType);
        switch (viewType) {
            case LEGO_DETAIL:
                if (holder instanceof DetailViewHolder) {
                    ((DetailViewHolder) holder).bind();
                }
                break;
            case LEGO_RANK_TITLE:
                if (holder instanceof RankTitleViewHolder) {
                    ((RankTitleViewHolder) holder).bindTurn(this.myBetting != null ? this.myBetting.getCount() : 0);
                }
                break;
            case LEGO_RANK:
                // getItem here is the overridden version, so the header offset is removed before
                // the list is read.
                final ChannelInfo item = getItem(position);
                if (item != null) {
                    if (holder instanceof RankViewHolder) {
                        ((RankViewHolder) holder).bindTo(item);
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LegoAdapter.ViewType type = LegoAdapter.ViewType.fromOrdinal(viewType);
        LogUtils.logInfo("LegoAdapter", "## onCreateViewHolder vT : " + viewType);
        switch (type) {
            case LEGO_DETAIL:
                view = inflater.inflate(R.layout.row_lego, parent, false);
                holder = new DetailViewHolder(view);
                break;
            case LEGO_RANK_TITLE:
                view = inflater.inflate(R.layout.row_lego_rank_title, parent, false);
                final RankTitleViewHolder titleViewHolder = new RankTitleViewHolder(view);
                holder = titleViewHolder;
                // titleOnly is set only when the holder is created, so every rank title built in
                // detail mode keeps the plain title for as long as it is reused.
                if (this.detailMode) {
                    titleViewHolder.setTitleOnly(this.detailMode);
                }
                break;
            case LEGO_RANK:
                view = inflater.inflate(R.layout.row_lego_rank, parent, false);
                holder = new RankViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clears the avatar and row background so a reused rank row does not briefly show the
        // previous user's image or color.
        if (holder instanceof RankViewHolder) {
            ((RankViewHolder)holder).recycle();
        }
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView backgroundImage;
        private TextView titleText;
        private View rewardGuide;
        private TextView descText;
        private View playButton;
        private TextView playAmountText;
        private Spinner durationSpinner;
        private TextView totalAmountText;

        DetailViewHolder(View root) {
            super(root);
            this.backgroundImage = root.findViewById(R.id.img_bg);
            this.titleText = root.findViewById(R.id.title);
            this.rewardGuide = root.findViewById(R.id.lego_reward_guide);
            this.descText = root.findViewById(R.id.desc);
            this.playButton = root.findViewById(R.id.play);
            this.playAmountText = root.findViewById(R.id.play_amount);
            this.durationSpinner = root.findViewById(R.id.duration_spinner);
            this.totalAmountText = root.findViewById(R.id.total_amount);
            // The listeners are attached once at creation and read the adapter's current listener
            // field when clicked, so a listener set later is still used.
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.logInfo("LegoAdapter", "## vPlay onClickListener");
                    if (listener != null) {
                        listener.onPlayClick();
                    }
                }

            });
            this.rewardGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialog2 dialog = new InfoDialog2(root.getContext(), R.layout.dialog_lego_reward_info);
                    dialog.show();
                }
            });
        }

        public void bind() {
            if (detail != null) {
                // Which MediaItem fields fill the title and description depends on whether the app
                // language setting matches the Korean language code.
                if (AppUtils.getLanguageSetting(itemView.getContext()).equals(Locale.KOREA.getLanguage())) {
                    titleText.setText(detail.getUrl());
                    descText.setText(detail.getName());
                } else {
                    titleText.setText(detail.getContent());
                    descText.setText(detail.getThumbnail());
                }

                playAmountText.setText(String.valueOf(detail.getSize()));
                // The total is formatted with the default locale's grouping, so 1234567 shows as
                // "1,234,567" in an English locale; missing betting stats show 0.
                totalAmountText.setText(NumberFormat.getInstance().format(myBetting == null ? 0 : myBetting.getTimestamp()));

                String type = detail.getLink();
                if (type != null && !type.isEmpty()) {
                    Glide.with(itemView.getContext())
                            .load(type)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    backgroundImage.setImageResource(android.R.color.transparent);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide put the loaded drawable into the
                                    // view as usual.
                                    return false;
                                }
                            })
                            .into(this.backgroundImage);
                } else {
                    // A null or empty link clears the background so a recycled holder does not
                    // keep an older image.
                    this.backgroundImage.setImageResource(android.R.color.transparent);
                }
            } else {
                LogUtils.logInfo("LegoAdapter", "## bindTo arg null");
                return;
            }

        }

        public void setDurationOptions(List<Snapshot> durationOptions, int selectIndex) {
            // Each call builds a new TurnAdapter and replaces the spinner's selection listener;
            // the listener reports the chosen Snapshot's code through onDurationSelected.
            TurnAdapter adapter = new TurnAdapter(
                    R.layout.view_spinner_dropdown_default,
                    R.layout.view_spinner_dropdown_default_item,
                    durationOptions);
            this.durationSpinner.setAdapter(adapter);
            this.durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    LogUtils.logDebug("LegoAdapter", "spinner select : pos = " + position);

                    if (adapter != null) {
                        Snapshot durationRate = (Snapshot) adapter.getItem(position);
                        if (durationRate != null) {
                            if (listener != null) {
                                listener.onDurationSelected(durationRate.getCode());
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public class RankTitleViewHolder extends RecyclerView.ViewHolder {
        private boolean titleOnly;
        private TextView turnText;
        private View container;

        RankTitleViewHolder(View root) {
            super(root);
            this.container = root.findViewById(R.id.row_icon_rank);
            this.turnText = root.findViewById(R.id.rank_turn);
        }

        public void bindTurn(int turn) {
            // The turn number is shown only when it is nonzero and the holder is not in title-only
            // mode; otherwise the plain rank string is shown.
            if (turn != 0 && !this.titleOnly) {
                turnText.setText(itemView.getContext().getString(R.string.lego_rank_turn, turn));
            } else {
                turnText.setText(R.string.lego_rank);
            }

            // Outside detail mode the rank header block hides when no list items are held. For
            // example, in MY_BETTING with an empty list, the turn text is set but the container is
            // GONE.
            int totalRank = items != null ? items.size() : 0;
            if (mode != LegoFragment.LegoType.LEGO_DETAIL) {
                if (totalRank <= 0) {
                    this.container.setVisibility(View.GONE);
                } else {
                    this.container.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setTitleOnly(boolean titleOnly) {
            this.titleOnly = titleOnly;
        }
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        private View rowLayout;
        private TextView rankText;
        private ImageView iconView;
        private TextView userIdText;
        private TextView dateText;
        private TextView scoreText;
        private String nickname;

        RankViewHolder(View root) {
            super(root);
            this.rowLayout = root.findViewById(R.id.row_layout);
            this.rankText = root.findViewById(R.id.rank);
            this.iconView = root.findViewById(R.id.icon_rank);
            this.userIdText = root.findViewById(R.id.user_id);
            this.dateText = root.findViewById(R.id.date);
            this.scoreText = root.findViewById(R.id.total_score);

            // getItem resolves to the adapter's overridden method, so the clicked position is
            // shifted past the header rows; the NO_POSITION check skips clicks while the holder
            // has no adapter position.
            this.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChannelInfo info = getItem(getAdapterPosition());
                        listener.onRowClick(info);
                    }
                }
            });
        }

        public void bindTo(ChannelInfo info){
            LogUtils.logInfo("LegoAdapter", "## ViewHolderLegoRank bindTo");
            if (info == null) {
                LogUtils.logInfo("LegoAdapter", "## bindTo rankUserInfo null");
            }

            // The row background tells enabled and disabled entries apart; recycle later clears
            // it.
            if (info.isEnabled()) {
                this.rowLayout.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.c_f4f2fc));
            } else {
                this.rowLayout.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.Color_99));
            }

            this.rankText.setText(String.valueOf(info.getTotal()));

            AppUtils.loadCircleImage(itemView.getContext(), this.iconView, info.getCreator(), info.getImageUrl(), R.drawable.img_group_default);

            this.nickname = info.getSummary();
            // The summary is shown when it has text; a null or empty summary falls back to the
            // title.
            if (this.nickname == null || this.nickname.isEmpty()) {
                this.userIdText.setText(info.getTitle());
            } else {
                this.userIdText.setText(this.nickname);
            }
            this.dateText.setText(AppUtils.formatDateTimeFull(info.getStartTime()));
            // The score is formatted with the default locale's digit grouping, the same as the
            // detail header total.
            this.scoreText.setText(NumberFormat.getInstance().format(info.getEndTime()));
        }

        public void recycle() {
            this.iconView.setImageResource(0);
            this.rowLayout.setBackground(null);
        }
    }
}
