/*
 * Backs the RecyclerView of a feed list with one ArrayList of MessageDetail rows plus an optional
 * notice row in front. Each adapter position is a list index shifted by getHeaderCount, which is 1
 * while a notice is set and 0 otherwise; public methods take list indexes, except refreshFeedItem.
 * getItemViewType picks a ViewType from a row's body role and then its FeedType, and
 * onCreateViewHolder maps that ordinal back to a holder: text rows, cards built in code, or
 * FeedHolder for the feed and footprint layouts. Taps in rows go through dispatch to the
 * FeedClickListener, while loadItems and its many aliases replace or append whole pages.
 */
package norraren.app.futurepia.messenger.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.FeedListFragment.FeedType;
import norraren.app.futurepia.messenger.feed3.OnDialogResultListener;
import norraren.app.futurepia.messenger.footprint.FootPrintData;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.FeedUtils;
import norraren.app.futurepia.messenger.view.BestFeedDeadlineView;
import norraren.app.futurepia.messenger.view.BestFeedView;
import norraren.app.futurepia.messenger.view.CustomFeedLego;
import norraren.app.futurepia.messenger.view.CustomFeedRecommendFriend;
import norraren.app.futurepia.messenger.view.FeedMiningView;
import norraren.app.futurepia.messenger.view.ForkListView;

/**
 * 피드 목록 어댑터
 * Holds the rows of one FeedListFragment: feeds, uploads still being sent, the section cards of
 * the main feed (recommend friends, best, mining, fork, game), the rows of the my-feed and
 * footprint lists (header, body, margin, more) and, when a notice is set, one notice row on top.
 * Row taps go back to the fragment through FeedClickListener.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * How a loaded page joins the list: UPDATE replaces it, ADD appends, FAIL restarts from the
     * first page like UPDATE.
     */
    public enum LoadType {
        UPDATE, ADD, FAIL
    }

    /**
     * The role a row plays in the my-feed and footprint lists. Stored by name in MessageDetail's
     * parcel, so constants must not be renamed.
     */
    public enum FeedBodyType {
        DEFAULT, MYFEEDHEADER, MYFEEDBODY, MYFEEDNOTHINGHAVE, MARGIN, MORE, FOOTPRINT
    }

    /**
     * The action a tap on a feed row asks the fragment for.
     */
    public enum FeedVoteType {
        UP, DOWN, SCRAP, REFEED, OPTION, VOTE, BET, COMMENT,
        VIEW_FEED_DETAIL, VIEW_FEED_LIKE, VIEW_FEED_REFEED, VIEW_FEED_REPLY,
        LIST_REFRESH, MINING_STATUS, MINING_GPS, MINING_HELP, VIEW_BEST_TAP
    }

    /**
     * Each row's holder kind. Its ordinal is the view type number given to RecyclerView, and
     * onCreateViewHolder reads it back with values(), so both sides follow the order declared
     * here.
     */
    public enum ViewType {
        FEED, UPLOAD, RECOMMEND_FRIEND, BEST, BEST_DEADLINE, MINING, FORK, GAME,
        NOTICE, MY_HEADER, MY_EMPTY, MARGIN, MORE, FOOTPRINT
    }

    /**
     * feedPos is a list index, with the notice row not counted, taken at the moment of the tap.
     */
    public interface FeedClickListener {
        void onFeedAction(int feedPos, MessageDetail feed, FeedVoteType action);

        void onNoticeClick(Conversation notice);
    }

    public interface FeedLoadListener {
        void onBestTap();
    }

    /**
     * footprintPosition is a list index; while no such listener is set, footprint rows hide their
     * delete button.
     */
    public interface FootprintDeleteListener {
        void onDelete(int footprintPosition, MessageDetail footprintItem, boolean isBlockUser);
    }

    public interface FootprintProfileListener {
        void onProfileEdit(MessageDetail footprintItem);
    }

    public interface FeedBodyTypeListener {
        void onBodyType(FeedBodyType type);
    }

    public interface KeywordListener {
        void onKeyword(String keyword);
    }

    private final Fragment fragment;
    private final FeedListFragment.ListType listType;
    private final Activity activity;
    /**
     * The list rows without the notice row; index i here is adapter position i + getHeaderCount().
     */
    private final ArrayList<MessageDetail> items = new ArrayList<>();

    private FeedClickListener clickListener;
    private FeedLoadListener loadListener;
    private OnDialogResultListener resultListener;
    private FootprintDeleteListener footprintDeleteListener;
    private FootprintProfileListener footprintProfileListener;
    private FeedBodyTypeListener feedBodyTypeListener;
    private KeywordListener keywordListener;

    private Conversation hashTagInfo;
    private FootPrintData footPrintData;
    private String keyword;
    /**
     * The profile owner whose footprints are shown; bindFootprint also offers the delete button
     * when this user is the one signed in.
     */
    private int userIdx = -1;
    /**
     * A value other than -1 in either this field or useRefeed hides the refeed button in feed
     * rows.
     */
    private int feedPosition = -1;
    private int useRefeed = -1;
    private int lastVisiblePos = -1;
    /**
     * The default -1 leaves every row unactivated.
     */
    private int highlightType = -1;
    private boolean hasRecommend = false;
    /**
     * Set by the fragment while a page request runs; loadItems and resetList clear it.
     */
    private boolean loading = false;
    private boolean refreshing = false;
    /**
     * Both stay 0.0 until updateLocation is called, and mining cards load for that position until
     * then.
     */
    private double latitude;
    private double longitude;
    /** The row whose option menu was opened last; removeBlockedFeeds drops its writer's feeds. */
    private int selectedPosition = -1;

    public FeedAdapter(Fragment fragment, FeedListFragment.ListType listType, Activity activity) {
        this.fragment = fragment;
        this.listType = listType;
        this.activity = activity;
    }

    // ----- listeners and settings -----

    public void setClickListener(FeedClickListener listener) {
        this.clickListener = listener;
    }

    public void setLoadListener(FeedLoadListener listener) {
        this.loadListener = listener;
    }

    public void setResultListener(OnDialogResultListener listener) {
        this.resultListener = listener;
    }

    public void setFootprintDeleteListener(FootprintDeleteListener listener) {
        this.footprintDeleteListener = listener;
    }

    public void setFootprintProfileListener(FootprintProfileListener listener) {
        this.footprintProfileListener = listener;
    }

    public void setFeedBodyTypeListener(FeedBodyTypeListener listener) {
        this.feedBodyTypeListener = listener;
    }

    public void setKeywordListener(KeywordListener listener) {
        this.keywordListener = listener;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setFeedPosition(int feedPosition) {
        this.feedPosition = feedPosition;
    }

    public void setUseRefeed(int useRefeed) {
        this.useRefeed = useRefeed;
        // Every row is redrawn so that refeed buttons already on screen update at once;
        // setFeedPosition doesn't notify, so it only applies to rows bound afterwards.
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLastVisiblePos(int lastVisiblePos) {
        this.lastVisiblePos = lastVisiblePos;
    }

    public void setFootPrintData(FootPrintData footPrintData) {
        this.footPrintData = footPrintData;
    }

    public void setHasRecommend(boolean hasRecommend) {
        this.hasRecommend = hasRecommend;
    }

    /**
     * The notice shown as the list's only header row; null removes it.
     */
    public void setHashTagInfo(Conversation hashTagInfo) {
        this.hashTagInfo = hashTagInfo;
        // A full refresh is needed because adding or removing the notice shifts every position by
        // one.
        notifyDataSetChanged();
    }

    /**
     * Feeds of this reward type (ordinal) are drawn marked, as chosen in the profile screen.
     */
    public void highlightType(int type) {
        this.highlightType = type;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * The position that the mining card loads its nearby feeds for.
     */
    public void updateLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Only mining rows are redrawn; their bind passes the new position to the card.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFeedType() == FeedType.MINING) {
                notifyItemChanged(i + getHeaderCount());
            }
        }
    }

    // ----- reading -----

    public int getHeaderCount() {
        return hashTagInfo != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * The feed at a list index (header rows not counted), or null outside the list.
     */
    public MessageDetail getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public MessageDetail getFeed(int index) {
        return getItem(index);
    }

    public MessageDetail getFeedItem(int index) {
        return getItem(index);
    }

    /**
     * The idx is matched only on rows that isFeedRow accepts, so header, empty, margin and more
     * rows never match; the first match wins.
     */
    private int indexOfFeed(long feedIdx) {
        for (int i = 0; i < items.size(); i++) {
            MessageDetail item = items.get(i);
            if (isFeedRow(item) && item.getFeedIdx() == feedIdx) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of a feed still uploading, found by the time it was registered; -1 when none is.
     */
    public int findPosition(long timestamp) {
        // Any row with this timestamp matches, not only upload rows; rows without a timestamp are
        // skipped before the Long is unboxed.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTimestamp() != null && items.get(i).getTimestamp() == timestamp) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The int id widens to long for the comparison in indexOfFeed.
     */
    public boolean containsFeed(int feedIdx) {
        return indexOfFeed(feedIdx) >= 0;
    }

    public boolean containsFeedIdx(int feedIdx) {
        return containsFeed(feedIdx);
    }

    public boolean hasFeedIdx(int feedIdx) {
        return containsFeed(feedIdx);
    }

    /**
     * A scrapped (pinned) feed carries the idx of the original feed in its upvotes field.
     */
    public boolean containsScrapFeed(int feedIdx) {
        // Only rows that isFeedRow accepts are compared, and the first match returns.
        for (MessageDetail item : items) {
            if (isFeedRow(item) && item.getUpvotes() == feedIdx) {
                return true;
            }
        }
        return false;
    }

    /**
     * The section card type shown last in the list, or the given type when no card is shown yet.
     */
    public FeedType toFeedType(FeedType fallback) {
        // Scans from the end. Example: rows FEED, BEST, FEED, MINING, FEED give MINING; an empty
        // list, or one of only FEED, UPLOAD and untyped rows, gives fallback.
        for (int i = items.size() - 1; i >= 0; i--) {
            FeedType type = items.get(i).getFeedType();
            if (type != null && type != FeedType.FEED && type != FeedType.UPLOAD) {
                return type;
            }
        }
        return fallback;
    }

    private static boolean isFeedRow(MessageDetail item) {
        // A row whose role is null, DEFAULT, MYFEEDBODY or FOOTPRINT counts as a feed row.
        FeedBodyType body = item.getLevel3();
        return body != FeedBodyType.MARGIN && body != FeedBodyType.MORE
                && body != FeedBodyType.MYFEEDHEADER && body != FeedBodyType.MYFEEDNOTHINGHAVE;
    }

    // ----- loading pages -----

    /**
     * UPDATE and FAIL replace the rows, ADD appends them.
     */
    public void loadItems(List<MessageDetail> feeds, LoadType type, FeedListFragment.ListType listType) {
        // Example: with 10 rows, an ADD of 5 gives 15 rows; an UPDATE or FAIL with 5 gives 5, and
        // with a null list gives an empty list.
        if (type != LoadType.ADD) {
            items.clear();
        }
        if (feeds != null) {
            items.addAll(feeds);
        }
        // Both flags are cleared whatever LoadType arrives, so isLoading reports false afterwards
        // even after a FAIL.
        loading = false;
        refreshing = false;
        notifyDataSetChanged();
    }

    public void setFeeds(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    public void addFeeds(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    public void addFeeds(List<MessageDetail> feeds) {
        loadItems(feeds, LoadType.ADD, listType);
    }

    public void addFeedList(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    public void applyFeedList(List<MessageDetail> feeds, LoadType type, FeedListFragment.ListType listType) {
        loadItems(feeds, type, listType);
    }

    public void updateFeeds(List<MessageDetail> feeds, LoadType type, FeedListFragment.ListType listType) {
        loadItems(feeds, type, listType);
    }

    public void applyContestFeeds(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    public void setMyFeedScraps(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    public void applyFeeds(LoadType type, List<MessageDetail> feeds) {
        loadItems(feeds, type, listType);
    }

    public void applyUserFeeds(LoadType type, List<MessageDetail> feeds) {
        loadItems(feeds, type, listType);
    }

    public void replaceFeeds(LoadType type, List<MessageDetail> feeds) {
        loadItems(feeds, type, listType);
    }

    public void replaceByIdx(List<MessageDetail> feeds, LoadType type) {
        loadItems(feeds, type, listType);
    }

    /**
     * Replaces only the body rows of a my-feed list; the header and margin rows stay.
     */
    public void replaceBodyFeeds(LoadType type, List<MessageDetail> feeds) {
        // Example: header, margin, body, body followed by an UPDATE with 3 rows gives header,
        // margin and the 3 new rows; new rows always go to the end, after whatever rows remain.
        if (type != LoadType.ADD) {
            Iterator<MessageDetail> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().getLevel3() == FeedBodyType.MYFEEDBODY) {
                    it.remove();
                }
            }
        }
        if (feeds != null) {
            items.addAll(feeds);
        }
        notifyDataSetChanged();
    }

    public void setAllItems(List<MessageDetail> feeds) {
        loadItems(feeds, LoadType.UPDATE, listType);
    }

    public void setFootPrints(List<MessageDetail> feeds) {
        loadItems(feeds, LoadType.UPDATE, listType);
    }

    public void appendItems(List<MessageDetail> feeds) {
        loadItems(feeds, LoadType.ADD, listType);
    }

    public void appendFeeds(List<MessageDetail> feeds) {
        loadItems(feeds, LoadType.ADD, listType);
    }

    /**
     * Appends a row; an edited footprint instead gives its new text to the row of its print idx.
     */
    public void addFeedItem(MessageDetail feed) {
        // A match is only possible when the new row is a FOOTPRINT; any other row goes straight to
        // the append.
        for (int i = 0; i < items.size(); i++) {
            if (feed.getLevel3() == FeedBodyType.FOOTPRINT && items.get(i).getLevel3() == FeedBodyType.FOOTPRINT
                    && items.get(i).getOffset() == feed.getOffset()) {
                // The old row keeps its place and gets the new row's description3 through
                // setContent; the new object itself is not stored.
                items.get(i).setContent(feed.getDescription3());
                notifyItemChanged(i + getHeaderCount());
                return;
            }
        }
        items.add(feed);
        // The inserted row's adapter position is its list index plus the notice row, if any.
        notifyItemInserted(items.size() - 1 + getHeaderCount());
    }

    public void addItem(MessageDetail feed, int index) {
        // The index is clamped into 0..size: with 3 rows, 10 appends at index 3 and -2 inserts at
        // index 0.
        int at = Math.max(0, Math.min(index, items.size()));
        items.add(at, feed);
        notifyItemInserted(at + getHeaderCount());
    }

    public void insertUploadedFeed(MessageDetail feed, int index) {
        addItem(feed, index);
    }

    /**
     * Puts a new feed on top of the list; with replace set, a row holding the same feed goes.
     */
    public void insertFeed(MessageDetail feed, boolean replace) {
        if (replace) {
            // The old row is removed first so that old stays valid, since the insert at 0 would
            // shift it by one.
            int old = indexOfFeed(feed.getFeedIdx());
            if (old >= 0) {
                items.remove(old);
            }
        }
        items.add(0, feed);
        // A full refresh, because a removal and an insert can happen together.
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clearItems, this also clears the loading flag and the remembered option-menu row.
     */
    public void resetList() {
        items.clear();
        loading = false;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void release() {
        // After release, taps on rows still on screen reach dispatch with no listener and do
        // nothing.
        items.clear();
        clickListener = null;
        loadListener = null;
        resultListener = null;
        footprintDeleteListener = null;
        footprintProfileListener = null;
        feedBodyTypeListener = null;
        keywordListener = null;
    }

    // ----- changing rows -----

    public void updateFeed(MessageDetail feed) {
        // The row is found by feed idx; an idx that isn't in the list changes nothing.
        updateFeed(feed, indexOfFeed(feed.getFeedIdx()));
    }

    /**
     * Replaces the row at a list index (header rows not counted) with the given feed, as when an
     * uploaded feed takes the place of its upload row.
     */
    public void updateFeed(MessageDetail feed, int index) {
        // An index outside the list is ignored.
        if (index >= 0 && index < items.size()) {
            items.set(index, feed);
            notifyItemChanged(index + getHeaderCount());
        }
    }

    public void updateFeedItem(MessageDetail feed) {
        updateFeed(feed);
    }

    public void replaceFeed(MessageDetail feed) {
        updateFeed(feed);
    }

    /**
     * With notify false, the row's data changes but its view keeps the old values until it is
     * bound again.
     */
    public void replaceFeed(MessageDetail feed, boolean notify) {
        int index = indexOfFeed(feed.getFeedIdx());
        if (index >= 0) {
            items.set(index, feed);
            if (notify) {
                notifyItemChanged(index + getHeaderCount());
            }
        }
    }

    public void refreshFeedInfo(MessageDetail feed) {
        refreshFeed(feed.getFeedIdx());
    }

    public void refreshFeed(int feedIdx) {
        int index = indexOfFeed(feedIdx);
        if (index >= 0) {
            notifyItemChanged(index + getHeaderCount());
        }
    }

    public void updateItem(MessageDetail feed) {
        // The row is found with indexOf, which compares with equals, not by feed idx.
        int index = items.indexOf(feed);
        if (index >= 0) {
            notifyItemChanged(index + getHeaderCount());
        }
    }

    /**
     * Redraws one row, given as an adapter position (header rows counted).
     */
    public void refreshFeedItem(int position) {
        // Unlike the other methods, position here already counts the notice row.
        notifyItemChanged(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void updateFeedTotalCount(int feedIdx, int adapterIdx, int total, int totalCount, int page) {
        // When the idx isn't found, adapterIdx is used as a list index. The row is not redrawn
        // here.
        int index = indexOfFeed(feedIdx);
        if (index < 0) {
            index = adapterIdx;
        }
        MessageDetail item = getItem(index);
        if (item != null) {
            item.setTotal(totalCount);
        }
    }

    /**
     * Writes a fresh count into the row; unless only the count changed, the row takes the new
     * feed as well.
     */
    public void updateFeedCount(int index, int count, MessageDetail feed, boolean justCountUpdate) {
        // index is a list index; an index outside the list changes nothing.
        MessageDetail item = getItem(index);
        if (item == null) {
            return;
        }
        if (!justCountUpdate && feed != null) {
            items.set(index, feed);
            item = feed;
        }
        item.setTotal(count);
        notifyItemChanged(index + getHeaderCount());
    }

    /**
     * A footprint row shows how many users left the same feed; the count goes into the row.
     */
    public void updateCount(int index, int repeatUserCount) {
        MessageDetail item = getItem(index);
        if (item != null) {
            item.setRepeatUserCount(repeatUserCount);
            notifyItemChanged(index + getHeaderCount());
        }
    }

    /**
     * Removes the unscrapped feed from the scrap list and stores the new scrap total in the rows
     * that remain.
     */
    public void applyScrapDelete(int adapterIdx, int feedIdx, int page, int total, boolean fromDetail, int scrapCount) {
        int index = indexOfFeed(feedIdx);
        // fromDetail turns off the adapterIdx fallback, so a delete started from a detail screen
        // removes a row only when its idx is found.
        if (index < 0 && !fromDetail) {
            index = adapterIdx;
        }
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
        // Every remaining row, including header and margin rows, gets the new total, and then the
        // list is redrawn in full.
        for (MessageDetail item : items) {
            item.setTotal(scrapCount);
        }
        notifyDataSetChanged();
    }

    /**
     * index is a list index; the removal is reported at the adapter position, shifted by the
     * notice row.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyItemRemoved(index + getHeaderCount());
        }
    }

    public void removeAt(int index) {
        removeItem(index);
    }

    public void removeFeed(int index, MessageDetail feed) {
        // The == check confirms that the row at index is still this exact object; if rows have
        // shifted since the tap, the feed is found by its idx instead and every row of it is
        // removed.
        if (index >= 0 && index < items.size() && items.get(index) == feed) {
            removeItem(index);
        } else {
            removeFeed(feed.getFeedIdx());
        }
    }

    public void removeFeed(int feedIdx) {
        removeFeedByIdx(feedIdx);
    }

    /**
     * Removes every row that holds this feed.
     */
    public void removeFeedByIdx(int feedIdx) {
        boolean removed = false;
        Iterator<MessageDetail> it = items.iterator();
        while (it.hasNext()) {
            MessageDetail item = it.next();
            if (isFeedRow(item) && item.getFeedIdx() == feedIdx) {
                it.remove();
                removed = true;
            }
        }
        // Several rows may go at once, so the whole list is redrawn, and only when something was
        // removed.
        if (removed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Drops an upload that failed; it is found by the time it was registered.
     */
    public void removeFeedByTimestamp(long timestamp) {
        for (int i = 0; i < items.size(); i++) {
            MessageDetail item = items.get(i);
            // Only UPLOAD rows match here, and only the first one found is removed.
            if (item.getFeedType() == FeedType.UPLOAD && item.getTimestamp() != null && item.getTimestamp() == timestamp) {
                removeItem(i);
                return;
            }
        }
    }

    /**
     * After the writer of the row whose menu was opened is blocked, all of that writer's feeds
     * leave the list.
     */
    public void removeBlockedFeeds() {
        // selectedPosition is a list index set by dispatch for OPTION; -1 or a stale index past
        // the end gives null, and then nothing is removed.
        MessageDetail selected = getItem(selectedPosition);
        if (selected == null) {
            return;
        }
        int blockedUser = selected.getUserIdx();
        Iterator<MessageDetail> it = items.iterator();
        while (it.hasNext()) {
            MessageDetail item = it.next();
            if (isFeedRow(item) && item.getUserIdx() == blockedUser) {
                it.remove();
            }
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    // ----- rows -----

    @Override
    public int getItemViewType(int position) {
        // When a notice is set, it takes adapter position 0.
        if (position < getHeaderCount()) {
            return ViewType.NOTICE.ordinal();
        }
        return viewTypeOf(items.get(position - getHeaderCount())).ordinal();
    }

    private static ViewType viewTypeOf(MessageDetail item) {
        // Body roles are checked before the feed type, so a MARGIN row is a margin whatever its
        // FeedType; DEFAULT, MYFEEDBODY and null roles fall through to the type.
        FeedBodyType body = item.getLevel3();
        if (body == FeedBodyType.MARGIN) return ViewType.MARGIN;
        if (body == FeedBodyType.MORE) return ViewType.MORE;
        if (body == FeedBodyType.MYFEEDHEADER) return ViewType.MY_HEADER;
        if (body == FeedBodyType.MYFEEDNOTHINGHAVE) return ViewType.MY_EMPTY;
        if (body == FeedBodyType.FOOTPRINT) return ViewType.FOOTPRINT;
        FeedType type = item.getFeedType();
        // A row with no type, with FEED, or with any type not listed below binds as a plain feed.
        if (type == null) return ViewType.FEED;
        switch (type) {
            case UPLOAD: return ViewType.UPLOAD;
            case RECOMMEND_FRIEND: return ViewType.RECOMMEND_FRIEND;
            case BEST: return ViewType.BEST;
            case BEST_DEADLINE: return ViewType.BEST_DEADLINE;
            case MINING: return ViewType.MINING;
            case FORK: return ViewType.FORK;
            case GAME: return ViewType.GAME;
            default: return ViewType.FEED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the ordinal returned by getItemViewType.
        switch (ViewType.values()[viewType]) {
            case NOTICE:
                return new TextRowHolder(inflater.inflate(R.layout.item_feed_notice, parent, false));
            case MY_HEADER:
            case MY_EMPTY:
            case MORE:
                return new TextRowHolder(inflater.inflate(R.layout.item_feed_text, parent, false));
            case MARGIN:
                return new CardHolder(inflater.inflate(R.layout.item_feed_margin, parent, false));
            case RECOMMEND_FRIEND:
                // Card views are made in code, not inflated, so wrap gives them RecyclerView
                // layout params; each card is the holder's itemView, and the casts in
                // onBindViewHolder rely on that.
                return new CardHolder(wrap(new CustomFeedRecommendFriend(parent.getContext())));
            case BEST:
                return new CardHolder(wrap(new BestFeedView(parent.getContext())));
            case BEST_DEADLINE:
                return new CardHolder(wrap(new BestFeedDeadlineView(parent.getContext())));
            case MINING:
                return new CardHolder(wrap(new FeedMiningView(parent.getContext())));
            case FORK:
                return new CardHolder(wrap(new ForkListView(parent.getContext())));
            case GAME:
                return new CardHolder(wrap(new CustomFeedLego(parent.getContext())));
            case FOOTPRINT:
                return new FeedHolder(inflater.inflate(R.layout.item_feed_footprint, parent, false));
            default:
                return new FeedHolder(inflater.inflate(R.layout.item_feed, parent, false));
        }
    }

    private static View wrap(View card) {
        // The card takes the full width and the height of its content.
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            ((TextRowHolder) holder).bindNotice(hashTagInfo);
            return;
        }
        final int index = position - getHeaderCount();
        final MessageDetail item = items.get(index);
        View view = holder.itemView;
        // The switch uses the same viewTypeOf as getItemViewType, so each cast below matches the
        // holder created for that type.
        switch (viewTypeOf(item)) {
            case MY_HEADER:
                ((TextRowHolder) holder).text.setText(String.valueOf(item.getTotal()));
                break;
            case MY_EMPTY:
                ((TextRowHolder) holder).text.setText(R.string.no_data);
                break;
            case MORE:
                ((TextRowHolder) holder).text.setText(R.string.feed_list_more);
                // Listeners are set on every bind because holders are reused for other rows.
                view.setOnClickListener(v -> {
                    if (feedBodyTypeListener != null) {
                        // The list a "more" row expands is kept in its sendMode; its next page
                        // takes the row's place.
                        removeItem(items.indexOf(item));
                        feedBodyTypeListener.onBodyType(item.getThumbnail());
                    }
                });
                break;
            case BEST:
                // a tap on the card beside its button opens the best tab too
                view.setOnClickListener(v -> dispatch(items.indexOf(item), item, FeedVoteType.VIEW_BEST_TAP));
                ((BestFeedView) view).setOnMoveBestFeedListener(() -> {
                    if (loadListener != null) {
                        loadListener.onBestTap();
                    }
                });
                break;
            case BEST_DEADLINE:
                ((BestFeedDeadlineView) view).getBestFeedDeadLine();
                break;
            case RECOMMEND_FRIEND:
                // a followed friend's feeds join the list
                ((CustomFeedRecommendFriend) view).setOnAddFriendListener(() -> dispatch(items.indexOf(item), item, FeedVoteType.LIST_REFRESH));
                ((CustomFeedRecommendFriend) view).getRecommendFriend();
                break;
            case MINING:
                ((FeedMiningView) view).loadMineFeed(latitude, longitude);
                break;
            case FORK:
                ((ForkListView) view).getMainForkList();
                break;
            case GAME:
                ((CustomFeedLego) view).getLego();
                break;
            case FOOTPRINT:
                ((FeedHolder) holder).bindFootprint(item, index);
                break;
            case FEED:
            case UPLOAD:
                ((FeedHolder) holder).bindFeed(item, index);
                break;
            default:
                break;
        }
    }

    private void dispatch(int index, MessageDetail feed, FeedVoteType action) {
        // The row whose menu opens is remembered for removeBlockedFeeds; other actions leave it
        // unchanged.
        if (action == FeedVoteType.OPTION) {
            selectedPosition = index;
        }
        if (clickListener != null) {
            clickListener.onFeedAction(index, feed, action);
        }
    }

    private static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View itemView) {
            super(itemView);
        }
    }

    private class TextRowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextRowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
        }

        void bindNotice(final Conversation notice) {
            text.setText(notice.getLabel());
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onNoticeClick(notice);
                }
            });
        }
    }

    private class FeedHolder extends RecyclerView.ViewHolder {
        final ImageView profile;
        final TextView nickname;
        final TextView date;
        final TextView content;
        final LinearLayout tagLayout;
        final TextView upCount;
        final TextView commentCount;
        final View upButton;
        final View downButton;
        final View commentButton;
        final View refeedButton;
        final View optionButton;
        final EditText betCoin;
        final View betButton;
        final View voteButton;
        final View uploadProgress;
        final View deleteButton;
        final TextView miningState;
        final TextView place;
        final View miningHelp;

        FeedHolder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.iv_profile);
            nickname = itemView.findViewById(R.id.tv_nickname);
            date = itemView.findViewById(R.id.tv_date);
            content = itemView.findViewById(R.id.tv_content);
            tagLayout = itemView.findViewById(R.id.layout_tags);
            upCount = itemView.findViewById(R.id.tv_up_count);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            upButton = itemView.findViewById(R.id.btn_up);
            downButton = itemView.findViewById(R.id.btn_down);
            commentButton = itemView.findViewById(R.id.btn_comment);
            refeedButton = itemView.findViewById(R.id.btn_refeed);
            optionButton = itemView.findViewById(R.id.btn_option);
            betCoin = itemView.findViewById(R.id.edit_bet_coin);
            betButton = itemView.findViewById(R.id.btn_bet);
            voteButton = itemView.findViewById(R.id.btn_vote);
            uploadProgress = itemView.findViewById(R.id.pb_upload);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            miningState = itemView.findViewById(R.id.tv_mining_status);
            place = itemView.findViewById(R.id.tv_place);
            miningHelp = itemView.findViewById(R.id.btn_mining_help);
        }

        /** The row's index now; rows shifted by an insert or removal keep their binding. */
        private int listIndex() {
            // Example: with a notice set, the row at adapter position 4 is list index 3. While a
            // row is being removed, the library returns NO_POSITION (-1), so the index is negative
            // and getItem gives null for it.
            return getBindingAdapterPosition() - getHeaderCount();
        }

        private void bindCommon(MessageDetail feed) {
            nickname.setText(feed.getNickname());
            date.setText(feed.getRegDate());
            // A missing or empty URL clears the image, so a reused row doesn't keep the previous
            // feed's picture.
            if (feed.getProfileUrl() != null && !feed.getProfileUrl().isEmpty()) {
                Glide.with(itemView.getContext()).load(feed.getProfileUrl()).into(profile);
            } else {
                profile.setImageDrawable(null);
            }
        }

        void bindFeed(final MessageDetail feed, final int index) {
            bindCommon(feed);
            content.setText(feed.getContent());
            upCount.setText(String.valueOf(feed.getUp()));
            commentCount.setText(String.valueOf(feed.getReplyTotal()));
            // A mining post shows its state, its place and the mining help.
            int mining = feed.isExpanded() ? View.VISIBLE : View.GONE;
            miningState.setVisibility(mining);
            place.setVisibility(mining);
            miningHelp.setVisibility(mining);
            FeedUtils.bindApprovalStatus(itemView.getContext(), miningState, feed);
            place.setText(feed.getSender2());
            // Example: highlightType 2 activates only rows whose FeedType ordinal is 2; the
            // default -1 activates none.
            itemView.setActivated(highlightType >= 0 && feed.getFeedType() != null && feed.getFeedType().ordinal() == highlightType);

            // A feed still uploading shows its progress and takes no actions yet.
            boolean uploading = feed.getFeedType() == FeedType.UPLOAD;
            uploadProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);

            // Tag views from an earlier bind of this holder are removed first, or they would pile
            // up across reused rows.
            tagLayout.removeAllViews();
            List<String> tags = feed.getTags();
            if (tags != null) {
                for (final String tag : tags) {
                    TextView tagView = new TextView(itemView.getContext());
                    tagView.setText("#" + tag);
                    tagView.setPadding(0, 0, 16, 0);
                    tagView.setOnClickListener(v -> {
                        if (keywordListener != null) {
                            keywordListener.onKeyword(tag);
                        }
                    });
                    tagLayout.addView(tagView);
                }
            }

            // This returns before any action listener is set but after the tags, so an uploading
            // row still has working tag links.
            if (uploading) {
                itemView.setOnClickListener(null);
                return;
            }
            itemView.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VIEW_FEED_DETAIL));
            profile.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VIEW_FEED_REFEED));
            nickname.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VIEW_FEED_REFEED));
            upButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.UP));
            downButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.DOWN));
            commentButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.COMMENT));
            upCount.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VIEW_FEED_LIKE));
            commentCount.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VIEW_FEED_REPLY));
            miningState.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.MINING_STATUS));
            place.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.MINING_GPS));
            miningHelp.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.MINING_HELP));
            // Example: after setFeedPosition(3), the button is hidden in every feed row bound from
            // then on.
            refeedButton.setVisibility(useRefeed != -1 || feedPosition != -1 ? View.GONE : View.VISIBLE);
            refeedButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.REFEED));
            optionButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.OPTION));
            // The amount typed into the row is the bet; the fragment checks its range. A reused row
            // shows its own feed's amount, none once the bet is placed.
            betCoin.setText(feed.getBetCoin() == 0 ? "" : String.valueOf(feed.getBetCoin()));
            betButton.setOnClickListener(v -> {
                // An empty field is stored as 0; the value is written into the feed before
                // dispatch, so the fragment reads the bet from the feed.
                String coin = betCoin.getText().toString().trim();
                feed.setBetCoin(coin.isEmpty() ? 0 : Integer.parseInt(coin));
                dispatch(listIndex(), feed, FeedVoteType.BET);
            });
            // Feeds are voted for, and bet on, in the best contest's list.
            voteButton.setVisibility(listType == FeedListFragment.ListType.POP ? View.VISIBLE : View.GONE);
            betCoin.setVisibility(voteButton.getVisibility());
            betButton.setVisibility(voteButton.getVisibility());
            voteButton.setOnClickListener(v -> dispatch(listIndex(), feed, FeedVoteType.VOTE));
        }

        void bindFootprint(final MessageDetail footprint, final int index) {
            bindCommon(footprint);
            content.setText(footprint.getDescription3());
            // Lists that handle deletes (the footprint list) show the delete button to the footprint's
            // writer and to the profile's owner, the only ones the backend lets delete it.
            String me = new UserManager().getUserIdx(itemView.getContext());
            deleteButton.setVisibility(footprintDeleteListener != null && (String.valueOf(footprint.getUserIdx()).equals(me)
                    || String.valueOf(userIdx).equals(me)) ? View.VISIBLE : View.GONE);
            deleteButton.setOnClickListener(v -> {
                if (footprintDeleteListener != null) {
                    // The row is passed as a list index, not an adapter position, and isBlockUser
                    // is false for this button.
                    footprintDeleteListener.onDelete(listIndex(), footprint, false);
                }
            });
            nickname.setOnClickListener(v -> {
                if (footprintProfileListener != null) {
                    footprintProfileListener.onProfileEdit(footprint);
                }
            });
            itemView.setOnClickListener(v -> dispatch(listIndex(), footprint, FeedVoteType.VIEW_FEED_DETAIL));
        }
    }
}
