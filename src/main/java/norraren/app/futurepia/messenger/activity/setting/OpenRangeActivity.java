/*
 * Settings screen that shows and changes four privacy flags kept as "Y" or "N" in the saved
 * UserDetail: email search, ID search, friend list and profile visibility. initViews copies the
 * saved values into the toggles. Each row frame and each toggle has a click listener that calls
 * the matching onXToggle method, which works out the wanted value and sends it through a
 * UserManager request. On success the matching handler saves the new value to UserDetail and
 * updates the toggle; on failure it puts a tapped toggle back.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.EmailSearchRequest;
import norraren.app.futurepia.messenger.api.request.FriendListOpenRequest;
import norraren.app.futurepia.messenger.api.request.IdSearchRequest;
import norraren.app.futurepia.messenger.api.request.ModifyProfileOpenRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class OpenRangeActivity extends AppCompatActivity {

    private Toolbar               toolbar = null;
    private LoadingDialog progressDialog = null;

    /**
     * Each setting has a row frame with a toggle inside it, and both are clickable. A tap on the
     * toggle has already flipped it before its listener runs, while a tap on the frame has not;
     * the revert flag passed down carries this difference.
     */
    private FrameLayout emailSearchFrame;
    private FrameLayout idSearchFrame;
    private FrameLayout friendListFrame;
    private FrameLayout memberListFrame;
    private FrameLayout profileFrame;

    private ToggleButton emailSearchToggle;
    private ToggleButton idSearchToggle;// ID 검색 허용
    private ToggleButton friendListToggle;// 친구목록 공개
    private ToggleButton memberListToggle;// 회원목록 공개
    private ToggleButton profileToggle;// 프로필 정보 공개

    /**
     * Binds the views, creates the loading dialog and sets the toggles from
     * UserManager.loadUserInfo. Any stored value other than "Y" shows as unchecked. The
     * member-list toggle is not set here, so it keeps its layout default.
     */
    private void initViews (){
        emailSearchFrame  = findViewById(R.id.frame_open_range_allow_email_search);
        idSearchFrame    = findViewById(R.id.frame_open_range_allow_ID_search);
        friendListFrame   = findViewById(R.id.frame_open_range_disclose_the_friend_list);
        memberListFrame   = findViewById(R.id.frame_open_range_disclose_the_member_list);
        profileFrame      = findViewById(R.id.frame_open_range_disclose_my_profile);

        emailSearchToggle = findViewById(R.id.tglBtn_open_range_allow_email_search); // 이메일 검색 허용
        idSearchToggle   = findViewById(R.id.tglBtn_open_range_allow_ID_search); // ID 검색 허용
        friendListToggle = findViewById(R.id.tglBtn_open_range_disclose_the_friend_list); // 친구목록 공개
        memberListToggle = findViewById(R.id.tglBtn_open_range_disclose_the_member_list); // 회원목록 공개
        profileToggle    = findViewById(R.id.tglBtn_open_range_disclose_my_profile);// 프로필 정보 공개

        progressDialog   = new LoadingDialog(this);

        UserManager userManager= new UserManager();
        UserDetail userDetail = userManager.loadUserInfo(this);

        if(userDetail.getEmailSearch().equals("Y")){
            emailSearchToggle.setChecked(true);
        }else{
            emailSearchToggle.setChecked(false);
        }

        if(userDetail.getIdSearch().equals("Y")){
            idSearchToggle.setChecked(true);
        }else{
            idSearchToggle.setChecked(false);
        }

        if(userDetail.getFriendListOpen().equals("Y")){
            friendListToggle.setChecked(true);
        }else{
            friendListToggle.setChecked(false);
        }

        if(userDetail.getProfileOpen().equals("Y")){
            profileToggle.setChecked(true);
        }else{
            profileToggle.setChecked(false);
        }
    }

    /**
     * Sends openState ("Y" or "N") together with the user's key. revert is handed to the handler
     * so it knows whether the click already flipped the toggle.
     */
    private void updateEmailSearch(String openState, final boolean revert) {

        EmailSearchRequest request = new EmailSearchRequest();
        final UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(this));
        request.setOpenState(openState);

        progressDialog.show();
        userManager.modifyUserEmailSearch(request, createEmailSearchHandler(revert, userManager));
    }

    /**
     * On success the handler recomputes the toggle's state from before the click, the same way
     * onEmailSearchToggle did. It saves the opposite of that state to UserDetail and shows it on
     * the toggle. Example: the toggle is off and the user taps it, so it flips on and revert is
     * true. isChecked then becomes false, "Y" is saved and the toggle is set on, which makes no
     * visible change. After a frame tap instead, isChecked stays false, "Y" is saved and the
     * toggle is switched on here.
     */
    private ResponseListener createEmailSearchHandler(final boolean revert, final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if ( cmdParam.handleResponse(OpenRangeActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        UserDetail userDetail = userManager.loadUserInfo(OpenRangeActivity.this);
                        boolean isChecked = emailSearchToggle.isChecked();
                        if ( revert ) {
                            isChecked = !isChecked;
                        }
                        userDetail.setEmailSearch(isChecked ? "N" : "Y");
                        userManager.saveUserInfo(OpenRangeActivity.this, userDetail);
                        emailSearchToggle.setChecked(isChecked ? false : true);
                    } else if ( revert ) {
                        emailSearchToggle.setChecked(!emailSearchToggle.isChecked());
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "OpenRangeActivity", e, "modifyUserEmailSearchHandler");
                } finally {
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Uses the same request flow as updateEmailSearch, for the friend-list flag.
     */
    private void updateFriendListOpen(String openState, final boolean revert) {

        FriendListOpenRequest request = new FriendListOpenRequest();
        final UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(this));
        request.setOpenState(openState);

        progressDialog.show();
        userManager.modifyUserFriendListOpen(request, createFriendListOpenHandler(revert, userManager));
    }

    /**
     * Uses the same logic as createEmailSearchHandler, writing the FriendListOpen value and the
     * friend-list toggle.
     */
    private ResponseListener createFriendListOpenHandler(final boolean revert, final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if ( cmdParam.handleResponse(OpenRangeActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        UserDetail userDetail = userManager.loadUserInfo(OpenRangeActivity.this);
                        boolean isChecked = friendListToggle.isChecked();
                        if ( revert ) {
                            isChecked = !isChecked;
                        }
                        userDetail.setFriendListOpen(isChecked ? "N" : "Y");
                        userManager.saveUserInfo(OpenRangeActivity.this, userDetail);
                        friendListToggle.setChecked(isChecked ? false : true);
                    } else if ( revert ) {
                        friendListToggle.setChecked(!friendListToggle.isChecked());
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "OpenRangeActivity", e, "modifyUserFriendListOpenHandler");
                } finally {
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Uses the same request flow as updateEmailSearch, for the ID-search flag.
     */
    private void updateIdSearch(String openState, final boolean revert) {

        IdSearchRequest request = new IdSearchRequest();
        final UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(this));
        request.setOpenState(openState);

        progressDialog.show();
        userManager.modifyUserIdSearch(request, createIdSearchHandler(revert, userManager));
    }

    /**
     * Uses the same logic as createEmailSearchHandler, writing the IdSearch value and the
     * ID-search toggle.
     */
    private ResponseListener createIdSearchHandler(final boolean revert, final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if ( cmdParam.handleResponse(OpenRangeActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        UserDetail userDetail = userManager.loadUserInfo(OpenRangeActivity.this);
                        boolean isChecked = idSearchToggle.isChecked();
                        if ( revert ) {
                            isChecked = !isChecked;
                        }
                        userDetail.setIdSearch(isChecked ? "N" : "Y");
                        userManager.saveUserInfo(OpenRangeActivity.this, userDetail);
                        idSearchToggle.setChecked(isChecked ? false : true);
                    } else if ( revert ) {
                        idSearchToggle.setChecked(!idSearchToggle.isChecked());
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "OpenRangeActivity", e, "modifyUserIdSearchHandler");
                } finally {
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Uses the same request flow as updateEmailSearch, for the profile flag.
     */
    private void updateProfileOpen(String openState, final boolean revert) {
        ModifyProfileOpenRequest request = new ModifyProfileOpenRequest();
        final UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(this));
        request.setOpenState(openState);

        progressDialog.show();
        userManager.modifyUserProfileOpen(request, createProfileOpenHandler(revert, userManager));
    }

    /**
     * Uses the same logic as createEmailSearchHandler, writing the ProfileOpen value and the
     * profile toggle.
     */
    private ResponseListener createProfileOpenHandler(final boolean revert, final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if ( cmdParam.handleResponse(OpenRangeActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        UserDetail userDetail = userManager.loadUserInfo(OpenRangeActivity.this);
                        boolean isChecked = profileToggle.isChecked();
                        if ( revert ) {
                            isChecked = !isChecked;
                        }
                        userDetail.setProfileOpen(isChecked ? "N" : "Y");
                        userManager.saveUserInfo(OpenRangeActivity.this, userDetail);
                        profileToggle.setChecked(isChecked ? false : true);
                    } else if ( revert ) {
                        profileToggle.setChecked(!profileToggle.isChecked());
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "OpenRangeActivity", e, "modifyUserProfileOpenHandler");
                } finally {
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * First recovers the setting's value from before the click. After a toggle tap (revert true)
     * the widget has already flipped, so the reading is inverted back. It then requests the
     * opposite value: a setting that was checked sends "N", and one that was unchecked sends "Y".
     */
    private void onEmailSearchToggle(boolean revert)
    {
        boolean isChecked = emailSearchToggle.isChecked();
        if ( revert ) {
            isChecked = !isChecked;
        }
        // Example with the toggle on: a frame tap reads true and sends "N". A toggle tap reads
        // false, revert turns that into true, and "N" is sent as well. Both ways of tapping
        // therefore ask for the same change.
        updateEmailSearch(isChecked ? "N" : "Y", revert);
    }

    /**
     * Works like onEmailSearchToggle for the ID-search setting.
     */
    private void onIdSearchToggle(boolean revert)
    {
        boolean isChecked = idSearchToggle.isChecked();
        if ( revert ) {
            isChecked = !isChecked;
        }
        updateIdSearch(isChecked ? "N" : "Y", revert);
    }

    /**
     * Works like onEmailSearchToggle for the profile setting.
     */
    private void onProfileToggle(boolean revert)
    {
        boolean isChecked = profileToggle.isChecked();
        if ( revert ) {
            isChecked = !isChecked;
        }
        updateProfileOpen(isChecked ? "N" : "Y", revert);
    }

    /**
     * Works like onEmailSearchToggle for the friend-list setting.
     */
    private void onFriendListToggle(boolean revert)
    {
        boolean isChecked = friendListToggle.isChecked();
        if ( revert ) {
            isChecked = !isChecked;
        }
        updateFriendListOpen(isChecked ? "N" : "Y", revert);
    }

    private void onMemberListToggle(boolean revert)
    {
        boolean isChecked = memberListToggle.isChecked();
        if ( revert ) {
            isChecked = !isChecked;
        }
        // TODO 확인 필요
    }

    /**
     * Gives each setting two listeners. The frame passes revert false, and the toggle passes
     * revert true because a CompoundButton changes its checked state before it calls the click
     * listener.
     */
    private void setClickListeners() {

        emailSearchFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailSearchToggle(false);
            }
        });

        emailSearchToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onEmailSearchToggle(true);
            }
        });

        idSearchFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onIdSearchToggle(false);
            }
        });

        idSearchToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onIdSearchToggle(true);
            }
        });

        friendListFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFriendListToggle(false);
            }
        });

        friendListToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onFriendListToggle(true);
            }
        });

        memberListFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onMemberListToggle(false);
            }
        });

        memberListToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onMemberListToggle(true);
            }
        });

        profileFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onProfileToggle(false);
            }
        });

        profileToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                onProfileToggle(true);
            }
        });
    }

    // 툴바의 기본설정을 커스터마이징
    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setDisplayOptions overwrites every display flag, so only the one named in the trailing
        // comment stays on.
        getSupportActionBar().setDisplayOptions(16); // 커스텀 뷰 표시 옵션
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView tvTitle = toolbar.findViewById(R.id.title);
        View btback = toolbar.findViewById(R.id.back);
        tvTitle.setText(R.string.setting_menu_main_menu_name_open_range);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_range);
        // initViews must run before setClickListeners, because the listeners are attached to the
        // fields it fills.
        initViews();
        setupToolbar();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {

        // Clears the view fields and the dialog. The response handlers check progressDialog for
        // null before dismissing it, which covers replies that arrive after this point.
        LogUtils.logDebug("OpenRangeActivity", "onDestory()");

        toolbar = null;
        progressDialog = null;
        emailSearchFrame = null;
        idSearchFrame = null;
        friendListFrame = null;
        memberListFrame = null;
        profileFrame = null;
        emailSearchToggle = null;
        idSearchToggle = null;
        friendListToggle = null;
        memberListToggle = null;
        profileToggle = null;

        super.onDestroy();
    }
}
