/*
 * Shows a paged, category-filtered list of events and lets the user open, share or act on one.
 * onCreate builds the toolbar, the list and the tabs, then asks for page 1 of the current
 * category. loadEvents sends the request, and its callback hands non-empty results to
 * showEventList, which replaces the list for page 1 and appends for any other page. The empty view
 * is then set from the outcome. Tab changes and the endless-scroll listener both lead back into
 * loadEvents, and both share currentCategory. Tapping an event either returns a result to the
 * caller or opens a details screen, whose result may be passed on.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.adapter.EventAdapter;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.AlarmRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class EventActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private RecyclerView recyclerView = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Created in setupRecyclerView; showEventList resets it whenever page 1 is shown, so its page
     * count starts again for each new list.
     */
    private EndlessScrollListener scrollListener = null;
    /**
     * Category used by both tab reloads and scroll paging. Tab selection sets it from the tab
     * position, so the tab order must match the ordinal order of FeedTypes.ProcessFilter.
     */
    private FeedTypes.ProcessFilter currentCategory = FeedTypes.ProcessFilter.all;
    /**
     * Set by the adapter's option callback just before the share menu opens, and read later by
     * shareEvent.
     */
    private String eventShareUrl = null;

    /**
     * Replaces the default action bar content with a custom title-and-back layout that fills the
     * whole toolbar.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no support action bar, none of the custom title or back handling below is set up.
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        // The inflated custom view is stretched to MATCH_PARENT in both directions so the title
        // layout covers the full toolbar area.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.event);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Entry point for scroll paging; it requests the next page with the category that is active
     * now.
     */
    private void loadMore(int page, FeedTypes.ProcessFilter category) {

        loadEvents(page, category);
    }

    /**
     * Page numbers start at 1. Page 1 replaces the list; other pages are appended.
     */
    private void loadEvents(final int page, final FeedTypes.ProcessFilter category) {

        if (loadingDialog != null)
            loadingDialog.show();

        AlarmRecord req = new AlarmRecord();
        // Builds the request from the stored user key and the category. The "all" category is sent
        // as an empty string, and any other category is sent by its enum name.
        req.setLabel(new UserManager().getKey(this));
        req.setMessage(category == FeedTypes.ProcessFilter.all ? "" : category.name());
        // priority - level : page
        req.setPriority(page);
        req.setInterval(10);

        final InfoManager infoManager = new InfoManager();

        infoManager.getEventList(req, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Starts true only for page 1, so a failed first page shows the empty view while a
                // failed later page keeps the loaded list.
                boolean emptyData = page == 1;
                try {
                    // The request object is read back from the same InfoManager instance that sent
                    // it, so the response is matched against it.
                    CmdParam request = infoManager.getRequest();
                    if (request.handleResponse(EventActivity.this, response,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The list arrives under the "get_event_list" key and is converted to
                        // Wallet items. AppUtils.castList may yield null or an empty list, and
                        // both cases are handled below.
                        Object info = request.getResult().getString("get_event_list");
                        ArrayList<Wallet> eventList = AppUtils.castList(info, Wallet.class);
                        if (eventList != null && eventList.size() > 0) {
                            showEventList(eventList, page, category);
                            emptyData = false;
                        } else if (page > 1) {
                            emptyData = false;
                        }
                    }
                } catch (Exception ee) {
                    LogUtils.logConnectError(getApplicationContext(),
                            "EventActivity", ee, "getShowHistoryListHandler");
                } finally {
                    // Dismissal sits in finally so the dialog closes on success, on failure and on
                    // exceptions alike.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                // Worked cases: page 1 with 5 events gives false and the list is shown; page 1
                // with 0 events gives true and the empty view is shown; page 3 with 0 events gives
                // false and the list stays.
                updateEmptyState(emptyData);
            }
        });
    }

    private void setupRecyclerView() {

        recyclerView = findViewById(R.id.rv_event);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The listener reports a page number once scrolling nears the end. onNotLoading is left as
        // a no-op.
        scrollListener = new EndlessScrollListener(layoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug("EventActivity",
                        "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);
                // Page 1 is skipped here because onCreate and tab selection already load it.
                if (page != 1) {
                    loadMore(page, currentCategory);
                }
                // Scrolls to the position equal to the current item count, which is the first slot
                // for appended items.
                layoutManager.scrollToPosition(totalItemsCount);
            }

            @Override
            public void onNotLoading(int firstVisibleItem, int visibleItemCount, RecyclerView view) {}
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Tabs are wired only after recyclerView exists, because a tab selection calls loadEvents,
        // and its callback uses the list.
        setupTabs();
    }

    private void updateEmptyState(boolean emptyData) {
        View noEventContainer = findViewById(R.id.no_event_container);
        if (emptyData) {
            noEventContainer.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space, while the empty container is GONE when
            // hidden.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            noEventContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs recyclerView from setupRecyclerView; without it, the results are dropped after a debug
     * log.
     */
    private void showEventList(ArrayList<Wallet> eventList, int page,
                               FeedTypes.ProcessFilter clickedCategory) {

        if (recyclerView == null) {
            LogUtils.logDebug("EventActivity", "In setAdapter, recycler view is null");
            return;
        }

        EventAdapter adapter;

        //신규 어댑터 생성
        if (recyclerView.getAdapter() == null) {

            // The adapter is built once, on the first non-empty result. It takes the category of
            // that load, and later page-1 loads pass their own category through setEvents.
            adapter = new EventAdapter(this, clickedCategory,
                    new EventAdapter.OnEventClickListener() {
                        @Override
                        public void onOptionClick(View view, int position, Wallet wallet) {
                            // Each event's share URL comes from its address field and is kept for
                            // shareEvent.
                            eventShareUrl = wallet.getAddress();
                            showShareMenu();
                        }

                        @Override
                        public void onEventClick(View view, int position, Wallet wallet) {
                            // 아이템 선택시 event activity에서 호출한 activity에 event 값 전송하도록 설정
                            Intent intent;
                            if (wallet != null) {
                                String eventType = wallet.getMemo();
                                // For "go_fork" or "go_lego", the event type goes back to the
                                // caller as RESULT_OK and this screen closes without opening
                                // details.
                                if (eventType != null && (eventType.equals("go_fork") || eventType.equals("go_lego"))) {

                                    intent = new Intent();
                                    intent.putExtra("event_type", eventType);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                else if (eventType != null && eventType.equals("go_supporter")) {
                                    // "go_supporter" opens details with
                                    // MainActivity.requestCodeEvent, so onActivityResult can pass
                                    // its result on to this activity's caller.
                                    intent = new Intent(EventActivity.this, EventDetailsActivity.class);
                                    intent.putExtra("event_idx", wallet.getLevel());
                                    startActivityForResult(intent, MainActivity.requestCodeEvent);
                                } else {
                                    // Every other event type opens details with request code 1001.
                                    // The event index comes from the wallet's level field.
                                    intent = new Intent(EventActivity.this, EventDetailsActivity.class);
                                    intent.putExtra("event_idx", wallet.getLevel());
                                    startActivityForResult(intent, 1001);
                                }
                            }
                        }
                    });

            recyclerView.setAdapter(adapter);

        } else {
            // Later loads reuse the existing adapter, so the click listener and the first category
            // stay in place.
            adapter = (EventAdapter) recyclerView.getAdapter();
        }

        // The list is replaced for page 1. For every other page the events are appended.
        if (page == 1) {

            // setEvents replaces the data and the category at once. This is how a tab switch shows
            // the new category's list.
            adapter.setEvents(eventList, clickedCategory);

            //스크롤 정보 reset
            if (scrollListener != null)
                scrollListener.reset();

            //recycle view top으로 스크롤
            if (recyclerView.getLayoutManager() != null)
                recyclerView.getLayoutManager().scrollToPosition(0);

        } else {

            // Later pages are appended in arrival order. If two later pages arrive out of order,
            // the list keeps that order.
            adapter.appendEvents(eventList);
        }
    }

    private void setupTabs() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.logDebug("EventActivity", "tab selected : pos = " + tab.getPosition());
                // A tab switch always restarts at page 1. That page-1 load replaces the list and
                // resets paging in showEventList.
                currentCategory = FeedTypes.ProcessFilter.fromOrdinal(tab.getPosition());
                loadEvents(1, currentCategory);
            }
        };
        // Before API 22, the single-listener setter is used. From API 22 on, the listener is added
        // with addOnTabSelectedListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            tabLayout.setOnTabSelectedListener(tabSelectionListener);
        } else {
            tabLayout.addOnTabSelectedListener(tabSelectionListener);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        setupToolbar();
        // setupRecyclerView also sets up the tabs, so this initial page-1 load runs after both the
        // list and the tabs exist.
        setupRecyclerView();

        loadEvents(1, currentCategory);
    }

    @Override
    protected void onDestroy() {
        // Only these two references are released here. The list and scroll listener are left
        // alone.
        toolbar = null;
        loadingDialog = null;

        super.onDestroy();
    }

    private void showShareMenu() {

        // The bottom sheet holds one item, which shares the event chosen last through
        // onOptionClick.
        ArrayList<ClickableItem> items = new ArrayList<>();
        ClickableItem share = new ClickableItem(R.drawable.ico_list_outsideshare,
                R.string.homepage_feed_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareEvent();
            }
        });

        items.add(share);

        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(this, items);
        dialog.show();
    }

    private void shareEvent() {

        UserManager userManager = new UserManager();
        String nickName = userManager.getUserNickname(this);
        String uid = userManager.getUserId(this);
        StringBuilder sb = new StringBuilder();
        // Uses the nickname when it is non-null and non-empty, and falls back to the user id
        // otherwise. Either value fills the same format string.
        String message = nickName != null && !nickName.isEmpty() ? getString(R.string.event_share_message, nickName) : getString(R.string.event_share_message, uid);
        sb.append(message);
        sb.append("\n");
        sb.append("\n");
        // Message layout: the greeting line, one blank line, then the URL.
        sb.append(eventShareUrl);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        shareIntent.setType("text/plain");
        String title = null;

        // Shown through a chooser so the user picks which app receives the plain-text share.
        startActivity(Intent.createChooser(shareIntent, title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnData) {

        super.onActivityResult(requestCode, resultCode, returnData);

        // For details opened with code 1001, only result code 2003 is handled, and it shows a
        // debug toast with the common error text followed by the request code.
        if (requestCode == 1001) {
            if (resultCode == 2003) {
                AppUtils.showDebugToast(getApplicationContext(), getString(R.string.common_unknown_error) + requestCode);
            }
        }
        else if (requestCode == MainActivity.requestCodeEvent) {
            if (returnData == null) {
                return;
            }

            String eventType = returnData.getStringExtra("event_type");
            // A "go_supporter" result from details is passed back to this activity's caller
            // unchanged, and this screen then closes. The result code is not checked, and any
            // other event type is ignored.
            if (eventType != null && eventType.equals("go_supporter")) {
                returnData.putExtra("event_type", eventType);
                setResult(RESULT_OK, returnData);
                finish();
            }
        }
    }
}
