/*
 * Lists one fork as a header row at adapter position 0, followed by its comments, each at position
 * index + 1. Every method that converts between adapter positions and the comments list therefore
 * adds or subtracts one. clearComments sets the list to null, and the next updateComments then
 * adopts the given list object itself. insertReplies splices a batch of replies in with
 * findInsertIndex, which first removes records sharing the replies' duration value and then places
 * the batch before the first smaller value.
 */
package norraren.app.futurepia.messenger.fork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.fork.comment.CommentViewHolder;
import norraren.app.futurepia.messenger.fork.comment.ForkDetailViewHolder;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ForkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum CommentUpdateType {
        UPDATE,
        ADD
    }

    /**
     * Handed to each comment holder on every bind.
     */
    private CommentViewHolder.CommentActionListener listener;
    private MessageDetail fork;
    private ArrayList<MessageRecord> comments;
    /**
     * Given to the header holder when it is created.
     */
    private View.OnClickListener clickListener;

    /**
     * Expanded flags shared by every CommentViewHolder. The map is created once and is not reset
     * by clearComments or updateComments, so it outlives list reloads.
     */
    private HashMap<String, Boolean> expandedStates;

    public ForkDetailAdapter(Context context, MessageDetail fork, View.OnClickListener clickListener, CommentViewHolder.CommentActionListener commentListener) {
        this.fork = fork;
        this.clickListener = clickListener;
        this.listener = commentListener;

        this.comments = new ArrayList<>();
        this.expandedStates = new HashMap<>();
    }

    /**
     * The header occupies position 0, so with 5 comments held the new rows start at adapter
     * position 6.
     */
    private void appendComments(ArrayList<MessageRecord> list) {
        if (comments == null)
            return;
        int positionStart = comments.size() + 1;
        int itemCount = list.size();
        comments.addAll(list);
        this.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Treats the duration values as a key. The first loop walks from start down to 0 and removes
     * every record with the given value; walking downward means a removal never shifts an index
     * still to be visited. The second loop returns the first index whose value is smaller, or the
     * list size if none is, or 0 for an empty list. With values [9, 7, 7, 3], duration 7 and start
     * 2, indexes 2 and 1 are removed, leaving [9, 3], and 1 is returned.
     */
    private int findInsertIndex(int start, int duration) {
        for (int i = start; i >= 0; i--) {
            if (duration == comments.get(i).getDuration()) {
                comments.remove(i);
            }
        }

        int size = comments.size();
        for (int i = 0; i < size; i++) {
            if (duration > comments.get(i).getDuration()) {
                return i;
            }

            if (i == size - 1)
                return i+1;
        }
        return 0;
    }

    private void replaceComments(ArrayList<MessageRecord> list) {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        comments.clear();
        comments.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * position is an adapter position. Position 0 is the header and has no comment.
     */
    public MessageRecord getComment(int position) {
        return comments.get(position - 1);
    }

    /**
     * Null, rather than empty, makes the next updateComments adopt its list. Until then the count
     * is just the header.
     */
    public void clearComments() {
        if (comments != null) {
            comments.clear();
            comments = null;
        }
        notifyDataSetChanged();
    }

    /**
     * idx is an adapter position. The record is stored without a notify call, and nothing happens
     * while comments is null.
     */
    public void updateComment(MessageRecord record, int idx) {
        if (comments != null)
            comments.set(idx-1, record);
    }

    /**
     * The null branch adopts list itself and falls through to the full refresh. UPDATE and ADD
     * return early because their helpers send their own notifications. Any other type with a
     * loaded list only refreshes.
     */
    public void updateComments(ArrayList<MessageRecord> list, CommentUpdateType type) {
        if (comments == null) {
            comments = list;
        } else if (type == CommentUpdateType.UPDATE) {
            replaceComments(list);
            return;
        } else if (type == CommentUpdateType.ADD) {
            appendComments(list);
            return;
        }

        notifyDataSetChanged();
    }

    /**
     * Only the header row shows the fork, so only position 0 is rebound.
     */
    public void setFork(MessageDetail fork) {
        this.fork = fork;
        notifyItemChanged(0);
    }

    /**
     * Header plus comments, or just the header while comments is null.
     */
    @Override
    public int getItemCount() {
        if (comments != null)
            return comments.size() + 1;
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * adapterIndex is an adapter position. The like count is stored as status and the hate count
     * as priority on that record before its row is rebound.
     */
    public void updateCounts(int likeCount, int hateCount, int adapterIndex) {
        if (comments != null) {
            MessageRecord info = comments.get(adapterIndex - 1);
            info.setStatus(likeCount);
            info.setPriority(hateCount);

            notifyItemChanged(adapterIndex);
        }
    }


    /**
     * Places a batch of replies that share the first reply's duration value. Starting at the
     * tapped comment, the scan stops one record before the first record with another value, or at
     * the last record. From there, findInsertIndex removes records with that value and chooses the
     * insert index. With values [5, 5, 5, 2] and adapterIndex 1, the three 5s are removed and the
     * replies go in at 0, ahead of the 2.
     */
    public void insertReplies(int adapterIndex, ArrayList<MessageRecord> replies, int replyCount) {
        if (comments == null) {
            return;
        }

        try {
            int startIndex = 0;
            int idx;

            int parentIdx = replies.get(0).getDuration();
            int size = comments.size();
            for (int i = adapterIndex - 1; i < size; i++) {
                if (i == size - 1) {
                    startIndex = findInsertIndex(i, parentIdx);
                    break;
                }

                if (parentIdx != comments.get(i).getDuration()) {
                    idx = i - 1;
                    startIndex = findInsertIndex(idx, parentIdx);
                    break;
                }
            }

            // A positive replyCount is stored on the fork with setLimit, the field ForkAdapter
            // shows as the comment count.
            if (replyCount > 0) {
                fork.setLimit(replyCount);
            }

            comments.addAll(startIndex, replies);
            notifyDataSetChanged();

        } catch (Exception e) {
            // An empty replies list throws on get(0) and is only logged here.
            LogUtils.logDebug("JsonParserChatSystem", "updateFamilyReply : " + e.getMessage());
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ForkDetailViewHolder) {
            ForkDetailViewHolder header = (ForkDetailViewHolder) holder;
            // The header gets the current fork and the whole comment list.
            header.bind(fork, comments);

        } else if (holder instanceof CommentViewHolder) {

            // Position 1 maps to comment 0. The listener is set on every bind because holders are
            // reused across rows.
            MessageRecord messageRecord = comments.get(position - 1);
            CommentViewHolder viewHolder = ((CommentViewHolder) holder);
            viewHolder.setListener(listener);
            viewHolder.bind(messageRecord, comments, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // View type 0 is the header, which only position 0 has; all other positions are comment
        // rows.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_fork_detail_header, parent, false);
            viewHolder = new ForkDetailViewHolder(view, fork, clickListener);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_fork_comments, parent, false);
            // Comment rows take the full width of the list and wrap their own height.
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

            if (comments != null && fork != null) {
                // Each comment holder gets the fork's getKind, the live comments list and the
                // shared expandedStates map.
                viewHolder = new CommentViewHolder(view, fork.getKind(), comments, expandedStates);
            }
        }

        return viewHolder;
    }

}
