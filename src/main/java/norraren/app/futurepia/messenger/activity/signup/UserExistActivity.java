/*
 * Lists accounts that already exist for the user and lets them go to login or to sign-up. The
 * intent supplies either a single UserDetail or a list of LogEntry records. showUserList converts
 * whichever is present into Credential rows, where the username holds the id and the password
 * field holds a formatted date, and hands them to the adapter. onCreate must run readIntentData
 * before bindViews, which reads fromFindId, and before setupRecyclerView, which reads the data.
 * bindViews must also run before setupRecyclerView, because bindViews assigns the userList view.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.LoginActivity;
import norraren.app.futurepia.messenger.adapter.ExistingUserAdapter;
import norraren.app.futurepia.messenger.model2.Credential;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.util.AppUtils;

public class UserExistActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    private FrameLayout signUpButton = null;
    private RecyclerView userList = null;
    private ExistingUserAdapter userAdapter = null;

    /**
     * When both sources are present, userInfo wins and webUsers is ignored.
     */
    private UserDetail userInfo = null;
    private List<LogEntry> webUsers = null;
    /**
     * True only when the "find_id" extra is exactly "1"; it hides the sign-up button.
     */
    private boolean fromFindId = false;

    private void readIntentData()
    {
        Intent intent = getIntent();
        final Bundle extra = intent.getExtras();
        if(extra != null){
            userInfo = (UserDetail)extra.getSerializable("user_info");
            String from = extra.getString("find_id");
            if(from != null && from.equals("1")) {
                fromFindId = true;
            }
        }

        // Read even when extras were null; a missing list leaves webUsers null, which showUserList
        // tolerates.
        webUsers = getIntent().getParcelableArrayListExtra("web_user");
    }

    private void bindViews()
    {
        userList = (RecyclerView)findViewById(R.id.recycler_ex_user);

        findViewById(R.id.btn_login).setOnClickListener(this);
        signUpButton = (FrameLayout)findViewById(R.id.btn_sign_up);
        // Looks up the same sign-up view a second time to attach the click handler.
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        if(fromFindId){
            signUpButton.setVisibility(View.GONE);
        }
    }

    private void showUserList()
    {
        List<Credential> userList = new ArrayList<>();

        // The stored time is multiplied by 1000 before formatting, so it is treated as seconds
        // turned into milliseconds; for example, 1,600,000,000 becomes 1,600,000,000,000. The long
        // literal makes the multiplication use long arithmetic.
        if(userInfo != null) {
            Credential credential = new Credential();
            credential.setUsername(userInfo.getUserId());
            credential.setPassword(AppUtils.formatDateDash(userInfo.getJoinedAt() * 1000L));
            userList.add(credential);
        }else{
            // A null or empty list leaves the rows empty, and the adapter is still given an empty
            // list.
            if(webUsers != null && webUsers.size() > 0) {
                for (LogEntry logEntry : webUsers) {
                    Credential credential = new Credential();
                    // The log entry's message fills the username slot and its timestamp fills the
                    // date slot.
                    credential.setUsername(logEntry.getMessage());
                    credential.setPassword(AppUtils.formatDateDash(logEntry.getTimestamp() * 1000L));
                    userList.add(credential);
                }
            }
        }
        // Needs userAdapter to exist, so it is called only from setupRecyclerView after the
        // adapter is created.
        userAdapter.setUsers(userList);
    }

    private void setupRecyclerView()
    {
        userAdapter = new ExistingUserAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userList.setLayoutManager(layoutManager);

        userList.setAdapter(userAdapter);
        userList.setHasFixedSize(false);
        userList.setItemAnimator(null); // Disable Blink Animation Of List View

        showUserList();
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final View customNav = getSupportActionBar().getCustomView();
        final ViewGroup.LayoutParams p = customNav.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(p);

        final TextView title = (TextView)toolbar.findViewById(R.id.title);
        final View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.user_exist_title);
        // A TextView's marquee scrolling only runs while the view is selected.
        title.setSelected(true);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Any other view id leaves intent null, so the click does nothing.
        final int id = v.getId();
        Intent intent = null;

        switch (id)
        {
            case R.id.btn_login:
                intent = new Intent(UserExistActivity.this, LoginActivity.class);
                break;

            case R.id.btn_sign_up:
                intent = new Intent(UserExistActivity.this, SignUpActivity.class);
                break;
        }

        if(intent != null){
            // If the target activity is already in the task, the activities above it are closed
            // instead of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_exist);

        setupToolbar();
        readIntentData();
        bindViews();
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        toolbar = null;
        userAdapter = null;
        userList = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
