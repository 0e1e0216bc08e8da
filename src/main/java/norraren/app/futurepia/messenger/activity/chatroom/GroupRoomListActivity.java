/*
 * Shows the group rooms of one user, named by the "user_idx_for_search" and "user_nickname" intent
 * extras, by hosting a GroupRoomListFragment and a toolbar with a back button. The first onResume
 * reads the launching intent, while onNewIntent loads the fields directly. The paused flag keeps
 * later resumes from reading the intent again. Every onResume builds a new fragment for the
 * current user. When a count arrives through onLongEvent, it is displayed and, for the signed-in
 * user only, stored in the local UserDetail. Leaving by hardware back or the toolbar back returns
 * the displayed count to the caller as "myMemberNum".
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed3.GroupRoomListFragment;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GroupRoomListActivity extends AppCompatActivity implements LongCallback {
    private static final String CLASS_NAME = "GroupRoomListActivity";

    private Context context = null;
    private UserManager repository = null;
    private ParamMap controller = null;

    private Toolbar toolbar = null;
    private TextView titleView = null;
    private View backButton = null;

    private TextView memberCountView = null;
    private TextView nicknameView = null;

    private GroupRoomListFragment listFragment = null;

    /**
     * Stays -1 when the launching intent has no extras. saveMemberNum compares its text form with
     * the stored user's index.
     */
    private int userIdx = -1; // 조회대상 Idx
    private String nickname = null;
    /**
     * Set once the activity has paused or received a new intent. After that, onResume keeps the
     * current userIdx and nickname instead of re-reading getIntent().
     */
    private boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug(CLASS_NAME, "## onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_room_list);

        this.context = this;
        this.repository = new UserManager();

        setupToolbar();
        bindViews();

    }


    @Override
    protected void onDestroy() {
        LogUtils.logDebug(CLASS_NAME, "## onDestory()");

        this.toolbar = null;
        this.context = null;
        this.repository = null;

        if(this.controller != null) {
            this.controller.clear();
            this.controller = null;
        }

        this.listFragment = null;
        this.titleView = null;
        this.backButton = null;
        this.memberCountView = null;

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.logDebug(CLASS_NAME, "## onNewIntent()");

        super.onNewIntent(intent);

        if(intent != null) {
            // The new intent replaces the launching one, so a recreated screen shows this user too.
            setIntent(intent);
            // Marks the fields as already loaded so the following onResume skips loadIntentExtras
            // and keeps the values read just above.
            this.paused = true;

            this.userIdx = intent.getIntExtra("user_idx_for_search", -1);
            this.nickname = intent.getStringExtra("user_nickname");
        }
    }

    @Override
    public void onPause() {
        LogUtils.logDebug(CLASS_NAME, "## onPause()");

        super.onPause();

        this.paused = true;
    }

    @Override
    public void onResume() {
        LogUtils.logDebug(CLASS_NAME, "## onResume()");

        super.onResume();

        // True only on the first resume after onCreate, because onPause and onNewIntent both set
        // the flag.
        if (!this.paused) {
            loadIntentExtras();
        }

        this.paused = false;

        // A new fragment instance replaces the previous one on every resume, so the list is
        // rebuilt for the current userIdx and nickname.
        showListFragment();
        nicknameView.setText(this.nickname);
    }


    @Override
    public void onLongEvent(long personCount) {
        LogUtils.logInfo(CLASS_NAME, "## onWebAPICompleteListener pN : " + personCount);
        memberCountView.setText(String.valueOf(personCount));

        // Saves the text just displayed, so a count of 12 is stored as "12".
        saveMemberNum(memberCountView.getText().toString());
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }






    private void loadIntentExtras() {
        // With no extras, userIdx stays -1 and nickname stays null, and the fragment is created
        // with those values.
        if(getIntent().getExtras() != null){
            this.userIdx = getIntent().getIntExtra("user_idx_for_search", -1);
            this.nickname = getIntent().getStringExtra("user_nickname");
        }
    }

    private void bindViews() {
        memberCountView = findViewById(R.id.tv_people_num);
        nicknameView = findViewById(R.id.tv_user_nick_name);
    }

    private void saveMemberNum(String memberNum) {
        LogUtils.logInfo(CLASS_NAME, "## saveMemberNum mN : " + memberNum);

        // Skips storage when no count text is present.
        if (memberNum != null && !memberNum.isEmpty()) {
            UserDetail selfInfo = repository.loadUserInfo(this.context);

            // Only the signed-in user's own count is persisted. For example, a stored index of
            // "57" matches userIdx 57 through String.valueOf, while any other user's count is only
            // displayed.
            if (selfInfo.getUserIdx().equals(String.valueOf(this.userIdx))) {
                selfInfo.setMemberNum(memberNum);
                repository.saveUserInfo(this.context, selfInfo);
            }
        }
    }

    private void showListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        listFragment = GroupRoomListFragment.newInstance(userIdx, nickname);
        transaction.replace(R.id.linear_group_room_list_container, listFragment);
        transaction.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() == null) {
            return;
        }

        // show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View v = getSupportActionBar().getCustomView();
        // Stretches the custom toolbar view to fill the action bar in both directions.
        ViewGroup.LayoutParams layoutParams =  v.getLayoutParams();
        layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(layoutParams);

        this.titleView = toolbar.findViewById(R.id.title);
        this.backButton = toolbar.findViewById(R.id.back);

        titleView.setText(R.string.mypage_group_room_member_list);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button shares the result path with onBackPressed, so both exits
                // return the count.
                finishWithResult();
            }
        });
    }

    private void finishWithResult(){
        Intent intent = new Intent();
        // Returns whatever the count view shows at that moment, so the caller gets the last count
        // delivered through onLongEvent.
        intent.putExtra("myMemberNum", memberCountView.getText().toString());
        setResult(RESULT_OK, intent);
        GroupRoomListActivity.this.finish();
    }
}
