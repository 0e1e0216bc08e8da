/*
 * Shows the signed-in user's blocked users in a selectable list and lets them unblock any chosen
 * subset. onCreate finds the views, wires the clicks, builds the toolbar and the adapter, then
 * starts loadBlockedUsers. The server's reply is turned into ContactForm rows and handed to the
 * adapter, and updateEmptyState switches between the list and the empty view. The select-all row
 * and the adapter's selection callback keep the radio icon in step with the rows, and the release
 * button sends the selected ids for removal. On success those rows are dropped locally rather than
 * fetched again.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatArchive;
import norraren.app.futurepia.messenger.api.request.ChatLabel;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.ContactForm;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.RadioButtonImageView;

/**
 * The activity is both the click listener for the select-all row and the release button and the
 * adapter's selection listener, so each of these callbacks lands in this class.
 */
public class ManageBlockedFriendsActivity extends AppCompatActivity implements View.OnClickListener, BlockedUsersAdapter.OnSelectionChangedListener {
    private Toolbar toolbar = null;
    private LoadingDialog progressDialog = null;

    private View rootLayout = null;
    private View emptyView = null;
    private View selectAllLayout = null;
    private RadioButtonImageView selectAllRadio = null;
    private TextView blockedCountText = null;
    private View releaseButton = null;

    private RecyclerView recyclerView = null;
    private BlockedUsersAdapter adapter = null;

    /**
     * Reads the radio's current state, flips it, redraws the icon from the new state and then asks
     * the adapter to select or clear every row to match. The adapter check makes this a no-op
     * before initRecyclerView has run or after onDestroy.
     */
    private void toggleAllSelect() {
        if (adapter == null) {
            return;
        }

        boolean sA = selectAllRadio.getChecked();
        LogUtils.logInfo("ManageBlockedFriendsActivity", "## allSelect sA : " + sA);
        selectAllRadio.setChecked(!sA);
        updateSelectAllIcon(selectAllRadio.getChecked());
        adapter.selectAll(!sA);
    }

    /**
     * Shows the loading dialog, then sends an auth-keyed label request. The dialog is dismissed
     * only in the response handler, and the same UserManager is passed in so the handler can read
     * the request's result from it.
     */
    private void loadBlockedUsers() {
        progressDialog.show();

        UserManager userManager = new UserManager();
        ChatLabel chatLabel = new ChatLabel();
        chatLabel.setAuthInfo(userManager.getKey(this));
        userManager.getBlockUserList(chatLabel, createLoadHandler(userManager));
    }

    /**
     * Turns the user list into ContactForm rows: the nickname goes into phone, the registration
     * time in seconds into email and the user idx into address. The time is then rendered into the
     * name field as the row's display date.
     */
    private ResponseListener createLoadHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The field is null once onDestroy has run, so a late reply must not touch it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    // Rows are built only when the response reports success; any other outcome is
                    // only logged and leaves the list as it was.
                    boolean isOk = cmdParam.handleResponse(ManageBlockedFriendsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isOk) {
                        List<UserInfo> users = (List<UserInfo>) AppUtils.castList(
                            cmdParam.getResult().getValue("user_list"), UserInfo.class);

                        List<ContactForm> contacts = null;
                        if (users != null) {
                            contacts = new ArrayList<>();
                            for (UserInfo user : users) {
                                ContactForm contact = new ContactForm();
                                contact.setPhone(user.getNickname());
                                contact.setEmail(user.getRegTimestamp());
                                contact.setAddress(user.getUserIdx());
                                contacts.add(contact);
                            }
                            // The parsed user list is emptied once every entry has been copied
                            // into a contact row.
                            users.clear();
                        }

                        // The email field is reused to carry the seconds value, so it is parsed
                        // back here; a non-numeric value throws, the catch block logs it, and the
                        // adapter is never updated for that reply.
                        if ((contacts != null) && (contacts.size() > 0)) {
                            for (ContactForm contact : contacts) {
                                // value is in seconds
                                long millis = (Long.parseLong(contact.getEmail())) * 1000L;
                                Date date = new Date(millis);

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);

                                // Builds year.month.day with no zero padding. Calendar months
                                // start at zero, hence the +1, so month index 0 shows as "1".
                                String createdDate = calendar.get(Calendar.YEAR) + "."
                                    + String.valueOf(calendar.get(Calendar.MONTH) + 1)
                                    + "."
                                    + calendar.get(Calendar.DAY_OF_MONTH);

                                contact.setName(createdDate);
                            }
                        }

                        // The adapter is null after onDestroy, so a reply that arrives late skips
                        // the update.
                        if (adapter != null) {
                            adapter.updateItems(contacts, BlockedUsersAdapter.UpdateType.UPDATE);
                        }

                        updateEmptyState();
                    } else {
                        LogUtils.logInfo("ManageBlockedFriendsActivity", "## getBlockedUserHandler status not OK");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ManageBlockedFriendsActivity", e, "getBlockedUserHandler");
                }
            }
        };
    }

    /**
     * Must run first in onCreate because setClickListeners, updateEmptyState and loadBlockedUsers
     * all use the fields set here, including the loading dialog.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.linear_root);
        emptyView = findViewById(R.id.linear_not_have_search_result);
        selectAllLayout = findViewById(R.id.linear_blocked_users_main);
        selectAllRadio = (RadioButtonImageView) findViewById(R.id.radioBtn_blocked_users_main);
        blockedCountText = (TextView) findViewById(R.id.tv_blocked_users_num);
        releaseButton = findViewById(R.id.blocked_users_release);
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Sends nothing unless at least one row is selected. The request carries the auth key and the
     * ids the adapter reports as selected, and it is answered by createRemoveHandler.
     */
    private void removeBlockedUsers() {
        if (adapter == null) {
            LogUtils.logInfo("ManageBlockedFriendsActivity", "## removeBlockUser adapter no");
            return;
        }

        if (adapter.countSelected() <= 0) {
            LogUtils.logInfo("ManageBlockedFriendsActivity", "## removeBlockUser no select");
            return;
        }

        progressDialog.show();
        UserManager userManager = new UserManager();
        ChatArchive chatArchive = new ChatArchive();
        chatArchive.setAuthInfo(userManager.getKey(this));
        if (adapter != null)
            chatArchive.setTargetIds(adapter.getSelectedIds());
        userManager.removeBlockUser(chatArchive, createRemoveHandler(userManager));
    }

    /**
     * Reuses the UserManager that sent the request so that it can read that request's result.
     */
    private ResponseListener createRemoveHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    boolean isOk = cmdParam.handleResponse(ManageBlockedFriendsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isOk) {
                        // On success the selected rows are removed from the adapter, so the list
                        // matches the server without a reload; updateEmptyState then refreshes the
                        // count or shows the empty view when nothing is left.
                        if (adapter != null) {
                            adapter.removeSelected();
                        }
                        updateEmptyState();
                    } else {
                        LogUtils.logInfo("ManageBlockedFriendsActivity", "## removeBlockUserHandler status not OK");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ManageBlockedFriendsActivity", e, "removeBlockUserHandler");
                }
            }
        };
    }

    /**
     * The count text is written only when there is at least one row; with zero rows the whole list
     * area is hidden and only the empty view shows.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.getItemCount() <= 0) {
            rootLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            blockedCountText.setText(String.valueOf(adapter.getItemCount()));
            rootLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        selectAllLayout.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
    }

    /**
     * The adapter starts with an empty list so it can be attached before the server replies. Item
     * animations are turned off, and each row is separated by a divider drawn from a drawable
     * resource.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_blocked_users);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);

        adapter = new BlockedUsersAdapter();
        adapter.updateItems(new ArrayList<ContactForm>(), BlockedUsersAdapter.UpdateType.UPDATE);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration =
            new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.a_b_underline_bg_e1e1e1);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Replaces the default action bar with a custom layout stretched to full width and height. The
     * title and back button are looked up inside the toolbar, and the back button simply closes
     * this screen.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);
        title.setText(R.string.setting_menu_block_setting_blocked_users);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the drawable changes here; the radio's checked state is set separately by the caller.
     */
    private void updateSelectAllIcon(boolean allSelect) {
        if (allSelect) {
            selectAllRadio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_list_radio_s));
        } else {
            selectAllRadio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_list_radio_d));
        }
    }

    /**
     * The adapter's flag is copied straight to the radio's checked state and icon, so the next
     * toggleAllSelect flips from whatever the adapter last reported.
     */
    @Override
    public void onSelectionChanged(boolean anyDisabled) {
        selectAllRadio.setChecked(anyDisabled);
        updateSelectAllIcon(anyDisabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_blocked_users_main:
                toggleAllSelect();
                break;

            case R.id.blocked_users_release:
                removeBlockedUsers();
                break;
        }
    }

    /**
     * Order matters: views and listeners first, then the toolbar and the adapter, and only then
     * the request, so the adapter and the dialog exist before any response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_blocked_user);

        initViews();
        setClickListeners();
        initToolbar();
        initRecyclerView();

        loadBlockedUsers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the dialog so it is not left attached to a destroyed window, then clears every
     * view and adapter reference; the null checks in the response handlers depend on this.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ManageBlockedFriendsActivity", "onDestory()");
        toolbar = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        rootLayout = null;
        emptyView = null;
        selectAllLayout = null;
        selectAllRadio = null;
        recyclerView = null;
        blockedCountText = null;
        releaseButton = null;

        adapter = null;
        super.onDestroy();
    }
}
