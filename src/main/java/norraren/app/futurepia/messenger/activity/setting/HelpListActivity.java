/*
 * Shows a scrolling list of help (FAQ) entries loaded from the server. onCreate sets up the
 * toolbar, then builds the list, its adapter and the loading dialog, and then sends the request.
 * The request step depends on that order, because it shows the dialog that the list setup creates.
 * When the response arrives, the handler adds the parsed entries to the list the adapter was built
 * with, refreshes the adapter, closes the dialog and shows or hides the no-data view based on how
 * many rows there are.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.FaqAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.SelectionSet;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.SessionRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class HelpListActivity extends AppCompatActivity {
    private Toolbar toolbar = null;

    private LoadingDialog loadingDialog = null;
    /**
     * Created in initRecycler and passed to FaqAdapter; the response handler adds entries to this
     * same list and then notifies the adapter.
     */
    List<SelectionSet> questions;

    private FaqAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Sends the FAQ request using the stored key as the session id, and shows the loading dialog
     * until the handler closes it; loadingDialog must already exist, so this runs after
     * initRecycler.
     */
    private void loadFaqs() {

        SessionRecord sessionRecord = new SessionRecord();
        UserManager userManager = new UserManager();
        String sessionId = userManager.getKey(this);
        sessionRecord.setSessionId(sessionId);

        loadingDialog.show();
        InfoManager infoManager = new InfoManager();
        // The same InfoManager instance goes to the handler so it can read the request whose
        // response it is handling.
        infoManager.getFaq(sessionRecord, createFaqHandler(infoManager));
    }

    /**
     * Builds the callback for the FAQ request; it parses the reply, updates the list, and always
     * ends by closing the dialog and refreshing the empty view.
     */
    private HttpRequest.ResponseListener createFaqHandler(InfoManager infoManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    CmdParam request = infoManager.getRequest();
                    // Only a response that handleResponse accepts is parsed; otherwise the list
                    // stays unchanged and only the dialog and empty view are updated.
                    if (request.handleResponse(HelpListActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        // The "faq" value is cast to a list of SelectionSet and appended item by
                        // item; for example, a reply with three entries adds three rows after any
                        // rows already there rather than replacing them.
                        Object selection = request.getResult().getValue("faq");

                        List<SelectionSet> items = AppUtils.castList(selection, SelectionSet.class);
                        for(int i=0; i<items.size(); i++) {
                            SelectionSet item = items.get(i);
                            items.size();
                            questions.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "HelpListActivity", e, "getMyQuestionHandler");
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                // Runs after every outcome, so a failed or empty reply still shows the no-data
                // view when the list has zero rows.
                updateEmptyView();
            }
        };
    }

    private void initRecycler() {

        questions  = new ArrayList<>();
        adapter = new FaqAdapter(questions);

        recyclerView  = (RecyclerView) findViewById(R.id.recycler_question);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this);
    }
    /**
     * Shows the no-data view when the adapter has zero rows and hides it otherwise; if the view or
     * the adapter is missing, nothing changes.
     */
    private void updateEmptyView(){
        View view = findViewById(R.id.linear_no_data);
        if(view != null){
            if(adapter != null){
                if(adapter.getItemCount() > 0){
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * 툴바 설정
     */
    private void initToolbar() {
        // Replaces the action bar content with the shared default toolbar layout, stretched to
        // full width and height, then sets this screen's title and makes the back button finish
        // the activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams toolbarLayoutParams = view.getLayoutParams();
        toolbarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(toolbarLayoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);

        title.setText(R.string.setting_menu_service_center_help);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);

        initToolbar();
        initRecycler();
        loadFaqs();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("HelpListActivity", "onDestory()");

        // Clearing loadingDialog here makes a late reply skip the dismiss call in the handler's
        // finally block.
        toolbar = null;
        loadingDialog = null;

        super.onDestroy();
    }
}
