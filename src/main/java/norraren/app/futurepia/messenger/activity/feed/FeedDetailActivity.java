/*
 * Shows one feed in detail: the author's profile, category, counts, approval status, address,
 * sales time, phone, extra notes, tags, images and remaining time, plus a list of nearby feeds.
 * The feed arrives whole in the launching intent or is fetched by index. Either way it is drawn by
 * bindFeedViews, and then loadNearFeeds fills the nearby list. Like, delete, share and report each
 * send a request through a fresh FeedManager or FeedListManager and get back a ResponseListener
 * built for that manager, which reads the manager's last or current request to parse the reply.
 * The flags collected along the way, such as deleted or modified, go back to the caller through
 * the result that every call to finish() sets.
 */
package norraren.app.futurepia.messenger.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.activity.feed.map.PlaceMapActivity;
import norraren.app.futurepia.messenger.feed.NearMiningAdapter;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberList;
import norraren.app.futurepia.messenger.feed.info.ChatRoomNotice;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.feed.info.CountedItem;
import norraren.app.futurepia.messenger.network.feed.param.DeleteFeedParam;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.RankInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.FeedUtils;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;
import norraren.app.futurepia.messenger.view.FeedImageViewPager;

/**
 * Also listens for taps on the nearby-feed list; tapping one opens another instance of this same
 * screen.
 */
public class FeedDetailActivity extends AppCompatActivity implements View.OnClickListener, NearMiningAdapter.OnFeedItemClickListener {

    private Toolbar toolbar = null;

    /**
     * The feed being shown. It is replaced whenever a load, a vote or a returning child screen
     * delivers a newer copy, and most handlers return early while it is null.
     */
    private MessageDetail feedInfo = null;
    /**
     * Index read from the "feed_index" extra. It is used only when no feed_info extra was
     * supplied, to fetch the feed from the server.
     */
    private int feedIndex = -1;
    /**
     * Read from the "adapter_feed_index" extra and returned unchanged in the result, including to
     * nested detail screens.
     */
    private int adapterIndex;

    /**
     * Created by bindFeedViews or loadFeedFromIdx. deleteFeed and sendFeedUp only show it if it
     * already exists, so they rely on bindFeedViews having run first.
     */
    private LoadingDialog loadingDialog = null;
    private ConfirmDialog confirmDialog = null;
    private BottomSheetDialog reportSheet = null;
    private NearMiningAdapter nearFeedAdapter = null;

    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime. onClick uses it to ignore a
     * second tap arriving within 400 ms.
     */
    private long lastClickTime = 0;

    /**
     * These four flags travel back to the caller in putResultIntent. feedDeleted is set by a
     * successful delete and by a server error that reports the feed as deleted, and feedModified
     * is copied from child screen results.
     */
    private boolean feedDeleted = false;
    private boolean scrapInserted = false;
    private boolean feedModified = false;
    private boolean scrapDeleted = false;

    /**
     * Every view registered here is routed through onClick, which applies the tap debounce before
     * switching on the view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.iv_profile).setOnClickListener(this);
        findViewById(R.id.btn_address).setOnClickListener(this);
        findViewById(R.id.btn_like).setOnClickListener(this);
        findViewById(R.id.linear_like).setOnClickListener(this);
        findViewById(R.id.linear_comment).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_option).setOnClickListener(this);
    }

    /**
     * Shows the nearby-feed section only when at least two feeds come back. If the first one is
     * the current feed it is removed from the caller's list, so 3 items with the current feed
     * first become 2 rows. The adapter is created once and reused, so later responses only swap
     * its items.
     */
    private void showNearFeeds(List<MessageDetail> feedItems) {

        // Fewer than two items hides the section, so a reply holding only the current feed shows
        // nothing.
        if (feedInfo == null || feedItems == null || feedItems.size() < 2) {
            findViewById(R.id.layout_near_feed).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.layout_near_feed).setVisibility(View.VISIBLE);
        }

        RecyclerView rvNearFeed = findViewById(R.id.rv_near_mining_feed);

        // 첫 항목이 현재 피드와 같으면 제외
        if (feedItems.get(0).getFeedIdx() == feedInfo.getFeedIdx()) {
            feedItems.remove(0);
        }

        // Adapter 생성
        if (nearFeedAdapter == null) {
            // The adapter receives the current feed's user index when it is built, and later calls
            // keep that first value.
            nearFeedAdapter = new NearMiningAdapter(FeedDetailActivity.this, feedInfo.getUserIdx());
            nearFeedAdapter.setOnItemClickListener(this);
            rvNearFeed.setLayoutManager(new LinearLayoutManager(FeedDetailActivity.this));
            rvNearFeed.setAdapter(nearFeedAdapter);
        }

        // 데이터 전달
        nearFeedAdapter.setItems(feedItems);

        // Scrolling is left to the enclosing layout, so the list does not scroll on its own.
        ViewCompat.setNestedScrollingEnabled(rvNearFeed, false);
    }

    /**
     * Turns a failed server reply into a dialog. A "code" of 1 wipes the stored key and restarts
     * at the intro screen. A "feed_delete" of "Y" marks the feed deleted and closes this screen on
     * confirm. Anything else only shows the message. Missing fields fall back to a null message,
     * code -1 and not deleted.
     */
    private void showErrorResponse(JSONObject json) throws JSONException {

        String msg = json.has("msg") && !json.isNull("msg") ? json.getString("msg") : null;

        int code = json.has("code") && !json.isNull("code") ? json.getInt("code") : -1;
        boolean isFeedDelete = json.has("feed_delete") && !json.isNull("feed_delete") ? json.getString("feed_delete").equals("Y") : false;

        InfoDialog infoDialog = null;
        // code 가 1 이면 키를 비우고 인트로 화면으로 이동한다.
        if (code == 1) {
            infoDialog = new InfoDialog(FeedDetailActivity.this, msg, 1, new InfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Setting the key to an empty string signs the user out before the intro
                    // screen is reopened.
                    new UserManager().setKey(FeedDetailActivity.this, "");
                    Intent intent = new Intent(FeedDetailActivity.this, IntroActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, this one
                    // included, so back cannot return to the feed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } else if (isFeedDelete) {
            // Set before the dialog is shown, so the deleted flag reaches the caller even if the
            // user leaves some other way.
            feedDeleted = true;
            infoDialog = new InfoDialog(FeedDetailActivity.this, msg, 0, new InfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else {
            infoDialog = new InfoDialog(FeedDetailActivity.this, msg, 0, null);
        }

        if (msg != null && !msg.isEmpty()) {
            LogUtils.logDebug("FeedDetailActivity", msg);
        }

        infoDialog.show();

    }

    /**
     * Replaces the action bar content with a custom layout that fills the toolbar. The title is
     * filled in here only when the feed was passed in. When the feed is fetched by index, the load
     * handler sets the title later.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customNav = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customNav.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(params);

        TextView titleTv = (TextView) toolbar.findViewById(R.id.title);

        View backBtn = toolbar.findViewById(R.id.back);

        // 제목이 있으면 툴바에 표시
        if (feedInfo != null && feedInfo.getSender2() != null) {
            titleTv.setText(feedInfo.getSender2());
        }

        // The custom layout has its own back view, which goes through the overridden finish() so
        // the result intent is still set.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks the user before deleting. Only the right button acts, and it calls deleteFeed; the left
     * button just closes the dialog.
     */
    private void showDeleteConfirm() {
        String message = getString(R.string.homepage_feed_delete_confirm);
        new ConfirmDialog(FeedDetailActivity.this, message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {

            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                deleteFeed();
            }
        }).show();

    }

    private void showInfoDialog(String message) {
        InfoDialog infoDialog = new InfoDialog(FeedDetailActivity.this, message, 1, null);
        infoDialog.show();
    }

    /**
     * Shows a text prompt for the report detail; the entered text and the chosen category id go to
     * reportFeed.
     */
    private void showReportDialog(final int reasonId) {
        InputDialog inputDialog = new InputDialog(this, R.string.homepage_feed_report_reason, R.string.homepage_feed_report_reason, null, new InputDialog.InputListener() {
            @Override
            public void onInput(String input) {
                reportFeed(input, reasonId);
            }
        });
        inputDialog.show();
    }

    /**
     * Builds the options sheet. Share is always present. If the current user owns the feed, modify
     * appears while the approval status is process, and delete appears unless the status is
     * approve. Anyone else gets report instead.
     */
    private void showOptionMenu() {

        if (feedInfo == null) {
            return;
        }

        UserManager userManager = new UserManager();
        String myUserIdx = userManager.getUserIdx(this);
        String feedUserIdx = "";
        // The owner id to compare against comes from getUserIdx when getUpvotes is 0, and
        // otherwise from getDownvotes.
        if(feedInfo.getUpvotes() == 0) {
            feedUserIdx = String.valueOf(feedInfo.getUserIdx());
        } else {
            feedUserIdx = String.valueOf(feedInfo.getDownvotes());
        }
        final String finalFeedUserIdx = feedUserIdx;
        List<ClickableItem> menuItem = new ArrayList<>();
        menuItem.add(new ClickableItem(R.drawable.ico_list_outsideshare, R.string.homepage_feed_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFeed();
            }
        } ));

        // 자신의 피드인 경우
        if (myUserIdx.equals(finalFeedUserIdx)) {

            // approve 상태인 피드는 수정, 삭제 불가능 (a daily feed has no mining status: delete only)
            if (!FeedTypes.ApprovalStatus.approve.name().equals(feedInfo.getNote2())) {

                // process 상태인 경우에만 수정 가능
                if (FeedTypes.ApprovalStatus.process.name().equals(feedInfo.getNote2())) {
                    menuItem.add(new ClickableItem(R.drawable.ico_list_modification, R.string.homepage_feed_reply_modify, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 110 brings the edited feed back through
                            // onActivityResult, which rebinds the views. REORDER_TO_FRONT reuses
                            // an editor already in the task if there is one.
                            Intent intent = new Intent(FeedDetailActivity.this, WriteFeedActivity.class);
                            intent.putExtra("feed_type", FeedTypes.RewardType.MINING);
                            intent.putExtra("feed_mode", FeedTypes.EditMode.MODIFY);
                            intent.putExtra("feed_info", feedInfo);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, 110);
                        }
                    }));
                }

                // 삭제 공통
                menuItem.add(new ClickableItem(R.drawable.ico_list_delete, R.string.homepage_feed_reply_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirm();
                    }
                }));
            }
        } else {
            menuItem.add(new ClickableItem(R.drawable.ico_list_report, R.string.homepage_feed_reply_report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReportCategories();
                }
            } ));
        }

        // Share is always added, so the list is never empty when this check runs.
        if (menuItem.size() > 0) {
            new MenuBottomSheetDialog(this, menuItem).show();
        }
    }

    /**
     * Builds the share text starting with a line naming the sender. The nickname is used when it
     * is set, otherwise the account id. The link is appended once the server returns it.
     */
    private void shareFeed() {

        final UserManager userManager = new UserManager();
        final String nickname = userManager.getUserNickname(this);
        final String userId = userManager.getUserId(this);
        String sender;
        if (nickname != null && !nickname.isEmpty()) {
            sender = getString(R.string.home_main_feed_option_share_text, nickname);
        } else {
            sender = getString(R.string.home_main_feed_option_share_text, userId);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(sender).append("\n");

        requestFeedLink(sb);
    }

    /**
     * The like button's path. The action argument is not read here. A comment count of exactly 1
     * is taken as already joined and only shows an info dialog. Otherwise the user confirms and
     * sendFeedUp sends the vote.
     */
    private void confirmFeedUp(MessageDetail messageDetail, FeedAction action) {

        if (messageDetail == null) {
            return;
        }

        String message = getString(R.string.homepage_feed_up_confirm);

        if (messageDetail.getCommentCount() == 1) {
            showInfoDialog(getString(R.string.homepage_feed_already_join));
            return;
        }

        new ConfirmDialog(FeedDetailActivity.this, message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {

            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                sendFeedUp(messageDetail);
            }
        }).show();

    }

    /**
     * Packs the result for the caller. FEED_IDX and feed_info are added only while a feed is held,
     * and the index plus the four change flags are always included.
     */
    private void putResultIntent() {
        Intent intent = new Intent();
        if (feedInfo != null) {
            intent.putExtra("FEED_IDX", feedInfo.getFeedIdx());
        }
        intent.putExtra("adapter_feed_index", adapterIndex);
        intent.putExtra("feed_is_delete_feed_check", feedDeleted);
        intent.putExtra("feed_is_delete_scrap_check", scrapDeleted);
        intent.putExtra("feed_is_insert_scrap_check", scrapInserted);
        intent.putExtra("feed_is_modify_feed_check", feedModified);
        if (feedInfo != null) {
            intent.putExtra("feed_info", feedInfo);
        }
        setResult(RESULT_OK, intent);
    }

    /**
     * Unlike most handlers here, this one checks the "status" field itself and then has the stored
     * request take in the JSON and apply success. Any other status goes to showErrorResponse.
     */
    private ResponseListener createDeleteFeedHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();

                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        request.setJson(response);
                        request.applySuccess();

                        // Raised before the dialog, so the result sent by finish() tells the
                        // caller the feed is gone.
                        feedDeleted = true;
                        new InfoDialog(FeedDetailActivity.this, R.string.homepage_feed_delete_success, 0, new InfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }).show();
                    } else {
                        showErrorResponse(response);
                    }

                } catch (Exception ex) {
                    // Parse and network faults are only logged, and the loading dialog has already
                    // been dismissed above.
                    LogUtils.logConnectError(getApplicationContext(), "FeedDetailActivity", ex, "deleteFeedHandler");
                }
            }
        };
    }

    /**
     * Sends a report for the current feed. The request object's setters carry, in order, the user
     * key, the feed index as text, the user's written detail and the category id.
     */
    private void reportFeed(String detail, int reasonId) {

        if (feedInfo == null) {
            return;
        }
        UserManager userManager = new UserManager();
        ChatRoomNotice param = new ChatRoomNotice();
        param.setText(userManager.getKey(this));
        param.setTime(String.valueOf(feedInfo.getFeedIdx()));
        param.setSender(detail);
        param.setPriority(reasonId);

        final FeedManager manager = new FeedManager();
        manager.reportFeed(param, createReportHandler(manager));
    }

    /**
     * Fetches the report categories; createReportCategoryHandler builds and opens the sheet when
     * the reply arrives.
     */
    private void loadReportCategories() {
        ChatRoomDescription param = new ChatRoomDescription();
        UserManager userManager = new UserManager();
        param.setDescription(userManager.getKey(this));

        final FeedManager manager = new FeedManager();
        manager.getFeedReportCategory(param, createReportCategoryHandler(manager));
    }

    /**
     * Handles the vote reply. The "updown" result gives the new vote state, the comment count that
     * drives the selected look of the like button, and the attachments, and updateLikeViews
     * redraws the counts. A total above 10 picks the over-count message: 11 shows it, 10 shows
     * success.
     */
    private ResponseListener createFeedUpHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();
                    if (request.handleResponse(FeedDetailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = request.getResult();

                        ChatRoomMemberList chatRoomMemberList = (ChatRoomMemberList) params.get("updown");
                        feedInfo.setVoteState(chatRoomMemberList.getPage());
                        feedInfo.setCommentCount(chatRoomMemberList.getLevel());
                        feedInfo.setAttachments(chatRoomMemberList.getMembers());
                        updateLikeViews();

                        String message = null;
                        if (chatRoomMemberList.getTotal() > 10) {
                            message = getString(R.string.homepage_feed_up_over_count);
                        } else {
                            message = getString(R.string.homepage_feed_up_success);
                        }
                        showInfoDialog(message);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "FeedDetailActivity", e, "feedUpHandler");
                }
            }
        };
    }

    /**
     * A missing extra leaves adapterIndex 0 and feedIndex at its default of -1. With neither a
     * feed nor a non-negative index the screen closes, and onCreate checks the same case again.
     */
    private void readIntentExtras() {

        if (getIntent().getExtras() != null) {
            adapterIndex = getIntent().getIntExtra("adapter_feed_index", -1);
            feedIndex = getIntent().getIntExtra("feed_index", -1);
            feedInfo = getIntent().getParcelableExtra("feed_info");
        }

        // 예외처리
        if (feedInfo == null && feedIndex < 0) {
            Toast.makeText(this, R.string.feed_detail_no_get_idx, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fetches a single feed by its index. Only a positive index sends a request. The page fields
     * ask for one item, and a loading dialog stays up until the reply arrives.
     */
    private void loadFeedFromIdx() {

        if (feedIndex <= 0) return;

        ChatRoomPageInfo param = new ChatRoomPageInfo();
        param.setPage(feedIndex);
        param.setTotal(1);
        param.setSize(1);
        param.setToken(new UserManager().getKey(this));

        // 로딩바 호출
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(FeedDetailActivity.this);
        }
        loadingDialog.show();

        final FeedManager manager = new FeedManager();
        manager.getFeedByIdx(param, createLoadFeedHandler(manager));
    }

    /**
     * The fetched feed becomes the screen's feed, then the title, views and nearby list are filled
     * in. A missing feed or any exception shows the "no index" toast and closes the screen.
     */
    private ResponseListener createLoadFeedHandler(final FeedManager manager) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                // The reply can come back after the screen has started closing; in that case
                // nothing is touched.
                if (isFinishing()) {
                    return;
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();

                    if (request.handleResponse(FeedDetailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap params = request.getResult();

                        feedInfo = (MessageDetail)params.get("feed");
                        if (feedInfo == null) {
                            Toast.makeText(FeedDetailActivity.this, R.string.feed_detail_no_get_idx, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // The toolbar title was left empty in setupToolbar because there was no
                        // feed yet, so it is set here.
                        TextView titleTv = (TextView) toolbar.findViewById(R.id.title);
                        if (feedInfo.getSender2() != null) {
                            titleTv.setText(feedInfo.getSender2());
                        }
                        bindFeedViews();

                        // 정상 데이터가 들어왔다면 비슷한 광질피드도 호출
                        loadNearFeeds();
                    }
                } catch (Exception ex) {
                    Toast.makeText(FeedDetailActivity.this, R.string.feed_detail_no_get_idx, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    /**
     * Asks the server for a shareable link to the current feed. The builder passed in already
     * holds the sender line.
     */
    private void requestFeedLink(final StringBuilder sb) {

        if (feedInfo == null) {
            return;
        }

        CountedItem param = new CountedItem();
        param.setName(new UserManager().getKey(this));
        param.setCount(feedInfo.getFeedIdx());

        final FeedManager manager = new FeedManager();
        manager.getFeedLink(param, createFeedLinkHandler(manager, sb));
    }

    /**
     * On success the link is appended after the sender line and the text goes to the system share
     * chooser as plain text, with no chooser title.
     */
    private ResponseListener createFeedLinkHandler(final FeedManager manager, final StringBuilder sb) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();

                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        request.setJson(response);
                        request.applySuccess();

                        ParamMap params = request.getResult();

                        String link = (String) params.get("feed_link");
                        sb.append(link);

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        sharingIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sharingIntent, null));

                        LogUtils.logInfo("FeedDetailActivity", "### getFeedLinkHandler");
                    } else {
                        showErrorResponse(response);
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError(FeedDetailActivity.this, "FeedDetailActivity", ex, "getFeedLinkHandler");
                }
            }
        };
    }

    /**
     * A non-empty category list rebuilds the report sheet in showReportList and shows it. An empty
     * or missing list opens nothing.
     */
    private ResponseListener createReportCategoryHandler(final FeedManager manager) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();

                    if (request.handleResponse(FeedDetailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = request.getResult();
                        List<ReportCategory> reportCategories = (List<ReportCategory>) AppUtils.castList(params.get("report_category"), ReportCategory.class);

                        if (reportCategories != null && reportCategories.size() > 0) {
                            showReportList(reportCategories);
                            reportSheet.show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "FeedDetailActivity", e, "getFeedReportCategoryHandler");
                }
            }
        };
    }

    /**
     * After a successful report the category sheet is closed and a confirmation dialog is shown.
     */
    private ResponseListener createReportHandler(final FeedManager manager) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();

                    if (request.handleResponse(FeedDetailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        reportSheet.dismiss();
                        InfoDialog infoDialog = new InfoDialog(FeedDetailActivity.this, R.string.homepage_feed_report_success, 0, null);
                        infoDialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "FeedDetailActivity", e, "getFeedReportHandler");
                }
            }
        };
    }

    /**
     * Requests feeds near this one, using the same coordinate strings bindFeedViews reads. The
     * feed must have a known approval status other than process.
     */
    private void loadNearFeeds() {
        // process 상태인 피드는 비슷한 광질피드를 불러오지 않는다
        if (feedInfo == null || feedInfo.getNote2() == null || feedInfo.getNote2().equals(FeedTypes.ApprovalStatus.process.name())) {
            return;
        }

        UserManager userManager = new UserManager();

        RankInfo rankInfo = new RankInfo();
        // The request object's setters carry the user key, fixed paging values, the two
        // coordinates and flag strings of "N".
        rankInfo.setGameCode(userManager.getKey(this));
        rankInfo.setTurn(1);
        rankInfo.setRank(11);
        rankInfo.setPlayCount(0);
        // getSourceUrl and getHint2 should hold numeric text. If either fails to parse, including
        // null, the nearby feeds are not requested. These are the same strings
        // bindFeedViews parses as latitude and longitude.
        try {
            rankInfo.setTotalSnac(Double.valueOf(feedInfo.getSourceUrl()));
            rankInfo.setTotalScore(Double.valueOf(feedInfo.getHint2()));
        } catch (RuntimeException e) {
            return;
        }
        // The value is sent as text, so the request carries the string "1000".
        rankInfo.setDomain(String.valueOf(1000));
        rankInfo.setEndDate("N");
        rankInfo.setStartDate("N");
        rankInfo.setMessage("N");

        FeedListManager nearFeedListManager =  new FeedListManager();
        nearFeedListManager.getMineFeed(rankInfo, createNearFeedHandler(nearFeedListManager));
    }

    /**
     * This handler reads the manager's current request, not its last one, then passes the
     * "feed_list" result to showNearFeeds. Failures are only logged and leave the section as it
     * was.
     */
    private ResponseListener createNearFeedHandler(final FeedListManager manager) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam request = manager.getCurrentRequest();
                    if (request.handleResponse(FeedDetailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = request.getResult();
                        ArrayList<MessageDetail> feedItems = AppUtils.castList(params.get("feed_list"), MessageDetail.class);
                        showNearFeeds(feedItems);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(FeedDetailActivity.this, "FeedDetailActivity", e, "getMineFeedHandler");
                }
            }
        };
    }

    /**
     * Sends the delete request with the user key, the feed index and the stored password value.
     * The reply goes to createDeleteFeedHandler.
     */
    private void deleteFeed() {

        if (feedInfo == null) {
            return;
        }
        DeleteFeedParam param = new DeleteFeedParam();
        param.setAuthToken(new UserManager().getKey(this));
        param.setFeedIdx(feedInfo.getFeedIdx());
        param.setPwCrypto(new UserManager().getPwCrypto(this));

        // The isShowing check keeps a dialog that is already visible from being shown a second
        // time.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        final FeedManager manager = new FeedManager();
        manager.deleteFeed(param, createDeleteFeedHandler(manager));
    }

    /**
     * Opens the likes or comments tab screen with request code 113. Sticky feeds do not open it.
     * The feed index comes from the argument and the chat room index from the field; every caller
     * here passes the field.
     */
    private void openFeedTab(MessageDetail feedInfo, FeedTypes.ActivityType tabType) {
        if (feedInfo == null || feedInfo.isSticky()) return;
        Intent intent = new Intent(this, FeedMenuTabActivity.class);
        intent.putExtra("FEED_IDX", feedInfo.getFeedIdx());
        intent.putExtra("chat_room_idx", this.feedInfo.getChatRoomIdx());
        intent.putExtra("feed_type", FeedTypes.RewardType.MINING);
        intent.putExtra("feed_tab_type", tabType);
        intent.putExtra("feed_info", feedInfo);
        startActivityForResult(intent, 113);
    }

    /**
     * Opens the tapped nearby feed in a new detail screen with request code 110. When that screen
     * finishes, its feed_info replaces this screen's feed in onActivityResult.
     */
    @Override
    public void onItemClick(MessageDetail item) {
        if (item == null) return;

        Intent intent = new Intent(FeedDetailActivity.this, FeedDetailActivity.class);
        intent.putExtra("feed_info", item);
        intent.putExtra("adapter_feed_index", adapterIndex);
        startActivityForResult(intent, 110);
    }

    /**
     * Opens the map screen for the feed. Only a NumberFormatException thrown while starting it is
     * caught, and it is shown as a debug toast.
     */
    private void openPlaceMap(MessageDetail messageDetail) {

        if (messageDetail == null) {
            return;
        }

        try {
            Intent intent = new Intent(FeedDetailActivity.this, PlaceMapActivity.class);
            intent.putExtra("feed_info", messageDetail);
            startActivity(intent);
        } catch (NumberFormatException e) {
            AppUtils.showDebugToast(this, e.toString());
        }
    }

    /**
     * Sends an "up" vote. The request object's setters carry the user key, the feed index, the
     * chat room index as text and the stored password value. The reply goes to
     * createFeedUpHandler.
     */
    private void sendFeedUp(MessageDetail messageDetail) {

        if (messageDetail == null) {
            return;
        }

        ChatRoomDetailFull message = new ChatRoomDetailFull();
        message.setOwner("up");
        message.setStatus(new UserManager().getKey(this));
        message.setLevel(messageDetail.getFeedIdx());
        message.setTitle(String.valueOf(messageDetail.getChatRoomIdx()));
        message.setSubtitle(new UserManager().getPwCrypto(this));

        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        final FeedManager manager = new FeedManager();
        manager.updateFeedUpDown(message, createFeedUpHandler(manager));
    }

    /**
     * Fills every detail view from feedInfo, which must not be null here. Sections with no data
     * are hidden rather than left blank. It also creates the loading dialog that the later delete
     * and vote requests reuse.
     */
    private void bindFeedViews() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(FeedDetailActivity.this);
        }

        // 프로필 사진 노출
        AppUtils.loadProfileImage(this, (ImageView) findViewById(R.id.iv_profile), feedInfo.getTitle2(), feedInfo.getProfileImageUrl());

        // 닉네임
        if (feedInfo.getNickname() != null) {
            ((TextView)findViewById(R.id.tv_nickname)).setText(feedInfo.getNickname());
        }

        // 카테고리
        CategoryProvider categoryProvider = new CategoryProvider(this);
        ((TextView)findViewById(R.id.tv_category)).setText(categoryProvider.getSmallCategoryName(feedInfo.getLevel2()));

        // 광질정보
        ((TextView)findViewById(R.id.tv_mined_count)).setText(String.valueOf(feedInfo.getMinedCount()));

        // 광질상태
        TextView throughStatus = (TextView)findViewById(R.id.tv_mining_state);
        FeedUtils.bindApprovalStatus(this, throughStatus, feedInfo);

        // 쿠폰 발행수
        ((TextView)findViewById(R.id.tv_coupon_publish)).setText(feedInfo.getSender() == 0 ? getString(R.string.common_infinite) : String.valueOf(feedInfo.getSender() - feedInfo.getTotal()));

        // 장소 주소
        String address = feedInfo.getThumbnail2();
        TextView addressTv = (TextView)findViewById(R.id.tv_address);
        FrameLayout btnAddress = (FrameLayout)findViewById(R.id.btn_address);

        // When there is no address text, the address button shows only for a feed with a position.
        if (address != null && !address.isEmpty()) {
            addressTv.setText(address);
            btnAddress.setVisibility(View.VISIBLE);
        } else {
            // The index is passed to the address lookup along with the coordinates.
            int feedIdx = feedInfo.getFeedIdx();
            double latitude = 0;
            double longitude = 0;

            try {
                latitude = Double.parseDouble(feedInfo.getSourceUrl());
                longitude = Double.parseDouble(feedInfo.getHint2());
            } catch (Exception e) {
                // 좌표를 읽지 못하면 주소 조회를 하지 않는다
            }

            // A coordinate of 0, either parsed or left at its default because parsing failed,
            // counts as no position. A feed whose latitude parses but whose longitude does not is
            // not looked up.
            if (latitude != 0 && longitude != 0) {
                btnAddress.setVisibility(View.VISIBLE);
                // 주소가 없으면 좌표로 주소를 조회한다
                LocationHelper2 helper = new LocationHelper2(this);
                helper.resolveAddress(feedIdx, latitude, longitude, new LocationHelper2.AddressResultCallback() {
                    @Override
                    public void onAddress(String addr) {
                        // The callback may run after this method returns; an empty or null result
                        // shows the "no address" text.
                        if (addressTv != null) {
                            if (addr == null || addr.isEmpty()) {
                                addressTv.setText(getString(R.string.feed_detail_no_address));
                            } else {
                                addressTv.setText(addr);
                            }
                        }
                    }
                });
            }
        }

        // 판매 시간
        String startTime = feedInfo.getFooter();
        String endTime = feedInfo.getHint();

        // Both ends must be present; otherwise the whole sales-time row is hidden rather than
        // showing half a range.
        if (startTime == null || startTime.isEmpty() || endTime == null || endTime.isEmpty()) {
            findViewById(R.id.linear_sales_time).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_sales_time)).setText(startTime + " ~ " + endTime);
            findViewById(R.id.linear_sales_time).setVisibility(View.VISIBLE);
        }

        // 전화 번호
        if (feedInfo.getNote() == null || feedInfo.getNote().isEmpty()) {
            findViewById(R.id.linear_place_tel).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_place_tel)).setText(feedInfo.getNote());
            findViewById(R.id.linear_place_tel).setVisibility(View.VISIBLE);
        }

        // 기타
        if (feedInfo.getQuote() == null || feedInfo.getQuote().isEmpty()) {
            findViewById(R.id.linear_etc).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_etc)).setText(feedInfo.getQuote());
            findViewById(R.id.linear_etc).setVisibility(View.VISIBLE);
        }

        updateLikeViews();

        String content = feedInfo.getContent();
        TextView contentTv = (TextView)findViewById(R.id.tv_content);

        // Content that is only whitespace counts as empty, and shown content is trimmed at both
        // ends.
        if (content != null && !content.trim().isEmpty()) {
            contentTv.setText(content.trim());
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        // 광질피드 - 태그
        CustomFlowLayout layoutHashTag = (CustomFlowLayout)findViewById(R.id.layout_hash_tag);
        if (feedInfo.getTags() != null && feedInfo.getTags().size() > 0) {
            // Old tags are removed first, because this method runs again when an edited feed
            // returns.
            layoutHashTag.clearChildren();
            layoutHashTag.addHashtags(feedInfo.getTags());
            layoutHashTag.setVisibility(View.VISIBLE);
        } else {
            layoutHashTag.setVisibility(View.GONE);
        }

        FeedImageViewPager vpImage = findViewById(R.id.vp_image);
        if (feedInfo.getImages() != null && feedInfo.getImages().size() > 0) {
            // The count is computed but not used below.
            int mediaCount = feedInfo.getImages().size();

            // 광질뷰어 화면 크기 조정
            FeedUtils.setFeedImageSize(this, vpImage);
            vpImage.setFeeds(feedInfo.getImages(), feedInfo.getFeedIdx());

            vpImage.setVisibility(View.VISIBLE);
        } else {
            vpImage.setVisibility(View.GONE);
        }

        // FeedUtils formats the remaining time using the timer view it is given.
        long remaingTime = feedInfo.getRemainingTime();
        TextView timerView = findViewById(R.id.tv_timer);
        timerView.setText(FeedUtils.formatTimeText(this, remaingTime, timerView));
    }

    /**
     * Builds a new report sheet holding one row per category, each followed by a one-dp divider,
     * and a cancel row at the end. It does not show the sheet; the caller shows it.
     */
    private void showReportList(List<ReportCategory> reportCategories) {

        reportSheet = new BottomSheetDialog(FeedDetailActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_report_list, null);
        LinearLayout reportListLayout = (LinearLayout)sheetView.findViewById(R.id.report_list_layout);

        View separator = new View(FeedDetailActivity.this);
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1)));
        separator.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));
        // 신고 카테고리 텍스트 add
        for(int i = 0; i < reportCategories.size(); i++) {
            TextView reportCategoryTv = new TextView(this);
            reportCategoryTv.setText(reportCategories.get(i).getLabel());
            // The category id is stored as the row's tag, so the shared click code can read it
            // back without keeping the list.
            reportCategoryTv.setTag(reportCategories.get(i).getId());
            reportCategoryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
            reportCategoryTv.setPadding(AppUtils.dpToPx(this, 13.7f), 0, 0, 0);
            reportCategoryTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 47)));
            reportCategoryTv.setGravity(Gravity.CENTER_VERTICAL);
            reportCategoryTv.setTextAppearance(this, R.style.font_02);

            reportListLayout.addView(reportCategoryTv);

            separator = new View(FeedDetailActivity.this);
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1)));
            separator.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

            reportListLayout.addView(separator);

            reportCategoryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReportDialog((Integer) view.getTag());
                }
            });
        }

        TextView cancelTv = new TextView(this);
        cancelTv.setText(getResources().getText(R.string.common_cancel));
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
        cancelTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 47)));
        cancelTv.setPadding(AppUtils.dpToPx(this, 13.7f), 0, 0, 0);
        cancelTv.setGravity(Gravity.CENTER);
        cancelTv.setTextAppearance(this, R.style.font_03);
        cancelTv.setBackgroundColor(getResources().getColor(R.color.Color_04));

        reportListLayout.addView(cancelTv);

        // Tapping outside does not close the sheet, so it closes through the cancel row or after a
        // successful report.
        reportSheet.setCanceledOnTouchOutside(false);
        reportSheet.setContentView(sheetView);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSheet.dismiss();
            }
        });
    }

    /**
     * Redraws the like and comment area. The author cannot like their own feed, the button is
     * drawn as selected while the comment count is above 0, and the like and reply totals are
     * rendered through FeedUtils.
     */
    private void updateLikeViews() {

        FrameLayout btnLike = (FrameLayout)findViewById(R.id.btn_like);
        if (String.valueOf(feedInfo.getUserIdx()).equals(new UserManager().getUserIdx(this))) {
            btnLike.setEnabled(false);
        } else {
            btnLike.setEnabled(true);
        }
        if (feedInfo.getCommentCount() > 0) {
            btnLike.setSelected(true);
        } else {
            btnLike.setSelected(false);
        }

        LinearLayout linearLike = (LinearLayout) findViewById(R.id.linear_like);
        TextView likeTv = (TextView)findViewById(R.id.tv_like);
        FeedUtils.setCountLayout(this, feedInfo.getUp(), linearLike, likeTv);

        LinearLayout linearComment = (LinearLayout)findViewById(R.id.linear_comment);
        TextView commentTv = (TextView)findViewById(R.id.tv_comment);
        FeedUtils.setCountView(this, feedInfo.getReplyTotal(), linearComment, commentTv);
    }

    /**
     * Overridden so that every call to finish, from back, delete, error or load failure, first
     * sets the result the caller reads.
     */
    @Override
    public void finish() {
        putResultIntent();
        super.finish();
    }

    /**
     * Request code 110 covers the editor and nested detail screens and always rebinds from the
     * returned feed. Code 113 covers the tab screen and rebinds only when it reports a change.
     * Language and refresh settings are reapplied first for any code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.applyLanguageSetting(this);
        AppUtils.refreshIfNeeded(this, requestCode);

        // 광질피드 수정
        if (requestCode == 110) {

            if (data != null) {
                feedModified = data.getBooleanExtra("feed_is_modify_feed_check", false);
                feedInfo = (MessageDetail) data.getParcelableExtra("feed_info");
                bindFeedViews();
                if (toolbar != null) {
                    TextView titleTv = (TextView) toolbar.findViewById(R.id.title);
                    if (feedInfo.getSender2() != null) {
                        titleTv.setText(feedInfo.getSender2());
                    }
                }
            }
        }
        else if (requestCode == 113) {
            if (data != null) {
                feedModified = data.getBooleanExtra("feed_is_modify_feed_check", false);
                // The field is overwritten even when nothing changed; the modified flag only
                // controls whether the views are redrawn.
                feedInfo = (MessageDetail) data.getParcelableExtra("feed_info");
                if (feedModified) {
                    if (feedInfo != null) {
                        bindFeedViews();
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {

        // Taps within 400 ms of the last accepted one are dropped. lastClickTime starts at 0, so
        // the first tap always passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 400){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.iv_profile:
                if (feedInfo == null) break;
                int userIdx = feedInfo.getUserIdx();
                new LinkNavigator().openUserProfile(this, userIdx);
                break;
            case R.id.btn_address:
                openPlaceMap(feedInfo);
                break;
            case R.id.btn_like:
                // Likes go through a confirmation first; see confirmFeedUp.
                confirmFeedUp(feedInfo, FeedAction.UP);
                break;
            case R.id.linear_like:
                openFeedTab(feedInfo, FeedTypes.ActivityType.LIKE);
                break;
            case R.id.linear_comment:
                openFeedTab(feedInfo, FeedTypes.ActivityType.COMMENT);
                break;
            case R.id.btn_option:
                showOptionMenu();

                break;
            case R.id.btn_comment:
                // The comment button and the comment count row open the same comments tab.
                openFeedTab(feedInfo, FeedTypes.ActivityType.COMMENT);
                break;
        }
    }

    /**
     * The like button passes UP to confirmFeedUp; the other values are not read anywhere in this
     * class.
     */
    public enum FeedAction {
        UP,
        DOWN,
        COMMENT,
        REPLY,
        RE_REPLY,
        REPLY_FILE,
        SCRAP,
        PROFILE,
        REPLY_MENU
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_detail);

        // Must come before setupToolbar, which reads feedInfo for the title, and before the branch
        // below that picks between binding directly and fetching by index.
        readIntentExtras();

        setupToolbar();

        bindClickListeners();

        if (feedInfo != null) {
            bindFeedViews();
            loadNearFeeds();
        } else if (feedIndex >= 0) {
            loadFeedFromIdx();
        } else {
            Toast.makeText(this, R.string.feed_detail_no_get_idx, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing these references does not close any dialog; only the nearby-feed adapter is
        // cleared.
        super.onDestroy();

        // 포인터 파괴
        toolbar = null;

        // 데이터 파괴
        feedInfo = null;

        // 다이얼로그 파괴
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog = null;
        }
        if (reportSheet != null) {
            reportSheet = null;
        }

        // 어댑터 파괴
        if (nearFeedAdapter != null) {
            nearFeedAdapter.clear();
            nearFeedAdapter = null;
        }
    }
}
