/*
 * Binds one row of a fork comment list, where each MessageRecord is either an original comment
 * (getHeight() of 1) or a reply, and records are grouped into clusters by getDuration(). bind
 * hides all three sections and shows the one that fits the record. It then sets the hide line and
 * underline by comparing the record's cluster with an entry in the shared comments list. Original
 * comments write their isDeleted flag into expandedMap under the cluster key, and replies bound
 * later read it to decide whether to stay hidden; the hide line flips that flag. Clicks map the
 * adapter position to a list index by subtracting one, then go to the CommentActionListener,
 * ForkCommentHandler or LinkNavigator.
 */
package norraren.app.futurepia.messenger.fork.comment;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.fork3.ForkCommentHandler;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

    LinearLayout commentLayout;

    LinearLayout contentLayout;
    ImageView profileImage;
    ImageView selectionImage;
    TextView nickText;
    TextView likeCountText;
    ImageView likeImage;
    TextView contentText;
    TextView dateText;
    TextView replyText;
    LinearLayout hideLineLayout;
    TextView hideLineText;

    LinearLayout replyLayout;
    TextView replyContentText;
    TextView replyDateText;

    View underline;

    /**
     * Receives reply and long-press actions and is handed to ForkCommentHandler as its callback.
     * It stays null until setListener is called, and onClick and onLongClick check it for null.
     */
    private CommentActionListener listener;
    /**
     * The list the row reads from, replaced on every bind. Click handlers read entry
     * adapterPosition - 1, so adapter row 1 maps to list index 0.
     */
    private ArrayList<MessageRecord> comments;
    /**
     * Set once from the constructor and not changed by bind. requestLike passes this value, not
     * the bound position, to likeEventReply, and skips the call while it is negative.
     */
    private int position = -1;
    /**
     * Keyed by the cluster id as a string, with the original comment's isDeleted flag as the
     * value. It may be null; then nothing is stored and every reply shows.
     */
    private HashMap<String, Boolean> expandedMap;

    public CommentViewHolder(View view, int pos, ArrayList<MessageRecord> dat, HashMap<String, Boolean> expand) {
        super(view);

        position = pos;
        comments = dat;
        expandedMap = expand;

        commentLayout = view.findViewById(R.id.li_row_fork_comment);

        contentLayout = view.findViewById(R.id.li_fork_comment);
        FrameLayout profileLayout = view.findViewById(R.id.fl_fork_comment_profile);
        profileImage = view.findViewById(R.id.iv_fork_comment_profile);
        profileImage.setOnClickListener(this);
        selectionImage = view.findViewById(R.id.iv_fork_comment_selection);
        nickText = view.findViewById(R.id.tv_fork_comment_nick);
        nickText.setOnClickListener(this);
        likeCountText = view.findViewById(R.id.tv_fork_comment_like_cnt);
        likeImage = view.findViewById(R.id.iv_fork_comment_like);
        likeImage.setOnClickListener(this);
        contentText = view.findViewById(R.id.tv_fork_comment);
        dateText = view.findViewById(R.id.tv_fork_comment_date);
        replyText = view.findViewById(R.id.tv_fork_comment_reply);
        replyText.setOnClickListener(this);
        hideLineLayout = view.findViewById(R.id.li_fork_comment_hide_line);
        hideLineText = view.findViewById(R.id.tv_fork_comment_hide_line);
        hideLineText.setOnClickListener(this);

        replyLayout = view.findViewById(R.id.li_fork_comment_reply);
        replyContentText = view.findViewById(R.id.tv_fork_comment_reply_contents);
        replyDateText = view.findViewById(R.id.tv_fork_comment_reply_date);

        underline = view.findViewById(R.id.v_fork_comment_underline);
    }

    /**
     * Shows the hide line and returns true only when position is not the last index and the entry
     * at position carries treeId. With five comments, position 4 returns false without reading the
     * list, while position 3 compares comments.get(3).
     */
    private boolean updateHideLine(int treeId, int position) {
        int len = comments.size();
        // 클러스터의 맨 마지막 댓글의 트리아이디와 앞댓글의 트리아이디가 같으면서 맨 마지막 댓글의 인덱스가 아닌 경우 분기가 진행됨.
        if (position < len - 1 && treeId == comments.get(position).getDuration() && position < len) {
            hideLineLayout.setVisibility(View.VISIBLE);
            hideLineText.setVisibility(View.VISIBLE);
            return true;
        } else {
            hideLineLayout.setVisibility(View.GONE);
            hideLineLayout.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Takes an adapter position and flips the isDeleted flag of the record one slot above it in
     * the list. It mirrors the new value into expandedMap so replies bound later read it.
     */
    private void toggleReplies(int position) {
        MessageRecord dao = comments.get(position - 1);

        if (dao.isDeleted()) {
            dao.setDeleted(false);
        } else {
            dao.setDeleted(true);
        }
        boolean open = dao.isDeleted();
        if (expandedMap != null)
            expandedMap.put(String.valueOf(dao.getDuration()), open);

        int replyCount = dao.getExtra();
        // Only clusters with more than one reply are redrawn here. With one reply or none, the new
        // flag shows at the next bind.
        if (replyCount > 1) {
            // record를 업데이트하고
            dao.setErrorCode(replyCount);
            // Finds the list through the root view by id, so the row must sit in a view tree
            // holding rv_fork_detail_list.
            RecyclerView recyclerView = getItemView().getRootView().findViewById(R.id.rv_fork_detail_list);
            // notifyItemRangeChanged takes a start and a count, so position 2 with three replies
            // refreshes 6 rows, 2 through 7.
            recyclerView.getAdapter().notifyItemRangeChanged(position, position + replyCount + 1);
        }
    }

    /**
     * Hides the underline when position - 1 is below the last index and the entry at position
     * shares treeId. The first check keeps position == size from being read: with five comments,
     * position 5 fails 4 < 4 and the underline stays visible.
     */
    private void updateUnderline(int treeId, int position) {
        int len = comments.size();
        // 클러스터의 맨 마지막 댓글의 트리아이디와 앞댓글의 트리아이디가 같으면서 맨 마지막 댓글의 인덱스가 아닌 경우 분기가 진행됨.
        if (position - 1 < len - 1 && treeId == comments.get(position).getDuration() && position - 1 < len) {
            underline.setVisibility(View.GONE);
        } else {
            underline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs three checks in order. The user's own comment gives a toast, an already liked one
     * (getPriority() above 0) gives an info dialog, and any other comment asks for confirmation
     * before liking.
     */
    private void requestLike(final MessageRecord record, final int adapterPosition) {
        UserManager userManager = new UserManager();
        final String userIdx = userManager.getUserIdx(itemView.getContext());

        // getThumbnail() holds the author's user index, the same value onClick parses as an int to
        // open a profile.
        if (record.getThumbnail().equals(userIdx)) {
            AppUtils.showToast(itemView.getContext(), itemView.getContext().getString(R.string.event_reply_is_like_error));
            return;
        }

        if (record.getPriority() > 0) {
            InfoDialog infoDialog = new InfoDialog(itemView.getContext(), itemView.getContext().getString(R.string.homepage_feed_already_join), 1, null);
            infoDialog.show();
            return;
        }

        // The left listener is empty, so only the right button leads to a like request.
        ConfirmDialog dialog = new ConfirmDialog(itemView.getContext(), itemView.getContext().getString(R.string.event_reply_is_like), ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {

            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // The listener goes along as the reply callback, which CommentActionListener
                // extends.
                ForkCommentHandler handler = new ForkCommentHandler(itemView.getContext(), listener);
                if (position >= 0) {
                    RecyclerView recyclerView = itemView.getRootView().findViewById(R.id.rv_fork_detail_list);
                    // The lookup yields null when the list is not in this view tree, and then no
                    // request is made.
                    if (recyclerView != null) {
                        handler.likeEventReply(recyclerView, record, position, adapterPosition);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Rebinds a possibly recycled row, so the three sections start hidden and only the one
     * matching the record is shown again.
     */
    public void bind(MessageRecord record, ArrayList<MessageRecord> data, int position) {
        comments = data;

        contentLayout.setVisibility(View.GONE);
        hideLineLayout.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);

        int duration = record.getDuration(); // cluster
        String profile = record.getTitle();
        String filename = record.getHash();
        String nick = record.getAuthor();
        String msg = record.getUrl();
        long date = record.getTimestamp();

        // 원본 댓글이면
        if (record.getHeight() == 1) {
            contentLayout.setVisibility(View.VISIBLE);
            AppUtils.loadProfileImage(itemView.getContext(), profileImage, profile, filename);

            // The caption is matched case-insensitively against the YES and NO answer names. Any
            // other caption keeps the holder's previous icon.
            if (record.getCaption() != null && !record.getCaption().trim().equals("")) {
                if (record.getCaption().toUpperCase().equals(FeedTypes.Answer.YES.name())) {
                    selectionImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ico_fork_yescomment));
                } else if (record.getCaption().toUpperCase().equals(FeedTypes.Answer.NO.name())) {
                    selectionImage.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ico_fork_nocomment));
                }
            }
            selectionImage.setVisibility(View.GONE);
            nickText.setText(nick);
            likeCountText.setText(String.valueOf(record.getStatus()));

            // getPriority() above 0 marks a comment the user has already liked, drawn with the
            // like icon selected and the highlight colour.
            if (record.getPriority() > 0) {
                likeCountText.setTextColor(itemView.getContext().getResources().getColor(R.color.c_5e4abf));
                likeImage.setSelected(true);
            } else {
                likeCountText.setTextColor(itemView.getContext().getResources().getColor(R.color.c_a1a7bb));
                likeImage.setSelected(false);
            }

            // A getWidth() of 0 shows the text, time and actions. Any other value shows the
            // deleted-reply string and removes the like, reply and long-press actions.
            if (record.getWidth() == 0) {
                contentText.setText(msg);
                dateText.setText(AppUtils.getTimeAgo(itemView.getContext(), date));

                dateText.setVisibility(View.VISIBLE);
                likeCountText.setVisibility(View.VISIBLE);
                likeImage.setVisibility(View.VISIBLE);
                replyText.setVisibility(View.VISIBLE);
                commentLayout.setOnLongClickListener(this);

            } else {
                likeCountText.setVisibility(View.GONE);
                likeImage.setVisibility(View.GONE);
                contentText.setText(R.string.homepage_feed_delete_reply);
                commentLayout.setOnLongClickListener(null);
                replyText.setVisibility(View.GONE);
            }

            // The flag is stored while the original comment is bound, so reply rows of this
            // cluster bound afterwards read the current value.
            boolean open = record.isDeleted();
            if (expandedMap != null)
                expandedMap.put(String.valueOf(record.getDuration()), open);

            if (updateHideLine(duration, position)) {
                if (open) {
                    // A true flag shows the show-previous text with getExtra() - 1, e.g. 3 for a
                    // getExtra() of 4. A false flag shows the hide text.
                    hideLineText.setText(String.format(itemView.getContext().getString(R.string.homepage_feed_show_previous_reply), record.getExtra() - 1));
                } else {
                    hideLineText.setText(itemView.getContext().getString(R.string.homepage_feed_hide_reply));
                }
            }
        } else { // 답글이면
            boolean showReply = true;
            // Reads the value saved when the cluster's original comment was bound. Without an
            // expanded map or a saved value, replies show.
            if (expandedMap != null)
                showReply = !Boolean.TRUE.equals(expandedMap.get(String.valueOf(record.getDuration())));

            //답글이 펼쳐져 있으면 replyLayout 보이게 설정
            if (showReply) {
                replyLayout.setVisibility(View.VISIBLE);

                // Deleted replies keep the author prefix built by LinkNavigator but swap the
                // message for the deleted-reply string.
                if (record.getWidth() == 0) {
                    replyContentText.setText(new LinkNavigator().buildReplyText(itemView.getContext(), nick, Integer.valueOf(record.getThumbnail()), msg));
                    replyDateText.setText(AppUtils.getTimeAgo(itemView.getContext(), date));

                    replyDateText.setVisibility(View.VISIBLE);
                    commentLayout.setOnLongClickListener(this);
                } else {
                    replyContentText.setText(new LinkNavigator().buildReplyText(itemView.getContext(), nick, Integer.valueOf(record.getThumbnail()), itemView.getContext().getString(R.string.homepage_feed_delete_reply)));
                    replyDateText.setVisibility(View.GONE);
                    commentLayout.setOnLongClickListener(null);
                }

                replyContentText.setClickable(true);
                // LinkMovementMethod lets the links in the built reply text respond to taps.
                replyContentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Skipped on an empty list, where the get in updateUnderline would throw.
        if (comments.size() > 0)
            updateUnderline(duration, position);
    }

    public View getItemView() {
        return itemView;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();

        switch (v.getId()) {
            case R.id.tv_fork_comment_reply:
                // Only the upper bound is checked. With three comments, adapter position 4 gives
                // index 3 and is skipped.
                if (adapterPosition - 1 < comments.size()) {
                    MessageRecord dto = comments.get(adapterPosition - 1);

                    if (listener != null) {
                        listener.onCommentAction(v, dto, CommentAction.REPLY, adapterPosition);
                    }
                }
                break;
            case R.id.tv_fork_comment_hide_line:
                // Passes the adapter position unchanged, because toggleReplies subtracts one
                // itself.
                toggleReplies(adapterPosition);
                break;
            case R.id.iv_fork_comment_like:
                // it means LIKE.
                if (adapterPosition - 1 < comments.size()) {
                    requestLike(comments.get(adapterPosition - 1), adapterPosition);
                }
                break;
            case R.id.iv_fork_comment_profile:
            case R.id.tv_fork_comment_nick:
                LinkNavigator linkNavigator = new LinkNavigator();
                // Opens the profile of the entry's author, whose getThumbnail() must parse as an
                // integer.
                linkNavigator.openUserProfile(itemView.getContext(), Integer.valueOf(comments.get(adapterPosition - 1).getThumbnail()));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Nothing is reported before a list is present.
        if (comments == null) {
            return false;
        }

        MessageRecord dto = comments.get(getAdapterPosition() - 1);

        if (listener != null) {
            listener.onCommentAction(v, dto, CommentAction.LONG, getAdapterPosition());
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public enum CommentAction {
        REPLY, LONG
    }

    public interface CommentActionListener extends ForkCommentHandler.ForkReplyCallback {
        /**
         * position is the adapter position, not the list index.
         */
        void onCommentAction(View view, MessageRecord record, CommentAction commentAction, int position);
    }

}
