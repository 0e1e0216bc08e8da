/*
 * Shows MessageDetail records in one of four row styles chosen by viewMode, and reports row taps
 * to a ForkActionListener along with an action that names the style. Data arrives through
 * updateItems. The first call adopts the given list as both the local items list and the
 * ListAdapter's list; later calls either refill that same object or append to it, and clearItems
 * returns to the first-call state. onCreateViewHolder picks the holder class from viewMode alone,
 * and onBindViewHolder dispatches on that class. setViewMode and setListener are expected before
 * rows are created and tapped.
 */
package norraren.app.futurepia.messenger.fork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ForkAdapter extends ListAdapter<MessageDetail, RecyclerView.ViewHolder> {

    /**
     * Receives every row tap. It is read at tap time, so setListener must have been called before
     * the first tap.
     */
    private ForkActionListener listener;
    /**
     * Local working list. Null means nothing is loaded yet, and the next updateItems then adopts
     * its argument as this list. Otherwise it is the same object last given to submitList, and it
     * is changed in place.
     */
    private List<MessageDetail> items = null;
    /**
     * Selects the row layout and holder class for every row. onCreateViewHolder switches on it, so
     * it must be set through setViewMode before the first row is created.
     */
    public FeedTypes.ListType viewMode;

    /**
     * Tells updateItems whether a list replaces the current rows (UPDATE) or is appended after
     * them (ADD). It is ignored on the first load.
     */
    public enum ForkUpdateType {
        UPDATE,
        ADD
    }

    public ForkAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * Sent with each tap so the listener knows which row style raised it. SearchViewHolder,
     * ForkViewHolder, MyForkViewHolder and ParticipantViewHolder send these in that order.
     */
    public enum ForkViewAction {
        VIEW_FORK_SEARCH,
        VIEW_FORK,
        VIEW_MY_FORK,
        VIEW_PARTICIPANT_FORK
    }

    /**
     * Grows items in place and announces only the new range. With 20 rows held and 10 arriving,
     * positions 20 to 29 are reported as inserted. No new list is submitted here.
     */
    private void appendItems(List<MessageDetail> list) {

        int position = items.size();
        int listSize = list.size();

        items.addAll(list);
        notifyItemRangeInserted(position, listSize);
    }

    /**
     * Refills the existing items object instead of swapping in the argument, so items stays the
     * list that was last submitted.
     */
    private void replaceItems(List<MessageDetail> list) {

        items.clear();
        items.addAll(list);
        submitList(items);

        // submitList has just received the instance it already holds, which ListAdapter treats as
        // no change, so this full refresh is what redraws the rows.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter to its first-load state, where the next updateItems takes its list
     * whole. The cleared rows are removed from the screen here.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
            items = null;
        }
    }

    /**
     * Delegates to ListAdapter, so the count comes from the list given to submitList rather than
     * from items.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }


    /**
     * Matches rows by getKind, the same field updateItem checks before replacing a row. A matched
     * row counts as unchanged when getIndex and getCreated both agree, so a newer record that
     * differs only in other fields, such as getViewCount or getLimit, is not rebound by a diff.
     */
    public static final DiffUtil.ItemCallback<MessageDetail> DIFF_CALLBACK = new DiffUtil.ItemCallback<MessageDetail>() {
        @Override
        public boolean areItemsTheSame(MessageDetail olditem, MessageDetail newItem) {
            return olditem.getKind() == newItem.getKind();
        }

        @Override
        public boolean areContentsTheSame(MessageDetail oldItem, MessageDetail newItem) {
            if (oldItem.getIndex() != newItem.getIndex())
                return false;
            return oldItem.getCreated() == newItem.getCreated();
        }
    };


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;

        // The viewType argument is not consulted, so every row takes the holder class of the
        // current viewMode. NORMAL and SEARCH share the full fork row, while SEARCH_SIMPLE gets a
        // title-only row.
        switch (viewMode) {
            case NORMAL:
            case SEARCH:
                view = inflater.inflate(R.layout.row_fork_item, parent, false);
                viewHolder = new ForkViewHolder(view);
                break;
            case MY_FORK:
                view = inflater.inflate(R.layout.row_fork_item_my, parent, false);
                viewHolder = new MyForkViewHolder(view);
                break;
            case MY_PARTICIPATION_FORK:
                view = inflater.inflate(R.layout.row_fork_item_participant, parent, false);
                viewHolder = new ParticipantViewHolder(view);
                break;
            case SEARCH_SIMPLE:
                view = inflater.inflate(R.layout.row_fork_item_search, parent, false);
                viewHolder = new SearchViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * position is an adapter position, and the record is read from the submitted list.
     */
    public MessageDetail getForkAt(int position) {
        return getItem(position);
    }

    /**
     * Full fork row: subject, bet total, end time, participant and comment counts, hashtags and,
     * once the fork is past, the yes/no result bars.
     */
    public class ForkViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout titleLayout;
        private ImageView forkIcon;
        private TextView subjectView;
        private ImageView openIcon;
        private TextView betLabel;
        private TextView betAmountView;
        private TextView endLabel;
        private TextView endDateView;
        private ImageView participateIcon;
        private TextView participateCount;
        private ImageView commentIcon;
        private TextView commentCount;
        private TextView hashTagView;
        private LinearLayout resultLayout;
        private ProgressBar yesProgress;
        private TextView yesCount;
        private ProgressBar noProgress;
        private TextView noCount;

        ForkViewHolder(View itemView) {
            super(itemView);

            titleLayout = itemView.findViewById(R.id.li_title);
            forkIcon = itemView.findViewById(R.id.iv_fork);
            subjectView = itemView.findViewById(R.id.tv_subject);
            openIcon = itemView.findViewById(R.id.iv_open);
            betLabel = itemView.findViewById(R.id.tv_bet);
            betAmountView = itemView.findViewById(R.id.tv_bet_amount);
            endLabel = itemView.findViewById(R.id.tv_end);
            endDateView = itemView.findViewById(R.id.tv_end_date);
            participateIcon = itemView.findViewById(R.id.iv_participate);
            participateCount = itemView.findViewById(R.id.tv_participate_cnt);
            commentIcon = itemView.findViewById(R.id.iv_comment);
            commentCount = itemView.findViewById(R.id.tv_comment_cnt);
            resultLayout = itemView.findViewById(R.id.li_result);
            yesProgress = itemView.findViewById(R.id.pb_yes_result);
            yesCount = itemView.findViewById(R.id.tv_yes_cnt);
            noProgress = itemView.findViewById(R.id.pb_no_result);
            noCount = itemView.findViewById(R.id.tv_no_cnt);
            hashTagView = itemView.findViewById(R.id.tv_hash_tag);

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The position is looked up at tap time, so the record still matches the row
                    // after inserts have shifted it.
                    MessageDetail fork = getAdapter().getItem(getAdapterPosition());
                    listener.onItemAction(getAdapterPosition(), fork, ForkViewAction.VIEW_FORK);
                }
            });
        }

        /**
         * Called with false for a past fork and true otherwise, so the layout's state styling can
         * tell the two apart. The title layout is toggled through selected rather than enabled.
         */
        private void setContentEnabled(boolean enable) {

            titleLayout.setSelected(enable);

            subjectView.setEnabled(enable);
            forkIcon.setEnabled(enable);
            openIcon.setEnabled(enable);

            betLabel.setEnabled(enable);
            betAmountView.setEnabled(enable);

            endLabel.setEnabled(enable);
            endDateView.setEnabled(enable);

            participateIcon.setEnabled(enable);
            participateCount.setEnabled(enable);

            commentIcon.setEnabled(enable);
            commentCount.setEnabled(enable);

            hashTagView.setEnabled(enable);
        }

        /**
         * Fills the result area for a past fork. The base is getViewCount, the same number bind
         * shows as participants; getSortOrder is the yes count and getMode the no count. Each bar
         * is scaled to that base, so with 10 participants, 6 yes and 4 no, the yes bar fills 60%
         * and the no bar 40%.
         */
        private void bindResult(MessageDetail fork) {

            resultLayout.setVisibility(View.VISIBLE);

            int total = fork.getViewCount();
            int yes = fork.getSortOrder();
            int no = fork.getMode();

            yesCount.setText(String.format(itemView.getContext().getString(R.string.fork_result_yes_count), yes));
            noCount.setText(String.format(itemView.getContext().getString(R.string.fork_result_no_count), no));

            yesProgress.setMax(total);
            yesProgress.setProgress(yes);

            noProgress.setMax(total);
            noProgress.setProgress(no);

            // The larger side gets the enable drawable and an enabled count label. On a tie,
            // including 0 against 0, both sides are drawn with the disable style.
            if (yes>no) {
                yesProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_enable_style));
                yesCount.setEnabled(true);

                noProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_disable_style));
                noCount.setEnabled(false);
            }
            else if (no > yes) {
                yesProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_disable_style));
                yesCount.setEnabled(false);

                noProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_enable_style));
                noCount.setEnabled(true);
            }
            else {
                yesProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_disable_style));
                yesCount.setEnabled(false);

                noProgress.setProgressDrawable(itemView.getResources().getDrawable(R.drawable.fork_progressbar_disable_style));
                noCount.setEnabled(false);
            }

        }

        /**
         * Bet total for the row. getDetail and getCode are parsed as decimal strings and added
         * exactly with BigDecimal, then formatted with thousands grouping and at most eight
         * fraction digits. For example, "1200.5" and "300" give "1,500.5".
         */
        private String getBetAmount2(MessageDetail fork) {
            try {
                return new DecimalFormat("#,###.########").format(new BigDecimal(fork.getDetail()).add(new BigDecimal(fork.getCode())));
            } catch (Exception e) {
                LogUtils.logDebug("ForkAdapter", "getBetAmount() : " + e.getMessage());
                // A null or non-numeric part makes the BigDecimal constructor throw, so the
                // failure is logged and the amount shows as empty.
                return "";
            }
        }

        /**
         * Binds one record. A recycled holder may still show the previous row's result area and
         * hashtags, so both are hidden first and shown again only when this record needs them.
         */
        public void bind(MessageDetail fork) {

            resultLayout.setVisibility(View.GONE);
            hashTagView.setVisibility(View.GONE);

            betAmountView.setText(getBetAmount2(fork));
            endDateView.setText(AppUtils.formatDateTimeFull(fork.getExpires() * 1000));    // seconds to milliseconds
            participateCount.setText(String.valueOf(fork.getViewCount()));
            // getLimit is shown as the comment count; ForkDetailAdapter.insertReplies updates it
            // through setLimit.
            commentCount.setText(String.valueOf(fork.getLimit()));

            // A preview of "past" marks an ended fork: the subject gets the end label as a prefix,
            // the results are drawn and the content is disabled. The null check comes first
            // because getPreview may return null.
            if (fork.getPreview() != null && fork.getPreview().equals("past")) {
                subjectView.setText(itemView.getContext().getString(R.string.fork_result_end) + " " + fork.getIcon());
                bindResult(fork);
                setContentEnabled(false);
            } else {
                subjectView.setText(fork.getIcon());
                setContentEnabled(true);
            }

            // Each tag is followed by a space, so ["#a", "#b"] shows as "#a #b ". A null or empty
            // list leaves the view hidden by the reset above.
            List<String> hashTags = fork.getRecipients();
            if (hashTags != null && hashTags.size() > 0) {
                StringBuilder buf = new StringBuilder();
                for (String tag : hashTags) {
                    buf.append(tag);
                    buf.append(" ");
                }
                hashTagView.setVisibility(View.VISIBLE);
                hashTagView.setText(buf.toString());
            }

        }

        final ForkAdapter getAdapter() {
            return ForkAdapter.this;
        }
    }

    /**
     * Row used in MY_FORK mode. Its subject text and color depend on getReason and, for other
     * reasons, on whether the fork is past.
     */
    public class MyForkViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView subjectView;

        MyForkViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.fork_row);
            subjectView = itemView.findViewById(R.id.tv_subject);

            rowView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    MessageDetail fork = getAdapter().getItem(getAdapterPosition());

                    String reason = fork.getReason();
                    // With no reason, the tap is ignored.
                    if (reason == null || reason.isEmpty())
                        return;

                    // Only "approve" opens the fork. Any other non-empty reason shows an
                    // information dialog whose confirm callback is empty.
                    if (reason.equals("approve")) {
                        listener.onItemAction(getAdapterPosition(), fork, ForkViewAction.VIEW_MY_FORK);
                    } else {
                        new InfoDialog(itemView.getContext(), R.string.dialog_fork_not_approve, 0, new InfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }).show();

                    }
                }
            });
        }

        /**
         * The reason decides the text. "refuse" and "process" wrap getIcon in their own format
         * strings and colors, and anything else falls through to the preview check. A null or
         * empty reason, or a null or empty preview in that fall-through, returns before
         * subjectView is touched, so the view keeps what it last showed.
         */
        public void bind(MessageDetail fork) {
            String reason = fork.getReason();
            if (reason == null || reason.isEmpty())
                return;

            if (reason.equals("refuse")) {
                subjectView.setText(itemView.getContext().getString(R.string.fork_refuse, fork.getIcon()));
                subjectView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_c5c5c5));
            } else if (reason.equals("process")) {
                subjectView.setText(itemView.getContext().getString(R.string.fork_process, fork.getIcon()));
                subjectView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_9f96cd));
            } else {
                String preview = fork.getPreview();
                if (preview == null || preview.isEmpty())
                    return;

                // Past forks use the same color as refused ones.
                if (preview.equals("past")) {
                    subjectView.setText(itemView.getContext().getString(R.string.fork_end, fork.getIcon()));
                    subjectView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_c5c5c5));
                } else {
                    subjectView.setText(fork.getIcon());
                    subjectView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_302878));
                }
            }
        }

        final ForkAdapter getAdapter() {
            return ForkAdapter.this;
        }
    }

    /**
     * Row for MY_PARTICIPATION_FORK mode: bet amount, bet side and, for past forks, the win amount
     * or a failure message. Only the view button reports a tap.
     */
    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView betAmountView;
        private TextView betTypeView;
        private View dividerView;
        private TextView winAmountView;
        private TextView viewButton;

        ParticipantViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.fork_title);
            betAmountView = itemView.findViewById(R.id.betting_amount);
            betTypeView = itemView.findViewById(R.id.betting_type);
            dividerView = itemView.findViewById(R.id.dash_3);
            winAmountView = itemView.findViewById(R.id.betting_win_amount);
            viewButton = itemView.findViewById(R.id.view_fork);

            viewButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    MessageDetail fork = getAdapter().getItem(getAdapterPosition());
                    listener.onItemAction(getAdapterPosition(), fork, ForkViewAction.VIEW_PARTICIPANT_FORK);
                }
            });
        }

        public void bind(MessageDetail info) {
            if (info == null)
                return;

            Context context = itemView.getContext();

            titleView.setText(info.getIcon());
            betAmountView.setText(context.getString(R.string.my_betting_participant_bet_amount, info.getText()));

            // The side from getAddress gets its first letter upper-cased, so "yes" becomes "Yes".
            // A null or empty value is passed to the format string as null.
            String betType = info.getAddress();
            if (betType != null && !betType.isEmpty()) {
                betType = betType.substring(0, 1).toUpperCase() + betType.substring(1);
            } else {
                betType = null;
            }
            betTypeView.setText(context.getString(R.string.my_betting_participant_bet_type, betType));

            // Result
            String preview = info.getPreview();
            // Only past forks show the divider and the result line. The else branch hides them
            // again on recycled holders.
            if (preview != null && preview.equals("past")) {
                int winAmount = 0;
                try {
                    // getTag must hold a whole number. A null tag or text such as "12.5" throws
                    // NumberFormatException and leaves winAmount at 0, which shows the failure
                    // text; "150" shows as a win of 150.
                    winAmount = Integer.valueOf(info.getTag());
                } catch (NumberFormatException e) {}

                // Zero or a negative number counts as no win.
                if (winAmount > 0) {
                    winAmountView.setText(context.getString(R.string.my_betting_participant_bet_win_amount, String.valueOf(winAmount)));
                } else {
                    winAmountView.setText(context.getString(R.string.betting_result_fail));
                }
                dividerView.setVisibility(View.VISIBLE);
                winAmountView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                winAmountView.setVisibility(View.GONE);
            }

        }

        final ForkAdapter getAdapter() {
            return ForkAdapter.this;
        }
    }

    /**
     * Title-only row for SEARCH_SIMPLE mode.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView subjectView;

        SearchViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(R.id.fork_search_row);
            subjectView = itemView.findViewById(R.id.tv_subject);

            rowView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    MessageDetail fork = getAdapter().getItem(getAdapterPosition());
                    listener.onItemAction(getAdapterPosition(), fork, ForkViewAction.VIEW_FORK_SEARCH);
                }
            });
        }

        public void bind(MessageDetail fork) {
            subjectView.setText(fork.getIcon());
        }

        final ForkAdapter getAdapter() {
            return ForkAdapter.this;
        }
    }

    /**
     * Receives the tapped row's adapter position, its record, and which row style sent it.
     */
    public interface ForkActionListener {
        void onItemAction(int position, MessageDetail fork, ForkViewAction action);
    }

    public void setListener(ForkActionListener listener) {
        this.listener = listener;
    }

    /**
     * The first load (items null) adopts list as items and submits it, whatever the type. After
     * that, UPDATE replaces the contents and ADD appends, while a null type changes nothing.
     */
    public void updateItems(List<MessageDetail> list, ForkUpdateType type) {

        if (items == null) {
            items = list;
            submitList(list);
            notifyDataSetChanged();
        } else if (type == ForkUpdateType.UPDATE) {
            replaceItems(list);
        } else if (type == ForkUpdateType.ADD) {
            appendItems(list);
        }

    }

    /**
     * Must be called before rows are created. getItemViewType is not overridden, so all rows share
     * one view type, and holders made under an earlier mode can be reused after a change.
     */
    public void setViewMode(FeedTypes.ListType mode) {
        this.viewMode = mode;
    }

    /**
     * idx indexes into items. The record is swapped only when its getKind matches the record
     * already there, so an index pointing at a different fork changes nothing. items must already
     * be loaded.
     */
    public void updateItem(MessageDetail fork, int idx) {
        MessageDetail old = items.get(idx);
        if (old.getKind() == fork.getKind()) {
            LogUtils.logDebug("ForkAdapter", "[Alex] update forkIdx = " + old.getKind());
            items.set(idx, fork);
            notifyItemChanged(idx);
        }
    }

    /**
     * Dispatches on the holder class, which onCreateViewHolder chose from viewMode. A null record
     * leaves the holder as it was.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MessageDetail item = getItem(position);

        if (item == null)
            return;

        if (holder instanceof ForkViewHolder) {
            ((ForkViewHolder) holder).bind(item);
        } else if (holder instanceof SearchViewHolder) {
            ((SearchViewHolder) holder).bind(item);
        } else if (holder instanceof MyForkViewHolder) {
            ((MyForkViewHolder) holder).bind(item);
        } else if (holder instanceof ParticipantViewHolder) {
            ((ParticipantViewHolder) holder).bind(item);
        }
    }

}
