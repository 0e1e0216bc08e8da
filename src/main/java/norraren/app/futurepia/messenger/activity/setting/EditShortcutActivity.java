/*
 * Lets the user edit their shortcut set in two four-column grids, one for selected and one for
 * unselected shortcuts. Every change goes to the server first: tapping a selected item sends a
 * delete request, tapping an unselected one sends a register request, and a successful reply sets
 * shortcutChanged and reloads the whole set through fetchShortcuts. The fetch reply fills
 * ShortcutManager, pushes its lists into both adapters and hides the selected grid when it is
 * empty. The loading dialog covers each round trip, shown when a request starts and dismissed by
 * the fetch reply or by a failed change. On leaving through the back button or system back, the
 * activity reports whether anything changed.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.wallet.adapter.ShortcutAdapter;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.shortcut.ShortcutItem;
import norraren.app.futurepia.messenger.shortcut.ShortcutManager;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.DeleteShortcutRequest;
import norraren.app.futurepia.messenger.network.password.body.PublicKeyRecord;
import norraren.app.futurepia.messenger.network.password.body.RegisterShortcutRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class EditShortcutActivity extends AppCompatActivity implements ShortcutAdapter.ShortcutListener {

    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Holds the keys and both shortcut lists parsed from the last fetch. It is cleared and set to
     * null in onDestroy, which makes a late fetch reply stop early.
     */
    private ShortcutManager shortcutManager;

    RecyclerView selectedRecyclerView = null;
    RecyclerView unselectedRecyclerView = null;
    ShortcutAdapter selectedAdapter = null;
    ShortcutAdapter unselectedAdapter = null;

    /**
     * Becomes true after any successful register or delete and is never reset here. A session that
     * adds and then removes the same shortcut therefore still reports a change.
     */
    private boolean shortcutChanged = false;

    /**
     * Sends the delete for one shortcut key on behalf of the current user; a null item is logged
     * and ignored, and no dialog is shown.
     */
    private void deleteShortcut(final ShortcutItem shortcutItem) {

        LogUtils.logInfo("EditShortcutActivity", "## deleteShortcut");
        if (shortcutItem == null) {
            LogUtils.logInfo("EditShortcutActivity", "## deleteShortcut shortcutinfo null");
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        InfoManager infoManager = new InfoManager();
        DeleteShortcutRequest param = new DeleteShortcutRequest();
        param.setUserId(new UserManager().getKey(this));
        param.setKey(shortcutItem.getKey());
        infoManager.deleteShortcut(param, createDeleteShortcutHandler(infoManager));
    }

    /**
     * On success the dialog stays up, because fetchShortcuts finds it already showing and the
     * fetch reply dismisses it; on a rejected reply it is dismissed here.
     */
    private HttpRequest.ResponseListener createDeleteShortcutHandler(final InfoManager infoManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmdParam = infoManager.getRequest();
                    if (cmdParam.handleResponse(EditShortcutActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        shortcutChanged = true;

                        // Reloads everything instead of moving the item locally, so both grids are
                        // rebuilt from the server's reply after a change.
                        fetchShortcuts();
                    } else {
                        LogUtils.logInfo("EditShortcutActivity", "## deleteShortcutHandler status not OK");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "EditShortcutActivity", e, "deleteShortcutHandler");
                }

            }
        };
    }


    /**
     * Requests the user's shortcut data using the session key. It is called at startup and after
     * each successful register or delete.
     */
    private void fetchShortcuts() {
        LogUtils.logInfo("EditShortcutActivity", "## getShortcut");

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        InfoManager infoManager = new InfoManager();
        PublicKeyRecord param = new PublicKeyRecord();
        param.setKey(new UserManager().getKey(this));
        infoManager.getShortcut(param, createFetchShortcutsHandler(infoManager));
    }

    private HttpRequest.ResponseListener createFetchShortcutsHandler(final InfoManager infoManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                // Dismissed first so the dialog closes whatever the outcome, including a rejected
                // reply or an exception.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {

                    CmdParam cmdParam = infoManager.getRequest();
                    if (cmdParam.handleResponse(EditShortcutActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap resultParams = cmdParam.getResult();
                        // After onDestroy has cleared these fields, a late reply returns here,
                        // which also skips updateEmptyView at the end.
                        if (shortcutManager == null)
                            return;

                        if (selectedAdapter == null) {
                            return;
                        }

                        shortcutManager.initKeys(AppUtils.castList(resultParams.get("shortcut_list"), String.class));
                        shortcutManager.setSelectedShortcuts(AppUtils.castList(resultParams.get("my_shortcut_info"), String.class));
                        shortcutManager.setUnselectedShortcuts(AppUtils.castList(resultParams.get("my_shortcut_info"), String.class));

                        // Both adapters are refreshed with UPDATE from the manager's getters, so
                        // the grids show what the manager now holds.
                        selectedAdapter.submitItems(shortcutManager.getSelectedShortcuts(), ShortcutAdapter.ChangeType.UPDATE);
                        unselectedAdapter.submitItems(shortcutManager.getUnselectedShortcuts(), ShortcutAdapter.ChangeType.UPDATE);

                    } else {
                        LogUtils.logInfo("EditShortcutActivity", "## getShortcutHandler status not OK");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "EditShortcutActivity", e, "getShortcutHandler");
                }

                // Runs after every reply that reaches this point, success or not, so the selected
                // grid and the divider follow the adapter's current count.
                updateEmptyView();
            }
        };
    }

    /**
     * Works like deleteShortcut but sends a register request. The 12-item limit is checked before
     * this, in onShortcutAction, not here.
     */
    private void registerShortcut(final ShortcutItem shortcutItem) {

        LogUtils.logInfo("EditShortcutActivity", "## registerShortcut");
        if (shortcutItem == null) {
            LogUtils.logInfo("EditShortcutActivity", "## registerShortcut shortcutinfo null");
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        InfoManager infoManager = new InfoManager();
        RegisterShortcutRequest param = new RegisterShortcutRequest();
        param.setUserId(new UserManager().getKey(this));
        param.setKey(shortcutItem.getKey());
        infoManager.registerShortcut(param, createRegisterShortcutHandler(infoManager));
    }

    /**
     * Follows the same flow as the delete handler: success marks the set as changed and fetches
     * again, leaving the dialog for the fetch reply to dismiss, while a rejected reply dismisses
     * it here.
     */
    private HttpRequest.ResponseListener createRegisterShortcutHandler(final InfoManager infoManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmdParam = infoManager.getRequest();
                    if (cmdParam.handleResponse(EditShortcutActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        shortcutChanged = true;
                        fetchShortcuts();
                    } else {
                        LogUtils.logInfo("EditShortcutActivity", "## registerShortcutHandler status not OK");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "EditShortcutActivity", e, "registerShortcutHandler");
                }
            }
        };
    }

    /**
     * Stores RESULT_OK with the update_shortcut flag. It must run before finish or
     * super.onBackPressed, because the result is read when the activity finishes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("update_shortcut", shortcutChanged);
        setResult(RESULT_OK, intent);
    }

    /**
     * Hides the selected grid and the divider line together when no shortcut is selected and shows
     * both otherwise. It does nothing before the adapters exist.
     */
    private void updateEmptyView() {

        if (selectedAdapter == null) {
            return;
        }

        View rvSelected = findViewById(R.id.rv_selected_list);
        View line = findViewById(R.id.line);

        if (rvSelected != null && line != null) {
            int visibility = selectedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE;
            rvSelected.setVisibility(visibility);
            line.setVisibility(visibility);
        }
    }

    /**
     * Both grids use four columns and no item animator. setHasFixedSize(false) is set because
     * their contents change size as items move between them.
     */
    private void initRecyclerViews() {

        selectedRecyclerView = findViewById(R.id.rv_selected_list);
        unselectedRecyclerView = findViewById(R.id.rv_unselected_list);


        selectedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        selectedRecyclerView.setHasFixedSize(false);
        selectedRecyclerView.setItemAnimator(null);


        unselectedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        unselectedRecyclerView.setHasFixedSize(false);
        unselectedRecyclerView.setItemAnimator(null);

        // Each adapter gets its own mode and this activity as its listener, so taps in either grid
        // come back through the ShortcutListener methods below.
        selectedAdapter = new ShortcutAdapter(ShortcutAdapter.ShortcutMode.EDIT_SELECTED);
        selectedAdapter.setShortcutListener(this);
        selectedRecyclerView.setAdapter(selectedAdapter);


        unselectedAdapter = new ShortcutAdapter(ShortcutAdapter.ShortcutMode.EDIT_UNSELECTED);
        unselectedAdapter.setShortcutListener(this);
        unselectedRecyclerView.setAdapter(unselectedAdapter);

        // Called once here so the selected grid's visibility matches the new adapter before any
        // data arrives.
        updateEmptyView();
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View v = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);

        // The title and back views are looked up through the toolbar, which now holds the custom
        // layout set above.
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.edit_shortcut_title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                EditShortcutActivity.this.finish();
            }
        });

    }

    @Override
    public void onShortcutAction(ShortcutManager.SelectionState type, ShortcutItem item) {

        if (type == null || item == null) {
            LogUtils.logInfo("EditShortcutActivity", "## onClickItem invalid args");
            return;
        }

        LogUtils.logDebug("EditShortcutActivity", "## onClickItem type : " + type.name());

        // no more than 12 shortcuts may be selected
        if (type == ShortcutManager.SelectionState.UNSELECTED) {
            // The limit applies only when adding, and it blocks when the selected grid holds
            // exactly 12 items. For example, with 12 selected, tapping an unselected shortcut
            // shows the exceed dialog and sends nothing, while tapping a selected one still
            // deletes it.
            if (selectedAdapter.getItemCount() == 12) {
                new InfoDialog(this, getString(R.string.edit_shortcut_selected_exceed), 1, new InfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }).show();
                return;
            }
        }

        // SELECTED items are removed and UNSELECTED items are added; any other state matches no
        // case and sends no request.
        switch (type) {
            case SELECTED: {
                deleteShortcut(item);
                break;
            }

            case UNSELECTED: {
                registerShortcut(item);
                break;
            }
        }

    }

    /**
     * Plain taps do nothing on this screen; only onShortcutAction starts requests.
     */
    @Override
    public void onShortcutClick(ShortcutItem item) {
    }

    /**
     * Reports the change flag before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    /**
     * The loading dialog and ShortcutManager are created before the first fetch, and
     * initRecyclerViews creates the adapters, so the fetch reply finds them non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shortcut);

        loadingDialog = new LoadingDialog(this);
        shortcutManager = new ShortcutManager();

        initToolbar();
        initRecyclerViews();

        fetchShortcuts();
    }

    /**
     * Clears the manager and both adapters, then sets them, the dialog and both grids to null.
     * Replies that come back afterwards hit the null checks in the handlers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (shortcutManager != null) {
            shortcutManager.clearAll();
            shortcutManager = null;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.hide();
            loadingDialog = null;
        }

        if (selectedAdapter != null) {
            selectedAdapter.clearItems();
            selectedAdapter = null;
        }

        if (unselectedAdapter != null) {
            unselectedAdapter.clearItems();
            unselectedAdapter = null;
        }

        selectedRecyclerView = null;
        unselectedRecyclerView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
