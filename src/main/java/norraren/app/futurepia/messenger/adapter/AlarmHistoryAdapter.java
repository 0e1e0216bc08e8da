/*
 * Shows notification history records in a RecyclerView, one row per KeyRecord, and turns a tap on
 * a row's shortcut button into navigation. The adapter owns a single list that replaceItems,
 * prependItems and appendItems change before notifying the view. onBindViewHolder builds each row
 * title from a localized template chosen by the record's name, and shows a new badge unless the
 * record's variant is 1. On a click, AlarmViewHolder reads the record at its adapter position and
 * picks a destination from the record's note. It then marks the record read, broadcasts when no
 * unread record is left, and either starts an activity or passes the record's count to the hosting
 * TextCallback.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.fork.ForkDetailActivity;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.activity.setting.HistoryActivity;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.callback.TextCallback;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model.misc.KeyRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class AlarmHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared by the mutators, getItem and the click handler's unread scan. getItems
     * hands out this same list, so a caller that changes it must notify the adapter itself.
     */
    private List<KeyRecord> items = new LinkedList<>();
    /**
     * Stays null unless the constructing Context implements TextCallback. Without it, profile and
     * friend shortcuts do nothing beyond marking the row read.
     */
    private TextCallback callback = null;

    public AlarmHistoryAdapter(Context context) {
        if (context instanceof TextCallback) this.callback = (TextCallback) context;
    }

    /**
     * Formats a whole amount with grouping and up to eight fraction digits, using the default
     * locale's symbols. A Long has no fraction, so 1234567 becomes 1,234,567 in an English locale.
     */
    private String formatAmount(Long amount) {
        BigDecimal bd = new BigDecimal(amount);
        DecimalFormat formatter = new DecimalFormat("#,###.########");
        return formatter.format(bd);
    }

    /**
     * Looks up the room in the local database and maps its status string to a JoinState ordinal. A
     * missing room or an unrecognised status yields wait, so callers only ever get join, guest or
     * wait back.
     */
    private int getRoomStatus(Context context, int chatRoomIdx) {
        Enum<FeedTypes.JoinState> status = FeedTypes.JoinState.wait;

        RoomInfo roomInfo = DatabaseService.getInstance(context).getContact(chatRoomIdx);
        if (roomInfo == null) {
            status = FeedTypes.JoinState.wait;
        } else if ((FeedTypes.JoinState.guest.toString()).equals(roomInfo.getStatus())) {
            status = FeedTypes.JoinState.guest;
        } else if ((FeedTypes.JoinState.join.toString()).equals(roomInfo.getStatus())) {
            status = FeedTypes.JoinState.join;
        } else if ((FeedTypes.JoinState.wait.toString()).equals(roomInfo.getStatus())) {
            status = FeedTypes.JoinState.wait;
        }

        return status.ordinal();
    }

    //새 항목을 기존 목록 앞에 추가
    public void prependItems(List<KeyRecord> list) {
        // The count is taken before the old items are appended to the argument, so an empty
        // argument leaves the adapter untouched. The caller's list is changed either way. Example:
        // items [A, B] and list [C] make the list [C, A, B], which then replaces items.
        int newCount = list.size();
        if (this.items.size() > 0) list.addAll(this.items);
        if (newCount > 0) {
            this.items.clear();
            this.items.addAll(list);
            // A full refresh is used because every existing row shifts down by newCount positions.
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<KeyRecord> list) {
        int start = this.items.size();
        int count = list.size();
        this.items.addAll(list);
        // Only the new tail is announced: with 5 items and 3 added, positions 5 to 7 are inserted
        // and the rows already bound keep their state.
        notifyItemRangeInserted(start, count);
    }

    public KeyRecord getItem(int position) {
        // Returns null instead of throwing for an out-of-range position. This includes
        // RecyclerView.NO_POSITION (-1), which getAdapterPosition returns for a holder with no
        // valid position; the click handler relies on this.
        if (position >= 0 && (this.items.size()-1) >= position)
            return this.items.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public List<KeyRecord> getItems() {
        return items;
    }

    @Override
    public AlarmHistoryAdapter.AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the root layout's own size attributes, so the next line
        // sets match_parent width and wrap_content height explicitly.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alarm_history, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AlarmHistoryAdapter.AlarmViewHolder(itemView);
    }

    /**
     * Unlike prependItems, an empty list here clears the adapter.
     */
    public void replaceItems(List<KeyRecord> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AlarmHistoryAdapter.AlarmViewHolder alarmHistoryViewHolder = (AlarmHistoryAdapter.AlarmViewHolder) holder;
        // Clamps the position to the last index of the list.
        int currentPosition = Math.min(position, getItemCount() - 1);
        KeyRecord item = items.get(currentPosition);

        String name = item.getName();
        String nick = item.getLabel();
        // The label and title may carry escaped Unicode, which is decoded before they go into
        // templates. Null values pass through unchanged.
        if (nick != null) nick = AppUtils.decodeUnicodeEscapes(nick);

        String subject = item.getTitle();
        if (subject != null) subject = AppUtils.decodeUnicodeEscapes(subject);

        String title = null;

        // Each notification name picks a string resource and the arguments it needs. A name
        // matching no branch leaves title null, and setText shows that as an empty title.
        if (name.equals("feed_reward")) { //betting 보상
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_betting_compensation_author), item.getDepth());
        } else if (name.equals("bet_reward")) { //betting 참여보상
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_betting_compensation_participant), item.getDepth());
        } else if (name.equals("coupon_publish")) {
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_coupon_issue));
        } else if (name.equals("join_request")) { //방 가입요청
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_applying_to_join_group_room), nick, subject);
        } else if (name.equals("approve_user")) { //방 가입승인
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_approved_join_group_room), subject);
        } else if (name.equals("refuse_user")) { //방 가입거절
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_refused_join_group_room), subject);
        } else if (name.equals("invite_user")) { //을 초대합니다.
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_invite_group_room), nick, subject);
        } else if (name.equals("custom")) {
            // Custom notices show the record's slug text directly instead of a template.
            title = item.getSlug();
            if (title != null) title = title.replace("'", "'");
        } else if (name.equals("feed_mine_approve")) { //대표 피드 등록 승인
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_mining_feed_approve));
        } else if (name.equals("report_accept")) { //신고승인
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_report_receipt), nick);
        } else if (name.equals("report_reject")) { //신고거절
            title = holder.itemView.getContext().getString(R.string.notice_list_decline_to_report);
        } else if (name.equals("feed_up")) { //피드 좋아요
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_relative_feed_likes), nick);
        } else if (name.equals("feed_mine_refuse")) { //대표피드 등록 실패
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_mining_feed_refuse));
        } else if (name.equals("feed_reply")) { //내피드 덧글
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_comment_on_my_feed), nick);
        } else if (name.equals("feed_bet")) { //베팅
            // The bet amount comes from the expiry field and is shown with digit grouping through
            // formatAmount.
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_betting_participation_burnout), nick, formatAmount(item.getExpiry()));
        } else if (name.equals("fork_reply_up")) { //피드대표승인리플
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_comment_on_fork_reply_up_renew), nick);
        } else if (name.equals("fork_approve")) { //피드대표승인댓글관련
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_comment_on_approve_registering_fork));
        } else if (name.equals("fork_refuse")) { //피드대표등록실패
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_comment_on_refuse_registering_fork));
        } else if (name.equals("event_reply_up")) { //댓글 좋아요
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_comment_on_event_reply_up), nick);
        } else if (name.equals("foot_print")) { //발자국
            // For footprints the expiry field holds a count. A positive count selects the template
            // that also shows it, so a count of 3 fills the second argument with "3". A count of 0
            // or less uses the template with only the nick.
            long footCount = item.getExpiry();
            if (footCount > 0)
                title = String.format(holder.itemView.getContext().getString(R.string.notice_list_footprints_on_my_profile_at_first), nick, String.valueOf(footCount));
            else
                title = String.format(holder.itemView.getContext().getString(R.string.notice_list_footprints_on_my_profile), nick);
        } else if (name.equals("add_friend")) { //친구 등록됨
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_add_me_a_following), nick);
        } else if (name.equals("friend_feed_write")) { //친구 피드 등록
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_friend_feed_registration), nick);
        } else if (name.equals("recommend")) { //본인이 추천
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_invite_friends_to), nick);
        } else if (name.equals("recommended")) { //누가 나를 추천
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_invite_friends_from), nick);
        } else if (name.equals("max_invite")) {
            title = holder.itemView.getContext().getString(R.string.notice_list_network_king);
        } else if (name.equals("max_member")) { //마스터(최고방장)
            title = String.format(holder.itemView.getContext().getString(R.string.notice_list_group_king), subject);
        } else if (name.equals("best_feed_candidate")) { //베스트 피드 심사후보
            title = holder.itemView.getContext().getString(R.string.notice_list_reg_my_feed_as_best_candidates);
        } else if (name.equals("best_feed")) { //베스트 피드
            title = holder.itemView.getContext().getString(R.string.notice_list_best_feed_king);
        }

        alarmHistoryViewHolder.titleView.setText(title);
        // Revision is multiplied by 1000 before formatting, treating it as seconds, so 90 becomes
        // 90000.
        alarmHistoryViewHolder.timeView.setText(AppUtils.formatDate("yyyy.MM.dd HH:mm:ss", item.getRevision() * 1000L));
        // These rows get a disabled look and stop taking clicks, and their foreground drawable is
        // cleared. A custom record without a note has no destination to open.
        if (name.equals("report_accept") || (name.equals("custom") && item.getNote() == null) || name.equals("fork_refuse")) {
            alarmHistoryViewHolder.shortcutsLayout.setBackgroundResource(R.drawable.selector_shortcuts_disabled);
            alarmHistoryViewHolder.shortcutsLayout.setClickable(false);
            alarmHistoryViewHolder.shortcutsLayout.setEnabled(false);
            alarmHistoryViewHolder.shortcutsButton.setForeground(null);
        } else {
            // Restores the normal background and the foreground drawable saved when the holder was
            // created.
            alarmHistoryViewHolder.shortcutsLayout.setBackgroundResource(R.drawable.selector_shortcuts);
            alarmHistoryViewHolder.shortcutsButton.setForeground(alarmHistoryViewHolder.foreground);
        }
        int variant = item.getVariant();
        // Variant 1 marks a read record, and any other value shows the new badge. The click
        // handler sets the variant to 1 once a shortcut is followed.
        if (variant == 1) {
            alarmHistoryViewHolder.newBadge.setVisibility(View.GONE);
        } else {
            alarmHistoryViewHolder.newBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row views and installs one click listener per holder. The listener resolves its
     * record at click time rather than capturing one at bind time, so a recycled holder acts on
     * the row it currently shows.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder {

        public AlarmViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_alarm_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_alarm_time);
            newBadge = (ImageView) itemView.findViewById(R.id.iv_alarm_history_new);
            shortcutsButton = (FrameLayout) itemView.findViewById(R.id.btn_shortcuts);
            shortcutsLayout = (LinearLayout) itemView.findViewById(R.id.linear_shortcuts);
            // Kept so that onBindViewHolder can put the foreground back after a disabled row has
            // cleared it.
            foreground = shortcutsButton.getForeground();

            shortcutsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time. getItem yields null when the holder has no valid
                    // position, and the click is then dropped.
                    KeyRecord item = getOuter().getItem(getAdapterPosition());
                    if (item == null) return;

                    String name = item.getName();
                    boolean bRead = false;
                    Intent intent = null;

                    // The note chooses the destination: most cases build an intent, feed opens
                    // directly through LinkNavigator and sets bRead, and profile and friend only set bRead.
                    if (item.getNote() != null) {
                        // A note that matches none of the cases, like a null note, leaves intent
                        // null and bRead false, so the click ends at the guard below.
                        switch (item.getNote()) {
                            case "wallet":
                                //거래내역 액티비티로 이동.
                                WalletInfo walletInfo = new WalletInfo();
                                // The history screen receives a WalletInfo set to the SNAC coin
                                // type as its coin_type extra.
                                walletInfo.setCoinType(FeedTypes.CoinType.SNAC.name());
                                intent = new Intent(itemView.getContext(), HistoryActivity.class);
                                // Single-top plus clear-top reuses a history screen already on the
                                // back stack instead of stacking another one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("coin_type", walletInfo);
                                break;
                            case "feed":
                                //피드 상세로 이동.
                                if ("feed_mine_approve".equals(name) || "feed_mine_refuse".equals(name)) {
                                    // Mining approval and refusal notices open the feed by rank
                                    // with the MINING reward type. The daily names listed next
                                    // also use rank, while any other name uses the score field
                                    // instead.
                                    new LinkNavigator().openFeed(itemView.getContext(), item.getRank(), item.getCount(), FeedTypes.RewardType.MINING);
                                } else if ("best_feed_candidate".equals(name) || "feed_up".equals(name)
                                        || "feed_reply".equals(name) || "best_feed".equals(name)
                                        || "feed_reward".equals(name)) {
                                    new LinkNavigator().openFeed(itemView.getContext(), item.getRank(), item.getCount(), FeedTypes.RewardType.DAILY);
                                } else {
                                    new LinkNavigator().openFeed(itemView.getContext(), item.getScore(), item.getCount(), FeedTypes.RewardType.DAILY);
                                }
                                // Feed builds no intent, so bRead is what lets it pass the guard
                                // below and be marked read.
                                bRead = true;
                                break;
                            case "room":
                                //방에 참여중이라면 해당 방으로 이동.
                                int status = getRoomStatus(itemView.getContext(), item.getCount());
                                // Turns the ordinal from getRoomStatus back into a JoinState. Join
                                // and guest open the room itself, and wait opens the preview.
                                Enum<FeedTypes.JoinState> joinStatus = FeedTypes.JoinState.values()[status];
                                if (joinStatus == FeedTypes.JoinState.join || joinStatus == FeedTypes.JoinState.guest) {
                                    intent = new Intent(itemView.getContext(), GroupRoomActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else if (status == FeedTypes.JoinState.wait.ordinal()) {
                                    //대기중이라면 미리보기로 이동.
                                    intent = new Intent(itemView.getContext(), GroupRoomPreviewActivity.class);
                                }
                                // getRoomStatus only yields join, guest or wait, so one branch
                                // above has always built the intent by this point. Both screens
                                // read the room index from chat_room_idx.
                                intent.putExtra("chat_room_idx", item.getCount());
                                break;
                            case "profile":
                                // Profile and friend build no intent. bRead lets them through the
                                // guard, and their count is later sent to the callback.
                                bRead = true;
                                break;
                            case "event":
                                //이벤트 상세로 이동.
                                intent = new Intent(itemView.getContext(), EventDetailsActivity.class);
                                // The event screen reads the event index from event_idx.
                                intent.putExtra("event_idx", item.getCount());
                                break;
                            case "fork":
                                //포크(피드) 이동.
                                if (!name.equals("fork_refuse")) {
                                    // A fork_refuse record leaves intent null, so the guard below
                                    // returns without marking it read.
                                    intent = new Intent(itemView.getContext(), ForkDetailActivity.class);
                                    intent.putExtra("fork_idx", item.getCount());
                                }
                                break;
                            case "friend":
                                bRead = true;
                                break;
                            case "coupon":
                                //쿠폰 사용 이동
                                intent = new Intent(itemView.getContext(), CouponsActivity.class);
                                break;
                        }
                    }


                    // Stops here unless there is an intent to start or the note is feed, profile or
                    // friend. Feed shortcuts have already navigated and set no intent.
                    if ((name.equals("report_accept") || intent == null) && !bRead) return;

                    // The record is marked read before navigation, so the badge and the unread
                    // scan below already treat it as read.
                    item.setVariant(1);
                    newBadge.setVisibility(View.GONE);

                    //읽지 않은 알림이 없으면 아이콘 갱신 요청
                    boolean hasNoJunkCentered = true;
                    // Only a variant of exactly 0 counts as unread in this scan, and the scan
                    // covers only the records loaded in this adapter.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getVariant() == 0) {
                            hasNoJunkCentered = false;
                            break;
                        }
                    }
                    if (hasNoJunkCentered) {
                        // The broadcast carries no extras; its action string alone tells receivers
                        // that no unread alarm remains.
                        Intent action = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.nothavenew");
                        itemView.getContext().sendBroadcast(action);
                    }

                    // Profile and friend pass the record's count as text to the hosting
                    // TextCallback instead of starting an activity. Without a callback, the tap
                    // only marks the row read.
                    if (item.getNote() != null && (item.getNote().equals("profile") || item.getNote().equals("friend"))) {
                        if (callback != null) callback.onText(String.valueOf(item.getCount()));
                    } else if (intent != null) {
                        itemView.getContext().startActivity(intent);
                    }

                }
            });

        }

        /**
         * Gives the anonymous click listener a named handle to the enclosing adapter, which it
         * uses for getItem.
         */
        final AlarmHistoryAdapter getOuter() {
            return AlarmHistoryAdapter.this;
        }

        /**
         * Filled once in the constructor from row_alarm_history and reused on every bind.
         */
        TextView titleView = null;
        TextView timeView = null;
        ImageView newBadge = null;
        FrameLayout shortcutsButton = null;
        LinearLayout shortcutsLayout = null;
        Drawable foreground = null;
    }
}
