/*
 * Shows the signed-in user's alarm log as a list, with pull-to-refresh and endless scrolling. The
 * first page is requested on create, and each response is merged into the RecyclerView's
 * AlarmHistoryAdapter through showItems. Later pages are appended, and newer records from a
 * refresh or a broadcast are prepended. A per-user "now index" kept by UserManager holds the
 * highest alarm id already seen: records above it get setVariant(0), and the index then moves up
 * to the newest id received. Position 0 of a response or adapter list is treated as the newest
 * (highest) id and the last position as the oldest. Tapping a user text looks up the user, then
 * the relation, then opens ProfileAndFootPrintActivity.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.AlarmHistoryAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model.misc.KeyRecord;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.AccountRecord;
import norraren.app.futurepia.messenger.network.password.body.AlarmListRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.callback.TextCallback;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 알림 목록 Activity
 */
public class AlarmHistoryActivity extends AppCompatActivity implements TextCallback {

    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Bound to the same swipeContainer view as swipeRefresh; it is the one whose visibility is
     * swapped with emptyView.
     */
    private SwipeRefreshLayout contentView = null;
    private RecyclerView alarmList = null;
    private View emptyView = null;
    private BroadcastReceiver alarmReceiver = null;
    /**
     * Rows of the first page after foot_print duplicates are dropped; this is the list handed to
     * showItems for page 1.
     */
    private LinkedList<KeyRecord> alarmItems = null;
    /**
     * Raw records of the last first-page response; the callback swaps the reference to the
     * response list.
     */
    private List<KeyRecord> loadedItems = null;
    /**
     * Built in setupRecyclerView and reset by showItems whenever page 1 replaces the list, so its
     * page counting starts over.
     */
    private EndlessScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_history);

        // Flags the screen as open for the rest of the app; onDestroy sets it back to false.
        new UserManager().setAlarmHistoryIsNowOpenActivity(this, true);

        loadingDialog = new LoadingDialog(this);

        // The receiver ignores broadcasts until an adapter exists, so registering it before the
        // first page loads does not trigger early refreshes.
        registerAlarmReceiver();

        setupToolbar();

        // initViews must run before loadInitialPage, because the first-page callback reads
        // alarmList, alarmItems and loadedItems.
        initViews();

        setupRefresh();

        loadInitialPage();

    }

    @Override
    public void onDestroy() {
        // Unregister before the fields are nulled, so a late broadcast cannot call loadNewItems on
        // a torn-down screen.
        unregisterAlarmReceiver();

        new UserManager().setAlarmHistoryIsNowOpenActivity(this, false);

        // Stops the spinner and drops any pending delayed message from onRefresh, so
        // refreshHandler does not fire after destroy.
        if(swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            refreshHandler.removeMessages(0);
        }

        // Callbacks that arrive after this point check these fields for null and then skip their
        // UI work.
        toolbar = null;

        loadingDialog = null;

        contentView = null;
        alarmList = null;
        emptyView = null;
        scrollListener = null;

        if(alarmItems != null) {
            alarmItems.clear();
            alarmItems = null;
        }

        if(loadedItems != null) {
            loadedItems.clear();
            loadedItems = null;
        }

        super.onDestroy();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Without an action bar the custom title and back button are never installed.
        if(getSupportActionBar() == null)
            return;

        // 16: show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View v = getSupportActionBar().getCustomView();
        // Stretch the inflated custom view to fill the whole toolbar in both directions.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);

        // Looked up through the toolbar, since the custom view was inflated into it above.
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.my_account_info_alarm_history);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom back control replaces the standard up button and simply closes the
                // screen.
                finish();
            }
        });
    }

    private void initViews() {
        contentView = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        alarmList = (RecyclerView) findViewById(R.id.rv_alarm_list);
        emptyView = findViewById(R.id.notFoundHistory);

        loadingDialog = new LoadingDialog(this);

        alarmItems = new LinkedList<KeyRecord>();
        loadedItems = new LinkedList<KeyRecord>();
    }

    /**
     * Requests the first 20 records; the page number and last-alarm cursor come from string
     * resources. The dialog shown here is dismissed in the callback's finally block.
     */
    private void loadInitialPage() {
        UserManager um = new UserManager();

        final AccountRecord requestParam = new AccountRecord();
        requestParam.setSessionId(um.getKey(this));
        requestParam.setPage(getString(R.string.common_num_one));
        requestParam.setCount(String.valueOf(20));
        requestParam.setLastAlarmIdx(getString(R.string.common_num_zero));

        if(loadingDialog != null) {
            loadingDialog.show();
        }

        InfoManager im = new InfoManager();
        im.getAlarmLogList(requestParam, createLoadInitialCallback(um, im));
    }

    /**
     * Requests one further page of 20, using the primary id of the adapter's bottom (oldest) row
     * as the cursor. If the adapter has no list, no cursor is set.
     */
    private void loadPage(int page) {
        UserManager um = new UserManager();

        AccountRecord requestParam = new AccountRecord();
        requestParam.setSessionId(um.getKey(this));
        requestParam.setPage(String.valueOf(page));
        requestParam.setCount(String.valueOf(20));

        List<KeyRecord> items = null;

        if (alarmList != null && alarmList.getAdapter() != null &&
                ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems() != null) {
            items = ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems();
        }

        if (items != null) {
            // Expects a non-empty adapter list; with an empty list this index is -1.
            KeyRecord lastItem = items.get(items.size() - 1);
            requestParam.setLastAlarmIdx(String.valueOf(lastItem.getPrimaryId()));
        }

        InfoManager im = new InfoManager();
        im.getAlarmLogList(requestParam, createLoadPageCallback(um, im, page));
    }

    /**
     * Handles the first-page response: marks unseen records, advances the stored index, then
     * always rebuilds the list in finally, whether parsing succeeded or not.
     */
    private ResponseListener createLoadInitialCallback(final UserManager um,
                                                        final InfoManager im) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                // Starts as an empty list, so a failed result check still reaches finally with a
                // list and shows the empty view.
                List<KeyRecord> records = new ArrayList<KeyRecord>();

                try {
                    CmdParam cmd = im.getRequest();
                    if (cmd.checkResult(AlarmHistoryActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        records = AppUtils.toList(cmd.getResult().get("alarm_log_list"), KeyRecord.class);

                        if (records != null && records.size() > 0) {
                            // The first record is taken as the newest alarm in the response.
                            long firstAlarmIdx = records.get(0).getPrimaryId();

                            long savedAlarmIdx = 0;
                            if(um != null) {
                                savedAlarmIdx = um.getAlarmHistoryNowIdx(AlarmHistoryActivity.this);
                            }

                            // Marks each record whose id is above the stored index as unseen.
                            // Example: stored 105 and ids 110, 107, 105, 101 give variant 0 to 110
                            // and 107 only.
                            int nIndex = 0;
                            for(KeyRecord item : records) {
                                if(savedAlarmIdx < records.get(nIndex).getPrimaryId()) {
                                    item.setVariant(0);
                                }
                                nIndex++;
                            }

                            if(um != null) {
                                // In the same example the stored index becomes 110, so on the next
                                // open these records count as seen.
                                if(savedAlarmIdx < firstAlarmIdx) {
                                    um.setAlarmHistoryNowIdx(AlarmHistoryActivity.this, firstAlarmIdx);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "AlarmHistoryActivity", e,
                            "getAlarmLogListAtFirstLoadHandler");
                } finally {
                    // Installs the layout manager and scroll listener before any rows are shown;
                    // this runs on every first-page response.
                    setupRecyclerView();

                    if (alarmItems != null) {
                        alarmItems.clear();
                    }

                    if (loadedItems != null && records != null) {
                        // Clears the previous list object, then the field is repointed at this
                        // response's records.
                        loadedItems.clear();
                        loadedItems = records;

                        int count = 0;
                        // Copies at most 20 records, skipping any foot_print record whose
                        // normalized text is already present.
                        for (count = 0;
                             count < 20 && count < loadedItems.size(); count++) {
                            if (!isDuplicateFootPrint(alarmItems, loadedItems.get(count)))
                                alarmItems.add(loadedItems.get(count));

                        }
                    }

                    if (alarmItems != null) {
                        // Page 1 replaces the adapter contents; an empty alarmItems shows the
                        // empty view instead of the list.
                        showItems(alarmItems, 1);
                    }

                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        };
    }


    /**
     * Asks for records beyond a cursor through getAlarmList, a different request from the paging
     * one. With an empty adapter list the stored now index is the cursor; otherwise it is the
     * bottom row's id. With no adapter list no cursor is set.
     */
    private void loadNewItems() {
        UserManager um = new UserManager();

        AlarmListRequest request = new AlarmListRequest();
        request.setSessionId(um.getKey(this));

        List<KeyRecord> items = null;

        if (alarmList != null && alarmList.getAdapter() != null &&
                ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems() != null) {
            items = ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems();
        }

        if (items != null && items.size() == 0) {
            long saveNewItemIdx = um.getAlarmHistoryNowIdx(this);
            request.setLastAlarmIdx(String.valueOf(saveNewItemIdx));
        } else if (items != null) {
            KeyRecord lastItem = items.get(items.size() - 1);
            request.setLastAlarmIdx(String.valueOf(lastItem.getPrimaryId()));
        }

        InfoManager im = new InfoManager();
        im.getAlarmList(request, createNewItemsCallback(um, im));
    }

    /**
     * Handles the refresh response. Nothing changes unless the newest received id is above the
     * stored index; new unseen records are then prepended above the current top row.
     */
    private ResponseListener createNewItemsCallback(
            final UserManager um, final InfoManager im) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                List<KeyRecord> records = new ArrayList<KeyRecord>();
                List<KeyRecord> newRecords = new ArrayList<KeyRecord>();
                try {
                    CmdParam cmd = im.getRequest();
                    if (cmd.checkResult(AlarmHistoryActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        records = AppUtils.toList(cmd.getResult().get("alarm_log_list"), KeyRecord.class);

                        if (records != null && records.size() > 0) {
                            long firstAlarmIdx = records.get(0).getPrimaryId();

                            // This local keeps the old stored value; the marking below compares
                            // against it even after the stored index is advanced.
                            long savedAlarmIdx = um.getAlarmHistoryNowIdx(AlarmHistoryActivity.this);

                            // Advances the stored index; if nothing newer than it arrived, the
                            // whole response is ignored.
                            if(um != null && savedAlarmIdx < firstAlarmIdx) {
                                um.setAlarmHistoryNowIdx(AlarmHistoryActivity.this, firstAlarmIdx);
                            } else {
                                return;
                            }

                            if (alarmList == null || alarmList.getAdapter() == null ||
                                    ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems() == null) {
                                return;
                            }

                            // -1 lets every record pass the newer-than-top check when the adapter
                            // list is empty.
                            long lastAlarmIdx = -1;

                            List<KeyRecord> items = ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems();
                            if(items != null && items.size() > 0) {
                                // Id of the current top row, the newest one already on screen.
                                lastAlarmIdx = items.get(0).getPrimaryId();
                            }

                            // Stays -1 when every record in the response is above the stored
                            // index.
                            int nIndex = -1;

                            if(records != null) {
                                int position = 0;
                                // Marks leading records as unseen until the first one at or below
                                // the stored index. Example: stored 105 and ids 110, 107, 105 mark
                                // two records and set nIndex to 2.
                                for(KeyRecord item : records) {
                                    // stop at the first alarm that was already seen
                                    if(savedAlarmIdx >= records.get(position).getPrimaryId()) {
                                        nIndex = position;
                                        break;
                                    }
                                    item.setVariant(0);
                                    position++;
                                }
                            }

                            if(records != null) {
                                if (nIndex != -1) {
                                    // Only the leading unseen records are considered, and only
                                    // those above the current top row, so rows already shown are
                                    // not added twice.
                                    for (int i = 0; i < nIndex; i++) {
                                        KeyRecord item = records.get(i);

                                        if (item.getPrimaryId() > lastAlarmIdx) {
                                            if(!isDuplicateFootPrint(newRecords, item)) {
                                                newRecords.add(item);
                                            }
                                        }
                                    }

                                    if (alarmList != null && alarmList.getAdapter() != null) {
                                        if (newRecords.size() > 0) {
                                            ((AlarmHistoryAdapter) alarmList.getAdapter()).prependItems(newRecords);
                                        }
                                    }
                                } else {
                                    // No seen record was reached, so every record in the response
                                    // is a candidate.
                                    for (int i = 0; i < records.size(); i++) {
                                        KeyRecord item = records.get(i);

                                        if (item.getPrimaryId() > lastAlarmIdx) {
                                            if(!isDuplicateFootPrint(newRecords, item)) {
                                                newRecords.add(item);
                                            }
                                        }
                                    }
                                    if (newRecords.size() > 0) {
                                        if (alarmList != null && alarmList.getAdapter() != null) {
                                            ((AlarmHistoryAdapter) alarmList.getAdapter()).prependItems(newRecords);
                                        }
                                    }
                                }

                                // The list now has rows, so the list is shown instead of the empty
                                // view.
                                if (emptyView != null)
                                    emptyView.setVisibility(View.GONE);

                                if (contentView != null)
                                    contentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "AlarmHistoryActivity", e,
                            "getAlarmLogListForAddHandler");
                }
            }
        };
    }

    /**
     * Handles a later page: marks unseen records as the first page does, then appends only records
     * older than the current bottom row.
     */
    private ResponseListener createLoadPageCallback(
            final UserManager um, final InfoManager im, final int page) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    CmdParam cmd = im.getRequest();
                    if (cmd.checkResult(AlarmHistoryActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<KeyRecord> records = AppUtils.toList(cmd.getResult().get("alarm_log_list"), KeyRecord.class);

                        if (records != null && records.size() > 0) {
                            long firstAlarmIdx = records.get(0).getPrimaryId();

                            long saveItemIdx = um.getAlarmHistoryNowIdx(AlarmHistoryActivity.this);

                            int nIndex = 0;
                            for(KeyRecord item : records) {
                                if(saveItemIdx < records.get(nIndex).getPrimaryId()) {
                                    item.setVariant(0);
                                }
                                nIndex++;
                            }

                            if(saveItemIdx < firstAlarmIdx) {
                                if(um != null) {
                                    um.setAlarmHistoryNowIdx(AlarmHistoryActivity.this, firstAlarmIdx);
                                }
                            }
                        }

                        // Ensures an adapter exists so the id comparison below has a list to read.
                        if (alarmList != null && alarmList.getAdapter() == null) {
                            AlarmHistoryAdapter adapter = new AlarmHistoryAdapter(AlarmHistoryActivity.this);
                            alarmList.setAdapter(adapter);
                        }

                        if (records != null && records.size() > 0) {
                            if (emptyView != null)
                                emptyView.setVisibility(View.GONE);

                            if (contentView != null)
                                contentView.setVisibility(View.VISIBLE);

                            List<KeyRecord> newRecords = new LinkedList<KeyRecord>();

                            if (alarmList != null && alarmList.getAdapter() != null &&
                                    ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems() != null) {

                                List<KeyRecord> items = ((AlarmHistoryAdapter) alarmList.getAdapter()).getItems();
                                // Bottom row's id; only records with a lower id are appended,
                                // which drops any overlap with rows already shown.
                                long lastItemIdx = 0;
                                if (items != null)
                                    lastItemIdx = items.get(items.size() - 1).getPrimaryId();

                                if (records != null) {
                                    for (int i = 0; i < records.size(); i++) {
                                        if (lastItemIdx > records.get(i).getPrimaryId() && !isDuplicateFootPrint(newRecords, records.get(i))) {
                                            newRecords.add(records.get(i));
                                        }
                                    }
                                }

                                if(newRecords.size() > 0) {
                                    // page is never 1 here, because onLoadMore skips page 1, so
                                    // showItems appends instead of replacing.
                                    showItems(newRecords, page);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "AlarmHistoryActivity", e,
                            "getAlarmLogListHandler");
                }
            }
        };
    }

    /**
     * Returns true only when item is a foot_print record with rank above 0 and the list already
     * holds another such foot_print whose slug matches after AppUtils.normalizeText. Any other
     * name, a null slug, or a null list or item gives false.
     */
    private boolean isDuplicateFootPrint(List<KeyRecord> items, KeyRecord item) {
        if ( items != null && item != null ) {
            if(item.getName() != null &&
                    item.getName().equals("foot_print") && item.getRank() > 0L) {

                String compareDesc = null;
                if(item.getSlug() != null) {
                    compareDesc = AppUtils.normalizeText(item.getSlug());
                }

                for(KeyRecord nItem : items) {
                    String nItemDesc = nItem.getSlug();
                    if( nItemDesc != null && compareDesc != null && AppUtils.normalizeText(nItemDesc).equals(compareDesc) &&
                            nItem.getName() != null && nItem.getName().equals("foot_print") &&
                            nItem.getRank() > 0L) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Entry point from the scroll listener; it only forwards the page number to loadPage.
     */
    private void loadMore(int page) {
        loadPage(page);
    }

    /**
     * Called by TextCallback with a user id; it starts the two-step profile lookup.
     */
    @Override
    public void onText(String id) {
        loadUserProfile(id);
    }

    /**
     * Step one of the profile lookup. An active user leads to the relation request; an inactive
     * one opens the profile at once, marked as blocked.
     */
    private ResponseListener createUserByIdxCallback(final UserManager um, final String id) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                boolean result = false;

                try {
                    CmdParam cmd = um.getHttpRequest();
                    if (cmd.checkResult(AlarmHistoryActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo info = (UserInfo) cmd.getResult().get("user_info");

                        // info is cast from the result map; if it is absent, the exception is
                        // logged and the dialog is still dismissed in finally.
                        result = info.isActive();

                        if(result) {
                            // A non-numeric id throws here, and the catch logs it, so no screen
                            // opens.
                            requestUserRelation(Integer.valueOf(id));
                        } else {
                            Intent intent = new Intent(AlarmHistoryActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(id));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "AlarmHistoryActivity", e,
                            "getUserByIdxHandler");
                } finally {
                    // Runs for both branches, so the dialog is hidden while the relation request
                    // is still pending.
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Step two: fetches the relation between the session user and the given user.
     */
    private void requestUserRelation(int id) {
        UserRelationRequest requestParam = new UserRelationRequest();
        UserManager um = new UserManager();

        requestParam.setSessionId(um.getKey(this));
        requestParam.setUserIdx(id);

        um.getUserRelation(requestParam, createUserRelationCallback(um, id));
    }

    /**
     * Opens the profile, passing whether the relation reports the user as blocked.
     */
    private ResponseListener createUserRelationCallback(final UserManager um, final int id) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = um.getHttpRequest();
                    if (cmd.checkResult(AlarmHistoryActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState relation = (ChatState) cmd.getResult().get("relation");
                        Intent intent = new Intent(AlarmHistoryActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(id));
                            intent.putExtra("is_user_blocked", relation.isBlocked());
                        startActivity(intent);
                    } else {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.logException(getApplicationContext(), "AlarmHistoryActivity", e,
                            "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Shows the loading dialog, then requests the user by id; the callbacks dismiss it.
     */
    private void loadUserProfile(final String id) {
        if(loadingDialog != null) {
            loadingDialog.show();
        }

        UserInfoRequest requestParam = new UserInfoRequest();
        UserManager um = new UserManager();

        requestParam.setSessionId(um.getKey(this));
        requestParam.setUserIdx(id);

        um.getUserByIdx(requestParam, createUserByIdxCallback(um, id));
    }

    /**
     * Stops the refresh spinner when the delayed message from onRefresh arrives. It is bound to
     * the looper of the thread that builds the activity.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Same swipeContainer view as contentView, looked up again in setupRefresh.
     */
    private SwipeRefreshLayout swipeRefresh;

    private void setupRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden after 1000 ms whether or not this request has answered.
                loadNewItems();

                Message message = Message.obtain();
                message.what = 0;
                if (refreshHandler != null) {
                    // Drops an earlier pending message, so repeated pulls keep a single timer that
                    // restarts with each pull.
                    refreshHandler.removeMessages(0);
                    refreshHandler.sendMessageDelayed(message, 1000);
                }
            }
        });
    }

    /**
     * Gives the list a fresh LinearLayoutManager and adds a new EndlessScrollListener bound to it.
     */
    private void setupRecyclerView() {
        if (alarmList == null) return;

        alarmList.setHasFixedSize(false);

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        alarmList.setLayoutManager(llm);

        scrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.debug("AlarmHistoryActivity", "onLoadMore page : " + page +
                        ", totalItemsCount : " + totalItemsCount);

                // Page 1 is loaded by loadInitialPage, so the listener only asks for later pages.
                if (page != 1)
                    loadMore(page);

                // Scrolls to a position equal to the current item count, which is the row just
                // past the last loaded one.
                llm.scrollToPosition(totalItemsCount);
            }

            @Override
            public void onNotLoading(int firstVisibleItem, int visibleItemCount, RecyclerView view) {}
        };

        if(scrollListener != null) {
            alarmList.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Reuses the attached adapter if there is one; a new adapter is only attached when none
     * exists. Page 1 replaces all rows, toggles the empty view, resets paging and scrolls to the
     * top; any other page appends.
     */
    private void showItems(List<KeyRecord> records, int page) {
        if (alarmList == null) {
            LogUtils.debug("AlarmHistoryActivity", "In setAdapter, recycler view is null");
            return;
        }

        AlarmHistoryAdapter fhAdapter = new AlarmHistoryAdapter(this);
        if (alarmList.getAdapter() == null) {
            alarmList.setAdapter(fhAdapter);
        } else {
            fhAdapter = (AlarmHistoryAdapter) alarmList.getAdapter();
        }

        if(records != null) {
            if (page == 1) {

                if (fhAdapter != null) {
                    fhAdapter.replaceItems(records);
                }

                if(records.size() == 0) {
                    if(emptyView != null)
                        emptyView.setVisibility(View.VISIBLE);

                    if(contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if(emptyView != null)
                        emptyView.setVisibility(View.GONE);

                    if(contentView != null)
                        contentView.setVisibility(View.VISIBLE);
                }

                if (scrollListener != null) {
                    // Resets the listener's page count so endless scrolling starts again from the
                    // replaced list.
                    scrollListener.reset();
                }

                if (alarmList.getLayoutManager() != null) {
                    alarmList.getLayoutManager().scrollToPosition(0);
                }
            } else {
                if (fhAdapter != null) {
                    fhAdapter.appendItems(records);
                }
            }
        }
    }



    //*****************************************************************//
    //***********************  Broad cast Receiver ********************//
    //*****************************************************************//
    private void registerAlarmReceiver() {
        // Guards against a second registration, which would run loadNewItems twice per broadcast.
        if (alarmReceiver != null) return;

        IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction("norraren.app.futurepia.messenger.tab.alarmhistorytab.add");

        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();

                // Reacts only to this one action, the only one the filter accepts.
                if (action.equals("norraren.app.futurepia.messenger.tab.alarmhistorytab.add")) {
                    // Refreshes only once the first page has attached an adapter.
                    if (alarmList != null && alarmList.getAdapter() != null) {
                        loadNewItems();
                    }
                }
            }
        };

        registerReceiver(alarmReceiver, alarmFilter);
    }
    private void unregisterAlarmReceiver() {
        // Nulling the field lets registerAlarmReceiver register again later.
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
    }
}
