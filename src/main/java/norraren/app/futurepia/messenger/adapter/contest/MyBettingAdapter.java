/*
 * Shows ChatState entries as betting rows through a ListAdapter: a turn line with its number
 * highlighted, an amount, and a result text chosen by status. Two lists are in play: the one
 * ListAdapter holds, read by getItem and getItemCount, and the private items field that
 * updateItems replaces or appends to. The first updateItems call adopts the caller's list and
 * submits it. Later UPDATE calls copy the new entries into items and resubmit it, while ADD calls
 * append and report only the inserted range. A tap on the view-feed text goes to the listener with
 * the current item.
 */
package norraren.app.futurepia.messenger.adapter.contest;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.ChatState;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class MyBettingAdapter extends ListAdapter<ChatState, RecyclerView.ViewHolder> {

    /**
     * Callback for computing differences between two lists
     */
    public static final DiffUtil.ItemCallback<ChatState> DIFF_CALLBACK = new DiffUtil.ItemCallback<ChatState>() {
        @Override
        public boolean areItemsTheSame(ChatState oldComment, ChatState newComment) {
            // Two entries count as the same item when their unread counts match, so that value
            // acts as the identity key in diffs.
            return oldComment.getUnreadCount() == newComment.getUnreadCount();
        }


        @Override
        public boolean areContentsTheSame(ChatState oldComment,  ChatState newComment) {

            // Contents are equal only if offset, max count, mode, height, width, settings and
            // index all match, so a change in any of them rebinds the row.
            if (oldComment.getOffset() != newComment.getOffset()) {
                return false;
            }
            if (oldComment.getMaxCount() != newComment.getMaxCount()) {
                return false;
            }
            if (oldComment.getMode() != newComment.getMode()) {
                return false;
            }

            if (oldComment.getHeight() != newComment.getHeight()) {
                return false;
            }

            if (oldComment.getWidth() != newComment.getWidth()) {
                return false;
            }

            // Settings are compared by enum ordinal, which gives the same result as comparing the
            // constants themselves.
            if (oldComment.getSettings().ordinal() != newComment.getSettings().ordinal()) {
                return false;
            }

            if (oldComment.getIndex() != newComment.getIndex()) {
                return false;
            }
            return true;
        }
    };

    private MyBettingListener listener;

    private void appendItems(List<ChatState> newItems) {
        // New rows are numbered after the existing ones, so with 10 rows and 5 new entries the
        // adapter reports an insertion at 10 with count 5.
        int startPosition = items.size();
        int countItems = newItems.size();
        items.addAll(newItems);
        notifyItemRangeInserted(startPosition, countItems);
    }


    private void replaceItems(List<ChatState> newItems) {
        // When the caller passes items itself, clearing first would also empty the source, so the
        // copy runs only for a different list.
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
        // items is the same instance already submitted, so ListAdapter sees no new list, and
        // notifyDataSetChanged is what redraws the rows.
        submitList(items);
        notifyDataSetChanged();
    }

    /**
     * Stays null until the first updateItems call, which is how that method recognises the first
     * load.
     */
    private List<ChatState> items;

    public enum BettingUpdateMode {
        UPDATE,
        ADD;
    }

    /**
     * Reads from the list ListAdapter holds, not from items.
     */
    public ChatState getBettingAt(int position){
        return getItem(position);
    }

    public class MyBettingViewHolder extends RecyclerView.ViewHolder {

        TextView turnText ;
        TextView amountText ;
        TextView resultText ;
        TextView viewFeedText ;

        View rootView;


        public MyBettingViewHolder(View itemView) {
            super(itemView);
            turnText = (TextView)itemView.findViewById(R.id.txt_turn);
            amountText = (TextView)itemView.findViewById(R.id.txt_betting_amount);
            resultText = (TextView)itemView.findViewById(R.id.txt_betting_result);
            viewFeedText = (TextView)itemView.findViewById(R.id.txt_view_feed);
            rootView = itemView;


            viewFeedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time so it follows moves, and setListener must
                    // have been called first, since listener has no null check.
                    int adapterPos = getAdapterPosition();
                    listener.onItemClick(v, adapterPos, getItem(adapterPos));
                }
            });

        }


        private SpannableString applyHighlight(String content,
                                               String highlight,
                                               int color,
                                               int textSize) {
            SpannableString string = new SpannableString(content);
            // Only the first occurrence is styled: for content "Turn 7" and highlight "7", start
            // is 5 and the spans cover [5, 6); if the highlight is absent, plain text is returned.
            int start = string.toString().indexOf(highlight);
            if (start >= 0) {

                string.setSpan(new StyleSpan(Typeface.BOLD), start,
                        start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // color and textSize are resource ids, resolved here through the row's context
                // into a color value and a pixel size.
                string.setSpan(new ForegroundColorSpan(rootView.getContext().getResources().getColor(color)), start,
                        start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new AbsoluteSizeSpan(rootView.getContext().getResources().getDimensionPixelSize(textSize)), start,
                        start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return string;
        }


        public void bind(ChatState item) {

            // maxCount is the turn number, formatted into the bet_next_turn text and then
            // highlighted in that same text.
            String str = String.format(rootView.getContext().getString(R.string.bet_next_turn),
                    item.getMaxCount());
            turnText.setText(applyHighlight(str, String.valueOf(item.getMaxCount()),
                    R.color.Color_01, R.dimen.my_betting_best_feed_turn));

            Context context = rootView.getContext();

            str = String.format(context.getString(R.string.betting_amount_format),
                    item.getWidth());

            amountText.setText(str);

            String betResultStr = "";
            // Success shows mode and index, while fail and process use fixed strings; any other
            // status leaves an empty string, which clears a recycled row's old result.
            if(item.getSettings() == FeedTypes.StatusFilter.success) {
                betResultStr = String.format(context.getString(R.string.betting_result_success_format),
                        item.getMode(), item.getIndex());
            }else if(item.getSettings() == FeedTypes.StatusFilter.fail){
                betResultStr = context.getString(R.string.betting_result_fail);
            }else if(item.getSettings() == FeedTypes.StatusFilter.process){
                betResultStr = context.getString(R.string.betting_result_progress);
            }
            resultText.setText(betResultStr);
        }


    }


    public MyBettingAdapter() {
        // DIFF_CALLBACK decides which rows ListAdapter moves or rebinds when a new list is
        // submitted.
        super(DIFF_CALLBACK);
    }


    @Override
    public MyBettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_betting, parent, false);
        return new MyBettingViewHolder(view);
    }


    public void updateItems(List<ChatState> newItems, BettingUpdateMode mode) {

        // The first load adopts the caller's list whatever the mode, so ADD and UPDATE only differ
        // from the second call on.
        if(items == null){
            items = newItems;
            submitList(items);
            notifyDataSetChanged();
        }else if(mode == BettingUpdateMode.UPDATE) {
            replaceItems(newItems);
        } else if(mode == BettingUpdateMode.ADD) {
            appendItems(newItems);
        }
    }

    public void bindStatusObserver(FeedTypes.DividerStyle dividerStyle) {
    }

    @Override
    public int getItemCount() {
        // The count comes from the list ListAdapter holds, not from items.
        return super.getItemCount();
    }


    public void setListener(MyBettingListener listener) {
        this.listener = listener;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ChatState item = getItem(position);

        // A null entry is skipped, so the row keeps the content of whatever item it last showed.
        if (item == null) return;

        // The method signature accepts any ViewHolder, so only this adapter's own holder type is
        // bound.
        if (holder instanceof MyBettingViewHolder) {
            ((MyBettingViewHolder) holder).bind(item);
        }
    }


    public interface MyBettingListener {
        void onItemClick(View v, int pos, ChatState item);
    }
}
