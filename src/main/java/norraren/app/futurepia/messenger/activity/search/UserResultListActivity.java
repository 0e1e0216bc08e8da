/*
 * Shows the users matching a search keyword and opens the profile of whichever one is picked. The
 * keyword comes from the "search_keyword" intent extra. It titles the custom toolbar and is handed
 * to a PeopleListFragment, which reports picks back through onItemString. Picking the signed-in
 * user opens ProfileAndFootPrintActivity at once, marked as not blocked. Any other pick first
 * requests the user's info and, if the user is visible, their relation, so the blocked flag passed
 * to the profile comes from the server. A loading dialog spans this request chain and is closed
 * when the chain ends, fails or throws.
 */
package norraren.app.futurepia.messenger.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.LogUtils;

public class UserResultListActivity extends AppCompatActivity implements  ItemStringListener
{
    /**
     * Only onItemString reads this, to compare the picked idx with the signed-in user's; the
     * request methods build their own UserManager instances.
     */
    private UserManager apiClient = null;
    private Context context = null;
    private Toolbar toolbar = null;
    /**
     * Shown by fetchUserByName and dismissed by the response handlers, so one dialog covers both
     * requests of the chain.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Null when the intent carries no extras or no "search_keyword" extra.
     */
    private String keyword = null;

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_result_list);

        this.context = this;

        apiClient = new UserManager();
        loadingDialog = new LoadingDialog(context);

        // The keyword must be read before initToolbar and initFragment, since both use it.
        readKeywordExtra();
        prepareState();
        initToolbar();
        // On recreation the fragment manager restores the list fragment itself, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null)
        {
            initFragment();
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.apiClient = null;
    }

    private void readKeywordExtra()
    {
        if (getIntent().getExtras() != null)
        {
            this.keyword = getIntent().getStringExtra("search_keyword");
        }
    }

    /**
     * Starts the chain for a picked user: it shows the loading dialog and asks for the user's info
     * by idx, with the session key as token. The response goes to createUserInfoHandler, which
     * decides whether a relation lookup follows.
     */
    private void fetchUserByName(String userName)
    {
        loadingDialog.show();

        UserInfoRequest params = new UserInfoRequest();
        // The same UserManager is passed to the handler, which reads the parsed result back from
        // it through getHttpRequest.
        UserManager apiClient = new UserManager();
        ResponseListener responseListener = createUserInfoHandler(apiClient, userName);

        params.setToken(apiClient.getKey(this));
        params.setUserIdx(userName);
        apiClient.getUserByIdx(params, responseListener);
    }

    private ResponseListener createUserInfoHandler(UserManager apiClient, String userName)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    CmdParam cmdUtil = apiClient.getHttpRequest();
                    // On success the parsed result map holds a UserInfo under "user_info"; any
                    // other outcome only closes the dialog.
                    if (cmdUtil.handleResponse(
                            UserResultListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        UserInfo userInfo = (UserInfo)cmdUtil.getResult().get("user_info");
                        // Visible users need a relation lookup to learn whether they are blocked;
                        // for the rest the profile opens straight away, marked as blocked.
                        if (userInfo.isVisible())
                        {
                            // userName must be a decimal idx: "12" becomes 12, while a null or
                            // non-numeric value throws NumberFormatException, which the catch
                            // below turns into a closed dialog and a logged error. The dialog
                            // stays up here because the relation handler closes it.
                            UserResultListActivity.this.fetchUserRelation(Integer.valueOf(userName));
                        }
                        else
                        {
                            if (loadingDialog != null)
                            {
                                loadingDialog.dismiss();
                            }

                            Intent intent = new Intent(UserResultListActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userName));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.dismiss();
                        }
                    }
                }
                catch (Exception e)
                {
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(
                            UserResultListActivity.this, "UserResultListActivity", e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Second step of the chain, reached only for visible users: requests the relation to userIndex
     * and reads the result through the same UserManager it sent with.
     */
    private void fetchUserRelation(int userIndex)
    {
        UserRelationRequest params = new UserRelationRequest();
        UserManager apiClient = new UserManager();
        ResponseListener responseListener = createRelationHandler(apiClient, userIndex);

        params.setToken(apiClient.getKey(this));
        params.setTargetIdx(userIndex);
        apiClient.getUserRelation(params, responseListener);
    }

    private ResponseListener createRelationHandler(UserManager apiClient, int userIndex)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // The dialog is closed before the response is parsed, so it goes away whatever the
                // outcome.
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }

                try
                {
                    CmdParam cmdUtil = apiClient.getHttpRequest();
                    if (cmdUtil.handleResponse(
                            UserResultListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        // The relation result is read as a ChatState, whose isBlocked value
                        // becomes the profile's blocked flag.
                        ChatState chatState = (ChatState)cmdUtil.getResult().get("relation");

                        Intent intent = new Intent(UserResultListActivity.this, ProfileAndFootPrintActivity.class);
                        // The profile is keyed by the numeric index; the own-profile path passes
                        // the listed idx string.
                        intent.putExtra("people_Info", String.valueOf(userIndex));
                        intent.putExtra("is_user_blocked", chatState.isBlocked());
                        startActivity(intent);
                    }
                    else
                    {
                        if (loadingDialog != null)
                        {
                            loadingDialog.dismiss();
                        }
                    }
                }
                catch (Exception e)
                {
                    if (loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(
                            UserResultListActivity.this, "UserResultListActivity", e, "getUserRelationHandler");
                }
            }
        };
    }

    private void prepareState()
    {

    }

    private void initFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.user_container, PeopleListFragment.newInstance(11, keyword));
        transaction.commit();
    }

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Replaces the default action bar content with a custom layout holding the title, back and
        // home buttons.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_user_result_list);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // The custom view is stretched to fill the toolbar in both directions.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView titleTxt = (TextView)toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        View btnHome = toolbar.findViewById(R.id.btn_home);

        // The title is a formatted resource with the keyword as its argument.
        titleTxt.setText(getString(R.string.searchbox_result_user_keyword, keyword));
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
                // home returns to it rather than stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemString(UserInfo userInfo, String mode)
    {
        // The null check keeps equals from being called on a missing idx; a null idx takes the
        // request path instead.
        if (userInfo.getUserIdx() != null && userInfo.getUserIdx().equals(apiClient.getUserIdx(context)))
        {
            Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
            intent.putExtra("people_Info", userInfo.getUserIdx());
            intent.putExtra("is_user_blocked", false);
            startActivity(intent);
        }
        else
        {
            // The user idx is passed as the name and later parsed as an integer index.
            openUserByName(userInfo.getUserIdx());
        }
    }

    private void openUserByName(String userName)
    {
        fetchUserByName(userName);
    }
}
