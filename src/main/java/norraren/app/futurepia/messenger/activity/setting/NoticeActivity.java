/*
 * Shows a paged list of notices fetched from the server. onCreate requests page 1 with an UPDATE
 * and then attaches an endless-scroll listener. Each later load increments currentPage and appends
 * with ADD. Every response, including failed ones, ends by toggling the no-data view from the
 * adapter's item count.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.NoticeAdapter;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.MessageInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.NoticeListRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Display notice list.
 */
public class NoticeActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    private NoticeAdapter noticeAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * A one-based page counter sent with each request. It is kept separately from the page number
     * the scroll listener reports.
     */
    private int currentPage = 1;
    private EndlessScrollListener scrollListener;

    /**
     * Increments before requesting, so the first scroll-triggered load after the initial page asks
     * for page 2.
     */
    private void loadNextPage() {
        currentPage++;
        loadNotices(NoticeAdapter.UpdateType.ADD);
    }

    private void loadNotices(final NoticeAdapter.UpdateType updateType) {
        NoticeListRequest param = new NoticeListRequest();

        UserManager um = new UserManager();
        final InfoManager infoManager = new InfoManager();

        param.setSessionKey(um.getKey(this));
        // The request carries the session key, the current page and a fixed page size of 10.
        param.setPage(String.valueOf(currentPage));
        param.setCount(String.valueOf(10));

        infoManager.getNotice(param, createNoticeHandler(updateType, um, infoManager));
    }

    private ResponseListener createNoticeHandler(final NoticeAdapter.UpdateType updateType, UserManager um, final InfoManager infoManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = infoManager.getRequest();
                    if (param.handleResponse(NoticeActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageInfo> noticeList = AppUtils.castList(param.getResult().get("notice_list"), MessageInfo.class);
                        // An empty list leaves the adapter untouched, so an empty later page adds
                        // nothing and an empty first page keeps the list empty.
                        if (noticeList.size() > 0) noticeAdapter.updateNotices(noticeList, updateType);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(NoticeActivity.this.getApplicationContext(), "NoticeActivity", e, "getNoticeHandler");
                }

                // Runs after success, failure or an exception, so the placeholder always matches
                // the adapter's current item count.
                updateEmptyView();
            }
        };
    }

    private void initRecyclerView() {
        ArrayList<MessageInfo> noticeArrayList = new ArrayList<MessageInfo>();
        layoutManager = new LinearLayoutManager(this);
        noticeAdapter = new NoticeAdapter();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_notice);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(noticeAdapter);
    }

    private void setupScrollListener() {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Page 1 is ignored because onCreate already loads it; any other reported page
                // triggers loadNextPage, which uses currentPage rather than this argument.
                if (page != 1) loadNextPage();
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void updateEmptyView() {
        View emptyView = findViewById(R.id.linear_no_data);
        // Shows linear_no_data only when the adapter has zero items, and hides it otherwise.
        if (emptyView != null && noticeAdapter != null) {
            if (noticeAdapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(layoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        title.setText(R.string.notice);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        setupToolbar();
        initRecyclerView();

        // The first load uses currentPage 1 with UPDATE; the scroll listener is attached only
        // after this request is sent.
        loadNotices(NoticeAdapter.UpdateType.UPDATE);
        setupScrollListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
