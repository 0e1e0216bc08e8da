/*
 * Lists the users whose posts are hidden and lets the user select some or all of them and release
 * them. onCreate binds the views, sets up the toolbar and a recycler view with an empty adapter,
 * then calls loadBlockedUsers. That request goes through FeedManager with the user's key. Its
 * handler turns each entry's seconds value into a "year.month.day" string, fills the adapter, and
 * calls refreshEmptyState to switch between the list and the no-result view. Select-all runs both
 * ways: a header tap pushes the new state into the adapter, and the adapter reports changes back
 * through onSelectionChanged. Release sends the selected ids and removes them locally on success.
 * Each request gets its own FeedManager, which is passed to the handler so the handler reads that
 * same instance's last request.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.BlockedUsersAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.ContactForm;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomImage;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPairText;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.RadioButtonImageView;

/**
 *
 * 게시물 감추기 설정 Activity 클래스
 *
 */
public class SettingArticleInvisibleActivity extends AppCompatActivity implements View.OnClickListener
														, BlockedUsersAdapter.OnSelectionChangedListener {
    /**
     * Tag used for this screen's info and error log lines.
     */
    private final static String TAG = "SettingArticleInvisibleActivity";

    private Toolbar                 	toolbar             			= null;
    /**
     * Created in bindViews, shown at the start of each request and dismissed when its response
     * arrives. The handlers test it for null because onDestroy clears it.
     */
    private LoadingDialog               progressDialog                  = null;

    /**
     * refreshEmptyState always leaves exactly one of rootLayout and noResultLayout visible.
     */
    private View                        rootLayout                      = null;
    private View                        noResultLayout                  = null;

    private View                        blockedUsersLayout              = null;
    /**
     * Its checked state is set by header taps in toggleAllSelect and by adapter callbacks in
     * onSelectionChanged. Its icon is swapped separately by updateAllSelectIcon.
     */
    private RadioButtonImageView        allSelectButton                 = null;
    private TextView                    countText                       = null;
    private View                        releaseButton                   = null;

    private RecyclerView                recyclerView                    = null;
    private BlockedUsersAdapter         adapter                         = null;


    /**
     * 레이아웃을 초기화한다.
     */
    private void bindViews() {
        rootLayout                      = findViewById(R.id.linear_root);
        noResultLayout                  = findViewById(R.id.linear_not_have_search_result);
        blockedUsersLayout              = findViewById(R.id.linear_blocked_users_main);
        allSelectButton                 = (RadioButtonImageView)findViewById(R.id.radioBtn_blocked_users_main);
        countText                       = (TextView)findViewById(R.id.tv_blocked_users_num);

        releaseButton                   = findViewById(R.id.blocked_users_release);

        // The dialog is created here, so bindViews must run before loadBlockedUsers shows it.
        progressDialog = new LoadingDialog(this);
    }

    /**
     * 클릭 이벤트를 처리하기 위한 리스너를 지정한다.
     */
    private void setClickListeners() {
        // Tapping anywhere on the header row toggles select-all, not only the radio icon.
        blockedUsersLayout.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
    }

    /**
     * 선택 상태가 바뀌면 전체 선택 버튼의 상태와 아이콘을 갱신한다.
     */
    @Override
    public void onSelectionChanged(boolean blockUserId) {
        // Uses the adapter's boolean for both the checked state and the icon, keeping the header
        // in step with per-row selection.
        allSelectButton.setChecked(blockUserId);
        updateAllSelectIcon(blockUserId);
    }

    /**
     * 리사이클러뷰를 초기화한다.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_blocked_users);

        // The item count changes as entries load and are released, so the size is not fixed.
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, updates and removals redraw at once.
        recyclerView.setItemAnimator(null);

        adapter = new BlockedUsersAdapter();

        // Starting from an empty list keeps getItemCount at zero until the load response arrives.
        adapter.updateItems(new ArrayList<ContactForm>(), BlockedUsersAdapter.UpdateType.UPDATE);
        adapter.setSelectionListener(this);

        recyclerView.setAdapter(adapter);

        // Draws a divider between rows along the layout manager's orientation, using the e1e1e1
        // underline drawable.
        DividerItemDecoration dividerItemDecorationV = new DividerItemDecoration(this, layoutManager.getOrientation());
        dividerItemDecorationV.setDrawable(ContextCompat.getDrawable(this, R.drawable.a_b_underline_bg_e1e1e1));
        recyclerView.addItemDecoration(dividerItemDecorationV);
    }

    /**
     * 툴바를 초기화한다.
     */
    private void setupToolbar() {
        // init toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Only the custom toolbar view is shown, with the default title and home icon hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar_layout_default);
        actionBar.setDisplayShowCustomEnabled(true);

        View containerView   = actionBar.getCustomView();
        // The custom view is stretched to fill the toolbar.
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerView.setLayoutParams(layoutParams);

        TextView title = (TextView)toolbar.findViewById(R.id.title);
        View back      = toolbar.findViewById(R.id.back);

        title.setText(R.string.setting_article_invisible_setting_not_show_posts);

        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves the screen.
                        finish();
                    }
                }
        );
    }

    //onClick Implementation
    @Override
    public void onClick(View v) {
        // The header row toggles select-all and the release button unblocks the selected users.
        // Other ids are ignored.
        switch (v.getId()) {
            case R.id.linear_blocked_users_main:
                toggleAllSelect();
                break;

            case R.id.blocked_users_release:
                releaseBlockedUsers();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_article_invisible);

        bindViews();
        setClickListeners();
        setupToolbar();
        setupRecyclerView();

        // Runs last because the request needs progressDialog from bindViews, and its response
        // needs the adapter and layouts set up above.
        loadBlockedUsers();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("SettingArticleInvisibleActivity", "onDestory()");

        toolbar = null;

        // A request still in flight may have left the dialog showing, so it is dismissed before
        // the reference is dropped.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        rootLayout              = null;
        noResultLayout          = null;
        blockedUsersLayout      = null;

        allSelectButton         = null;
        recyclerView            = null;
        countText               = null;
        releaseButton           = null;
        // Once this is null, the response handlers skip their adapter updates.
        adapter                 = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void toggleAllSelect() {
        if (null == adapter) return;

        // The new state is the negation of the current one and is applied to the button, its icon,
        // and the adapter.
        boolean sA = allSelectButton.getChecked();

        LogUtils.logInfo(TAG, "## allSelect sA : " + sA );

        allSelectButton.setChecked(!sA);
        updateAllSelectIcon(allSelectButton.getChecked());

        adapter.selectAll(!sA);
    }

    private void updateAllSelectIcon(boolean sA) {
        // true shows ico_list_radio_s and false shows ico_list_radio_d.
        allSelectButton.setImageDrawable(sA ? ContextCompat.getDrawable(this ,R.drawable.ico_list_radio_s)
                : ContextCompat.getDrawable(this, R.drawable.ico_list_radio_d));
    }

    /**
     * 차단한 사용자들에 대한 정보를 불러온다.
     */
    private void loadBlockedUsers() {
        progressDialog.show();

        // The request carries the stored user key through setImage.
        ChatRoomImage request = new ChatRoomImage();
        UserManager userManager = new UserManager();
        request.setImage(userManager.getKey(this));

        FeedManager feedManager = new FeedManager();

        // The same FeedManager is handed to the handler so the handler can read back the request
        // it sent.
        feedManager.getFeedBlockUser(request , createLoadHandler(feedManager));
    }

    private HttpRequest.ResponseListener createLoadHandler(FeedManager feedManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is dismissed before parsing, so it closes even if parsing fails.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = feedManager.getLastRequest();

                    // On success the list is parsed and shown. Otherwise only a log line is
                    // written and the adapter keeps its current items.
                    if (cmdParam.handleResponse(SettingArticleInvisibleActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // A null or empty list skips the date conversion but is still passed to
                        // the adapter.
                        List<ContactForm> blockedUsers = AppUtils.castList(cmdParam.getResult().get("block_user_list") , ContactForm.class);

                        if ( null != blockedUsers && blockedUsers.size() > 0) {
                            for(ContactForm blockedUser : blockedUsers) {
                                // 초 단위 시각을 "년.월.일" 문자열로 바꿔 이름 항목에 넣는다.
                                long timeMillis = Long.parseLong(blockedUser.getEmail()) * 1000;

                                Date date = new Date(timeMillis);
                                Calendar cal = Calendar.getInstance();

                                cal.setTime(date);

                                // Calendar.MONTH is zero-based, so January (0) prints as 1. No
                                // field is zero-padded, so day 5 prints as "5", not "05". The date
                                // uses the device's default time zone.
                                String blockDate = cal.get(Calendar.YEAR) + "."
                                        + String.valueOf(cal.get(Calendar.MONTH) + 1) + "."
                                        + cal.get(Calendar.DAY_OF_MONTH);

                                // The name field is overwritten with the formatted block date.
                                blockedUser.setName(blockDate);
                            }
                        }

                        // The adapter is null if the activity was destroyed before the response
                        // arrived.
                        if (null != adapter) {
                            adapter.updateItems(blockedUsers, BlockedUsersAdapter.UpdateType.UPDATE);
                        }

                        // Run after the adapter update so the count and the visible view match the
                        // new item count.
                        refreshEmptyState();
                    } else {
                        LogUtils.logInfo(TAG, "## getFeedBlockUserHandler status not OK");
                    }

                } catch (Exception e) {
                    // Any exception, including a non-numeric seconds value that makes
                    // Long.parseLong throw, is logged and skips the adapter update.
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "getFeedBlockUserHandler");
                }

            }
        };
    }

    /**
     * 선택한 차단자에 대해 차단 해제를 처리한다.
     */
    private void releaseBlockedUsers() {
        if (null == adapter) {
            LogUtils.logInfo(TAG, "## removeBlockUser adapter no");
            return;
        }

        // With nothing selected, no request is sent and no dialog is shown.
        int sC = adapter.countSelected();
        if (sC <= 0 ) {
            LogUtils.logInfo(TAG, "## removeBlockUser no select");
            return;
        }

        // The dialog is shown only after both checks above pass.
        progressDialog.show();

        ChatRoomPairText request = new ChatRoomPairText();
        UserManager userManager = new UserManager();
        FeedManager feedManager = new FeedManager();

        // first holds the user's key and second holds the selected ids from the adapter.
        request.setFirst(userManager.getKey(this));
        if (null != adapter) {
            request.setSecond(adapter.getSelectedIds());
        }

        // Passes the same FeedManager to the handler so it can read back this request.
        feedManager.removeFeedBlockUser(request, createReleaseHandler(feedManager));
    }

    private HttpRequest.ResponseListener createReleaseHandler(FeedManager feedManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = feedManager.getLastRequest();

                    if (cmdParam.handleResponse(SettingArticleInvisibleActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // On success the selected rows are removed locally instead of reloading
                        // the whole list.
                        if (null != adapter) adapter.removeSelected();

                        refreshEmptyState();
                    } else {
                        LogUtils.logInfo(TAG, "## removeFeedBlockUserHandler status not OK");
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "removeFeedBlockUserHandler");
                }
            }
        };
    }

    private void refreshEmptyState() {
        // With no adapter or no items, only the no-result layout is shown and the count text is
        // left unchanged.
        if (null == adapter || adapter.getItemCount() <= 0 ) {
            rootLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The count shows how many blocked users remain in the adapter.
        countText.setText(String.valueOf(adapter.getItemCount()));

        rootLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }
}
