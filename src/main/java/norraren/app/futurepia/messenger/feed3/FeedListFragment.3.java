package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.api.feed.request.FeedScrapRequest;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.game.data.SessionInfo;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageTags;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.core.FeedHelper;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.ReFeedDialog;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.feed.handler.FeedVoteHandler;
import norraren.app.futurepia.messenger.feed.handler.ReFeedHandler;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, OnDialogResultListener, LocationHelper2.LocationListener2 {
    public enum FeedRequestType {
        UP,
        DOWN,
        SCRAP
    }

    public enum FeedType {
        UPLOAD,
        RECOMMEND_FRIEND,
        FEED,
        BEST,
        BEST_DEADLINE,
        MINING,
        FORK,
        GAME,
    }
    private FeedHelper feedHelper;
    private ReFeedDialog activeDialog;
    private LocationHelper2 locationHelper;
    private ReceiptNotificationSettings feedBundle;
    private FeedSelectListener authorityListener;

    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;

    /**
     * Sent with votes only when listType is GROUP.
     */
    private int groupIdx = 0;

    private String searchKeyword = null;
    private Conversation hashTagInfo = null;
    private int userIdx = -1;
    private ListType listType = ListType.FOLLOW;
    private boolean isLoading;

    private Activity activity = null;

    /**
     * Paging starts at 1.
     */
    private int page = 1;
    private int bestPage = 1;
    private int lastBodyFeedIdx = 0;
    private DatabaseService feedDb = null;
    private IndexListener countListener = null;

    private View bottomView = null;
    private View blockButton = null;
    private View reportButton = null;

    private int lastFeedIdx2 = -1;
    private LinearLayoutManager layoutManager = null;
    private int lastVisiblePos = -1;
    private ChatRoomDetails groupInfo;

    public enum ListType {
        FOLLOW, POPULAR, RECOMMEND, BEST, MAIN, GROUP, POP, MINING, MY, MYPIN, SEARCH, SEARCH_FEED, FOOT_PRINT, FOOT_PRINT_PRIVATE, FOOT_PRINT_USER_FEED, EXHIBIT_CATEGORY
    }

    private void searchByHashTag(FeedAdapter.LoadType loadType, int page, int offset) {
        if (hashTagInfo == null) {
            return;
        }

        String hashTag = hashTagInfo.getLabel();

        if (hashTag == null) {
            return;
        }

        String value = hashTag.trim();
        String[] values = value.split(",");

        // split() never returns null, but a label made only of commas, such as ",,", splits to an
        // empty array and ends the search here.
        if (values == null || values.length == 0) {
            return;
        }

        // Builds a JSON array string of the tags, each prefixed with '#'
        StringBuilder builder = new StringBuilder();
        // For a label of "cat, #dog" this produces ["#cat","#dog"]; a single value "cat" gives
        // ["#cat"]. Tags that already start with '#' are kept as they are.
        int lastPos = values.length - 1;
        for (int i = 0; i < values.length; ++i) {
            String tag = values[i].trim();

            if (i == 0) {
                builder.append(tag.indexOf("#") == 0?"[\""+tag+"\"":"[\"#"+tag+"\"");

                if (values.length > 1) {
                    builder.append(",");
                } else {
                    builder.append("]");
                }
            } else {
                if (i == lastPos) {
                    builder.append(tag.indexOf("#") == 0?"\""+tag+"\"]":"\"#"+tag+"\"]");
                } else {
                    builder.append(tag.indexOf("#") == 0?"\""+tag+"\",":"\"#"+tag+"\",");
                }
            }
        }

        if (builder.length() == 0) {
            return;
        }

        SearchManager manager = new SearchManager();
        PageTags pages = new PageTags();
        // Each hashtag search asks for at most 10 feeds.
        pages.setLimit(String.valueOf(10));
        pages.setHashTags(builder.toString());

        UserManager user = new UserManager();
        pages.setUserId(user.getUserId(getContext()));

        // Pages below 1 are sent as the common_num_one string resource, so page 0 or -3 requests
        // the first page.
        pages.setPage(page < 1?getString(R.string.common_num_one):String.valueOf(page));

        if (offset < 0) {
            // The zero offset comes from a string resource and is parsed with Integer.valueOf, so
            // that resource must hold a plain integer.
            pages.setOffset(Integer.valueOf(getString(R.string.common_num_zero)));
        } else {
            pages.setOffset(offset);
        }

        manager.requestFeedByHashTag(pages, createHashTagHandler(manager, loadType, hashTagInfo));
    }

    private void sendVote(int eventIdx, boolean isFromDetail, MessageDetail feed, FeedAdapter.FeedVoteType voteType) {
        // progressDialog is shown without a null check, so it must already be created before a
        // vote is sent.
        progressDialog.show();

        ChatRoomDetailFull detail = new ChatRoomDetailFull();
        FeedRequestType requestType = FeedRequestType.UP;

        // Any vote type other than UP or DOWN leaves the owner unset.
        switch (voteType) {
            case UP:
                requestType = FeedRequestType.UP;

                detail.setOwner("up");
                break;
            case DOWN:
                requestType = FeedRequestType.DOWN;

                detail.setOwner("down");
                break;
            default:
                break;
        }
        UserManager user = new UserManager();
        detail.setStatus(user.getUserId(getActivity()));

        // When upvotes is 0 the feed's own idx is used instead. For example, upvotes 0 with
        // feedIdx 57 gives 57, and upvotes 12 gives 12.
        int upVoteIdx = feed.getUpvotes() == 0?feed.getFeedIdx():feed.getUpvotes();

        detail.setLevel(upVoteIdx);
        // The group index is sent only for GROUP lists; every other list type sends "0".
        detail.setTitle(listType == ListType.GROUP? String.valueOf(groupIdx):"0");
        detail.setSubtitle(user.getPwCrypto(getActivity()));

        FeedManager manager = new FeedManager();
        ResponseListener responseListener = createUpdateCounterHandler(manager, eventIdx,feed.getFeedIdx(), isFromDetail,voteType);
        manager.updateFeedUpDown(detail, responseListener);
    }

    private void loadUserAuthority(int groupIdx) {
        NumberedNote request = new NumberedNote(groupIdx, new UserManager().getUserId(getActivity()));

        ChatRoomManager manager = new ChatRoomManager();

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();

                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap map = param.getResult();
                        // feedBundle is stored before the listener is called, so the listener and
                        // later readers see the same value. A failed cast is caught and logged
                        // below.
                        feedBundle = (ReceiptNotificationSettings) map.get("user_authority");

                        if (authorityListener != null) {
                            authorityListener.onFeedPicked(feedBundle);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getCheckUserAuthority");
                }
            }
        };

        manager.checkUserAuthority(request, responseListener);
    }

    /**
     * Starts a three-step chain: scrap total, then feed count by user, then requestMyFeedScrap
     * with both counts.
     */
    private void requestScrapTotal(int eventIdx, int feedIdx, boolean isFromDetail, int acceptFeedType, boolean paging) {
        FeedScrapRequest scrap = new FeedScrapRequest();
        UserManager user = new UserManager();

        scrap.setName(user.getUserId(getActivity()));
        scrap.setLevel(1);
        scrap.setStatus(1);
        scrap.setAuthority(0);

        FeedManager manager = new FeedManager();
        ResponseListener responseListener = createScrapTotalHandler(manager, eventIdx,feedIdx, isFromDetail,acceptFeedType, paging);
        manager.getMyFeedScrap(scrap, responseListener);
    }

    private ResponseListener createHashTagHandler(SearchManager manager, FeedAdapter.LoadType loadType, Conversation value) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();

                    boolean isSuccess = param.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap result = param.getResult();

                        ArrayList<MessageDetail> feeds = AppUtils.castList(result.get("search_feed_by_hashtag"), MessageDetail.class);
                        feedAdapter.applyFeedList(feeds, loadType, listType);
                        // Only UPDATE loads make this call, and only once the list has at least
                        // one child view.
                        if (loadType == FeedAdapter.LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.l1(0);
                            }
                        }

                        // The count is read after applyFeedList so it reflects the new list.
                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }

                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "FeedListFragment", e, "searchFeedByHashTagHandler");
                }
            }
        };

        return responseListener;
    }

    private ResponseListener createUpdateFootPrintHandler(UserManager manager, MessageDetail feed, String id) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the response is checked, so it closes on failure
                // as well.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    boolean isSuccess = manager.getHttpRequest().handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        // A new item is built from selected fields of the feed and tagged
                        // FOOTPRINT, rather than adding the original object.
                        MessageDetail detail = new MessageDetail();
                        detail.setTitle2(feed.getTitle2());
                        detail.setCreatedAt2(feed.getOffset());
                        detail.setUserIdx(feed.getUserIdx());
                        detail.setViewCount(feed.getViewCount());
                        detail.setArchived(feed.isArchived());
                        detail.setSourceName(feed.getSourceName());
                        detail.setAttachments(feed.getAttachments());
                        detail.setTags(feed.getTagList());
                        detail.setTimestamp(id);
                        detail.setImageUrl2(feed.getImageUrl2());
                        detail.setAudience(FeedAdapter.FeedBodyType.FOOTPRINT);
                        detail.setStarred(feed.isStarred());

                        feedAdapter.addFeedItem(detail);
                        sendHideKeyboardBroadcast();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "updateFootPrintHandler");
                }
            }
        };
    }

    /**
     * Section order is the display order. FOLLOW in a group chat gives RECOMMEND_FRIEND,
     * BEST_DEADLINE, MINING, FORK, GAME. BEST gives BEST, BEST_DEADLINE, MINING, FORK, GAME. Every
     * other type gives BEST_DEADLINE, MINING, FORK, GAME.
     */
    private List<FeedType> getFeedSections(boolean isGrouChat) {
        List<FeedType> sections = new ArrayList<>();

        if (listType == ListType.FOLLOW) {
            if (isGrouChat) {
                sections.add(FeedType.RECOMMEND_FRIEND);
                sections.add(FeedType.BEST_DEADLINE);
            } else {
                sections.add(FeedType.BEST_DEADLINE);
                sections.add(FeedType.RECOMMEND_FRIEND);
            }
        } else {
            if (listType == ListType.BEST) {
                sections.add(FeedType.BEST);
                sections.add(FeedType.BEST_DEADLINE);
            } else {
                sections.add(FeedType.BEST_DEADLINE);
            }
        }

        sections.add(FeedType.MINING);
        sections.add(FeedType.FORK);
        sections.add(FeedType.GAME);

        return sections;
    }

    private void requestFeedCount(int eventIdx, int feedIdx, int count, boolean isFromDetail) {
        GameInfo request = new GameInfo();
        UserManager userManager = new UserManager();

        request.setCode(userManager.getUserId(getActivity()));
        // userIdx starts at -1, so without a set user this sends "-1".
        request.setTitle(String.valueOf(userIdx));
        request.setMain(1);
        request.setPlayCount(1);
        request.setSeq(0);
        request.setDelFlag(false);

        FeedListManager manager = new FeedListManager();
        ResponseListener responseListener = createFeedTotalHandler(manager, eventIdx,feedIdx,count, isFromDetail);
        manager.getFeedByUserIdx(request, responseListener);
    }

    private void broadcastAddFeed(int pos, int userIdx, boolean isFromDetail) {
        // Receivers match on this action string and these extra keys, so renaming any of them
        // breaks the receiving side.
        Intent addIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.addrefeed");
        addIntent.putExtra("FEED_IDX", pos);
        addIntent.putExtra("foot_print_is_from_detail", isFromDetail);
        addIntent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        getActivity().sendBroadcast(addIntent);
    }

    private void refreshFeedItem(int roomIdx, int eventIdx, boolean isRefeedFragment, String id) {
        List<ChatDetail> emoticons = null;

        // Room 0 outside the refeed screen reads all emoticons, room 0 on the refeed screen reads
        // getEmoticons(), and any other room reads only its own.
        if (roomIdx == 0 && !isRefeedFragment) {
            emoticons = feedDb.getAllEmoticons();
        } else if (roomIdx == 0) {
            emoticons = feedDb.getEmoticons();
        } else {
            emoticons = feedDb.getEmoticonsByIdx(roomIdx);
        }

        int count = emoticons.size();

        for (int i = 0; i < count; ++i) {
            ChatDetail emoticon = emoticons.get(i);
            emoticon.getFavoriteCount();
        }

        // Long.valueOf throws NumberFormatException for a null or non-numeric id. Negative
        // positions mean the feed is not in this list, and nothing is requested.
        int position = feedAdapter.findPosition(Long.valueOf(id));
        if (position > -1) {
            requestFeedByIdx(eventIdx, position, true);
        }
    }

    private void requestContestFeeds(FeedAdapter.LoadType loadType) {
        SessionInfo info = new SessionInfo();
        UserManager manager = new UserManager();

        info.setToken(manager.getUserId(getActivity()));
        // The current page number travels in the userIdx field of the request.
        info.setUserIdx(page);
        info.setSeq(10);

        FeedListManager listManager = new FeedListManager();
        ResponseListener responseListener = createContestFeedHandler(listManager, loadType);
        listManager.getContestFeed(info, responseListener);
    }

    private ResponseListener createFeedTotalHandler(FeedListManager manager, int eventIdx, int feedIdx,int count, boolean isFromDetail) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getCurrentRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        // The cast unboxes the count, so a missing or non-Integer
                        // "feed_total_count" throws. The catch below then closes the progress
                        // dialog, and that is the only path in this handler that closes it.
                        int feedCount = (Integer) result.get("feed_total_count");

                        requestMyFeedScrap(eventIdx, feedIdx,count,feedCount, isFromDetail);
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        return responseListener;
    }


    /**
     * The userIdx parameter is the blocked user. this.userIdx identifies this fragment's user for
     * receivers, so the "this." qualifier must stay.
     */
    private void broadcastBlockFeed(String userId, int userIdx) {
        Intent blockIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.blockfeed");
        blockIntent.putExtra("feed_block_user_id", userId);
        blockIntent.putExtra("feed_block_user_idx", userIdx);
        blockIntent.putExtra("foot_print_feed_list_fragment_idx", this.userIdx);
        getActivity().sendBroadcast(blockIntent);
    }

    private void showVoteDialog(final MessageDetail SubFeed, int eventIdx) {
        // A reply count of 1 is shown as an already-cast vote and blocks a second one. This check
        // wins over the depth check below.
        if (SubFeed.getReplyCount() == 1) {
            confirmDialog = new InfoDialog(getActivity(), R.string.best_already_vote, 1, null);
            confirmDialog.show();
        } else if (SubFeed.getDepth() == 3) {
            confirmDialog = new InfoDialog(getActivity(), R.string.best_not_join, 1, null);
            confirmDialog.show();
        } else {
            int upVoteIdx = SubFeed.getUpvotes() == 0 ? SubFeed.getFeedIdx() : SubFeed.getUpvotes();

            FeedVoteHandler handler = new FeedVoteHandler(getActivity(), new FeedVoteHandler.VoteListener() {

                @Override
                public void onVoted(MessageDetail feed, int depth, int replyCount) {
                    String msg = null;

                    int vote = feed.getReplyCount();
                    SubFeed.setReplyCount(vote);
                    SubFeed.setDepth(depth);

                    // Only depths 1 to 3 produce a toast; any other depth skips it. Only depth 1
                    // inserts the reply count into its message.
                    switch (depth) {
                        case 1:
                            msg = String.format(getString(R.string.first_vote_complete), replyCount);

                            break;
                        case 2:
                            msg = getString(R.string.second_vote_complete);

                            break;
                        case 3:
                            msg = getString(R.string.third_vote_complete);

                            break;
                    }

                    if (msg != null) {
                        AppUtils.showToast(getActivity(), msg);
                    }

                    // The adapter item is replaced and the update broadcast sent only when the
                    // vote went to this feed's own idx. When getUpvotes() pointed at another feed,
                    // SubFeed keeps the new reply count and depth but is not redrawn.
                    if (upVoteIdx == feed.getFeedIdx()) {
                        SubFeed.setSticky(feed.isSticky());
                        SubFeed.setReplyCount(feed.getReplyCount());

                        feedAdapter.replaceFeed(SubFeed);

                        Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.bestFeedUpdate");
                        getActivity().sendBroadcast(intent);
                    }
                }
            });

            handler.vote(upVoteIdx);
        }
    }

    private ResponseListener createContestFeedHandler(FeedListManager manager, FeedAdapter.LoadType loadType) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam param = manager.getCurrentRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        ArrayList<MessageDetail> feeds = AppUtils.castList(result.get("feed_list"), MessageDetail.class);
                        AccountSetting contestInfo = (AccountSetting) result.get("turn_info");
                        // A missing turn_info, a null key or "N" makes the adapter receive an
                        // empty contest list. The count listener and updateEmptyState() are not
                        // called on this branch.
                        if (contestInfo == null || contestInfo.getKey() == null || "N".equals(contestInfo.getKey())) {
                            feeds.clear();
                            feedAdapter.applyContestFeeds(feeds, loadType);
                        }
                        else {
                            // Contest feeds are shuffled on every load, so their order differs
                            // between loads of the same page.
                            Collections.shuffle(feeds);
                            feedAdapter.applyContestFeeds(feeds, loadType);

                            if (countListener != null) {
                                countListener.onIndexSelected(feedAdapter.getItemCount());
                            }

                            updateEmptyState();
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showDebugToast(getContext(), "2131886318\ngetContestFeedHandler\n" + e.getMessage());
                }
            }
        };

        return responseListener;
    }

    private ResponseListener createScrapTotalHandler(FeedManager manager, int eventIdx, int feedIdx, boolean isFromDetail, int acceptFeedType, boolean paging) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam param = manager.getMyFeedScrapRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        // A missing or non-Integer count throws here and ends the scrap,
                        // feed-count, my-scrap chain with nothing logged. The dialog was already
                        // dismissed above.
                        int scrapCount = (Integer) result.get("scrap_total_count");

                        requestFeedCount(eventIdx,feedIdx,scrapCount, isFromDetail);
                    }
                } catch (Exception e) {}
            }
        };

        return responseListener;
    }

    /**
     * Both the adapter position and the feed idx are sent, so receivers can locate the item either
     * way.
     */
    private void broadcastDeleteScrap(int pos, int feedIdx, boolean isFromDetail) {
        Intent deleteIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.deletescrap");
        deleteIntent.putExtra("adapter_feed_index", pos);
        deleteIntent.putExtra("FEED_IDX", feedIdx);
        deleteIntent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        deleteIntent.putExtra("foot_print_is_from_detail", isFromDetail);
        getActivity().sendBroadcast(deleteIntent);
    }

    private void showDeleteDialog(final MessageDetail feedObj) {
        // Null and sticky feeds open no refeed dialog.
        if (feedObj != null && !feedObj.isSticky()) {
            ReFeedHandler handler = new ReFeedHandler(getActivity(), new ReFeedHandler.ReFeedListener() {
                @Override
                public void onReFeedDone(int idx, int oldIdx, String createdAt) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (activeDialog != null) {
                        // Clearing the reference after close() keeps a later completion from
                        // closing the same dialog again.
                        activeDialog.close();
                        activeDialog = null;
                    }

                    // Footprint lists are updated by broadcast: the new idx is added and the old
                    // one is sent as modified. Other lists reload.
                    if (listType == ListType.FOOT_PRINT) {
                        broadcastAddFeed(idx, userIdx, false);
                        sendModifyFeedBroadcast(oldIdx);
                    } else {
                        refreshList();
                    }
                }
            });

            // The dialog is shown only if it is not already showing, so repeated taps do not show
            // it twice.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            handler.showRefeedDialog(feedObj);
        }
    }
}
