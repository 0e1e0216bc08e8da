/*
 * Shows the user's notification switches, one master switch and six per-category switches, and
 * keeps them in step with both the server and the locally stored UserDetail. onCreate finds the
 * views, seeds each ToggleButton from the stored "Y"/"N" flags and routes every row and toggle
 * click to onClick. Each click passes through an on...Toggled method that works out the requested
 * value, then a send...Notify method that shows the shared LoadingDialog and issues the request. A
 * create...Handler listener then settles the answer: on success it saves the new flag and sets the
 * toggle, and on failure it undoes a toggle's own flip. The master switch also shows or hides all
 * six category rows.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.AddFriendNotificationRequest;
import norraren.app.futurepia.messenger.api.request.AllNotifyRequest;
import norraren.app.futurepia.messenger.api.request.BetNotificationRequest;
import norraren.app.futurepia.messenger.api.request.ChatNotificationRequest;
import norraren.app.futurepia.messenger.api.request.CommentNotifyRequest;
import norraren.app.futurepia.messenger.api.request.FeedNotificationRequest;
import norraren.app.futurepia.messenger.api.request.RewardNotificationRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Acts as the one click listener for all seven row frames and seven toggles; onClick tells them
 * apart by view id, so each setting can be changed by tapping either its row or its toggle.
 */
public class NoticeSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar = null;
    /**
     * Shared by every request: each send...Notify shows it and each handler dismisses it in its
     * finally block. Created in initViews; onDestroy nulls it, and the handlers check for that.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Clickable row containers; a tap here asks for a change without the toggle having flipped
     * first. setSubItemsVisible shows or hides the six frames after the master one together.
     */
    private FrameLayout totalAlarmFrame = null;
    private FrameLayout feedFrame = null;
    private FrameLayout commentOfMyFeedFrame = null;
    private FrameLayout chattingFrame = null;
    private FrameLayout bettingFrame = null;
    private FrameLayout rewardFrame = null;
    private FrameLayout addFriendFrame = null;

    /**
     * Each toggle's checked state shows the saved flag ("Y" is checked). After a direct tap it
     * shows the requested state until the server answers, and the handlers read it again to decide
     * what to save.
     */
    private ToggleButton totalAlarmToggle = null;
    private ToggleButton feedToggle = null;
    private ToggleButton commentOfMyFeedToggle = null;
    private ToggleButton chattingToggle = null;
    private ToggleButton bettingToggle = null;
    private ToggleButton rewardToggle = null;
    private ToggleButton addFriendToggle = null;


    /**
     * Divider views under each category row, hidden and shown along with their rows; the master
     * row has no divider field.
     */
    private View feedUnderLine = null;
    private View commentOfMyFeedUnderLine = null;
    private View chattingUnderLine = null;
    private View bettingUnderLine = null;
    private View rewardUnderLine = null;
    private View addFriendUnderLine = null;

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout, and before
     * setClickListeners, which uses the fields set here.
     */
    private void initViews() {
        totalAlarmFrame = findViewById(R.id.frame_total_alarm);
        feedFrame = findViewById(R.id.frame_feed);
        commentOfMyFeedFrame = findViewById(R.id.frame_comment_of_my_feed);
        chattingFrame = findViewById(R.id.frame_chatting);
        bettingFrame = findViewById(R.id.frame_betting);
        rewardFrame = findViewById(R.id.frame_reward);
        addFriendFrame = findViewById(R.id.frame_add_friend);

        totalAlarmToggle = findViewById(R.id.tglBtn_total_alarm);
        feedToggle = findViewById(R.id.tglBtn_feed);
        commentOfMyFeedToggle= findViewById(R.id.tglBtn_comment_of_my_feed);
        chattingToggle = findViewById(R.id.tglBtn_chatting);
        bettingToggle = findViewById(R.id.tglBtn_betting);
        rewardToggle = findViewById(R.id.tglBtn_reward);
        addFriendToggle = findViewById(R.id.tglBtn_add_friend);

        //viewUnderLine
        feedUnderLine = findViewById(R.id.view_feed_under_line);
        commentOfMyFeedUnderLine = findViewById(R.id.view_comment_of_my_feed_under_line);
        chattingUnderLine = findViewById(R.id.view_chatting_under_line);
        bettingUnderLine = findViewById(R.id.view_betting_under_line);
        rewardUnderLine = findViewById(R.id.view_reward_under_line);
        addFriendUnderLine = findViewById(R.id.view_add_friend_under_line);

        // Created before any click listener is registered, so every send...Notify can show it
        // without a null check.
        progressDialog = new LoadingDialog(this);
        //init
        UserManager userManager = new UserManager();
        // The stored UserDetail, not the server, seeds the initial switch states; the handlers
        // write back to the same store after each accepted change.
        UserDetail userDetail = userManager.loadUserInfo(this);

        // Only the exact string "Y" counts as on; "N" or any other value leaves the toggle off.
        // Calling setSubItemsVisible here works only because all the frames and underlines were
        // found above.
        if(userDetail.getTotalAlarm().equals("Y")) {
            totalAlarmToggle.setChecked(true);
            setSubItemsVisible(true);
        }
        else {
            totalAlarmToggle.setChecked(false);
            setSubItemsVisible(false);
        }

        // The category toggles keep their stored states even while the master switch is off; they
        // are only hidden, so turning the master back on shows them as they were.
        if(userDetail.getFeedAlarm().equals("Y"))
            feedToggle.setChecked(true);
        else
            feedToggle.setChecked(false);

        if(userDetail.getCommentAlarm().equals("Y"))
            commentOfMyFeedToggle.setChecked(true);
        else
            commentOfMyFeedToggle.setChecked(false);

        if(userDetail.getChatAlarm().equals("Y"))
            chattingToggle.setChecked(true);
        else
            chattingToggle.setChecked(false);

        if(userDetail.getBetAlarm().equals("Y"))
            bettingToggle.setChecked(true);
        else
            bettingToggle.setChecked(false);

        if(userDetail.getRewardAlarm().equals("Y"))
            rewardToggle.setChecked(true);
        else
            rewardToggle.setChecked(false);

        if(userDetail.getAddFriendAlarm().equals("Y"))
            addFriendToggle.setChecked(true);
        else
            addFriendToggle.setChecked(false);
    }

    /**
     * Sends the requested add-friend flag; value is "Y" or "N" as worked out by
     * onAddFriendToggled, and useToggle says whether the toggle already flipped itself, which the
     * handler needs to read its state correctly.
     */
    private void sendAddFriendNotify(String value, final boolean useToggle) {
        AddFriendNotificationRequest request = new AddFriendNotificationRequest();
        // A fresh UserManager per request; the same instance is handed to the handler, which reads
        // the request's CmdParam back from it.
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        // Shown before the request is issued and dismissed only in the handler's finally block.
        progressDialog.show();
        userManager.modifyAddFriendNotification(request, createAddFriendHandler(userManager, useToggle));
    }

    /**
     * Builds the listener that settles an add-friend change once the server answers. It does not
     * use the value that was sent; it derives the new state again from the toggle, which gives the
     * same answer as long as the toggle has not changed since the click.
     */
    private ResponseListener createAddFriendHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    // The boolean result of handleResponse picks the path: true commits the change
                    // locally, false only undoes a toggle's own flip.
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        // Recovers the state before the click. Example: the toggle was on and the
                        // user tapped it, so it now reads false; useToggle is true, so isToggleOn
                        // becomes true, "N" is saved and setChecked(false) leaves the toggle as it
                        // already is. After a row tap on the same on toggle, isChecked is true and
                        // useToggle false, so "N" is saved and setChecked(false) turns the toggle
                        // off here.
                        boolean isToggleOn = addFriendToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setAddFriendAlarm(value);
                        // Saved before the toggle is updated, so the stored flag and the switch
                        // agree when initViews next reads them.
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        addFriendToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        addFriendToggle.toggle();
                }
                catch (Exception ex) {
                    // Any exception thrown inside the try is only logged under this handler's tag;
                    // this path reverts no toggle.
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyAddFriendNotificationHandler");
                }
                finally {
                    // The null check covers a response that arrives after onDestroy has cleared
                    // the field.
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Betting counterpart of sendAddFriendNotify, with the same meaning for value and useToggle.
     */
    private void sendBettingNotify(String value, final boolean useToggle) {
        BetNotificationRequest request = new BetNotificationRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserBetNotification(request, createBettingHandler(userManager, useToggle));
    }

    /**
     * Same flow as createAddFriendHandler, applied to bettingToggle and the stored bet flag.
     */
    private ResponseListener createBettingHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = bettingToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        // Example: a row tap while bettingToggle is off gives isToggleOn false, so
                        // "Y" is saved and the toggle is switched on.
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setBetAlarm(value);
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        bettingToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        bettingToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserBetNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Chat counterpart of sendAddFriendNotify; the request goes through
     * modifyUserChatNotification.
     */
    private void sendChattingNotify(String value, final boolean useToggle) {
        ChatNotificationRequest request = new ChatNotificationRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserChatNotification(request, createChattingHandler(userManager, useToggle));
    }

    /**
     * Same flow as createAddFriendHandler, applied to chattingToggle and the stored chat flag.
     */
    private ResponseListener createChattingHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = chattingToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        // Example: a tap on the toggle while it was off leaves it reading true;
                        // useToggle flips that back to false, so "Y" is saved and setChecked(true)
                        // changes nothing visible.
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setChatAlarm(value);
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        chattingToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        chattingToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserChatNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Feed counterpart of sendAddFriendNotify; the request goes through
     * modifyUserFeedNotification.
     */
    private void sendFeedNotify(String value, final boolean useToggle) {
        FeedNotificationRequest request = new FeedNotificationRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserFeedNotification(request, createFeedHandler(userManager, useToggle));
    }

    /**
     * Same flow as the other handlers, plus an update of the news subscription to match the newly
     * saved feed flag.
     */
    private ResponseListener createFeedHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = feedToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setFeedAlarm(value);
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        feedToggle.setChecked(!isToggleOn);
                        // !isToggleOn is the new state, so updateNewsSubscription gets true
                        // exactly when "Y" was just saved. It runs only on an accepted response,
                        // after the flag is stored and the toggle set.
                        if(!isToggleOn) {
                            AppUtils.updateNewsSubscription(NoticeSettingActivity.this.getApplicationContext(), true);
                        } else {
                            AppUtils.updateNewsSubscription(NoticeSettingActivity.this.getApplicationContext(), false);
                        }
                    }
                    else if(useToggle)
                        feedToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserFeedNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * The comment setting travels as a CommentNotifyRequest through modifyUserReplyNotification.
     */
    private void sendCommentNotify(String value, final boolean useToggle) {
        CommentNotifyRequest request = new CommentNotifyRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserReplyNotification(request, createCommentHandler(userManager, useToggle));
    }

    /**
     * Same flow as createAddFriendHandler; the result is stored with setCommentAlarm and shown on
     * commentOfMyFeedToggle.
     */
    private ResponseListener createCommentHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = commentOfMyFeedToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setCommentAlarm(value);
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        commentOfMyFeedToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        commentOfMyFeedToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserReplyNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Reward counterpart of sendAddFriendNotify; the request goes through
     * modifyUserRewardNotification.
     */
    private void sendRewardNotify(String value, final boolean useToggle) {
        RewardNotificationRequest request = new RewardNotificationRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserRewardNotification(request, createRewardHandler(userManager, useToggle));
    }

    /**
     * Same flow as createAddFriendHandler, applied to rewardToggle and the stored reward flag.
     */
    private ResponseListener createRewardHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = rewardToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        String value = isToggleOn? "N" : "Y";
                        userDetail.setRewardAlarm(value);
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        rewardToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        rewardToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserRewardNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Master switch request; only the master flag is sent, and the six category flags are neither
     * sent nor changed here.
     */
    private void sendAllNotify(String value, final boolean useToggle) {
        AllNotifyRequest request = new AllNotifyRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(this));
        request.setValue(value);

        progressDialog.show();
        userManager.modifyUserTotalNotification(request, createAllHandler(userManager, useToggle));
    }

    /**
     * Besides saving the master flag, shows or hides the six category rows to match. The rows
     * change only after the server accepts, so a rejected request or an exception leaves them as
     * they were.
     */
    private ResponseListener createAllHandler(final UserManager userManager, final boolean useToggle) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(NoticeSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(NoticeSettingActivity.this);
                        boolean isToggleOn = totalAlarmToggle.isChecked();
                        if(useToggle)
                            isToggleOn = (!isToggleOn);
                        // isToggleOn is the state before the click: on means the user is turning
                        // notifications off, so the rows are hidden; off means turning them on, so
                        // the rows reappear.
                        if(isToggleOn) {
                            userDetail.setTotalAlarm("N");
                            setSubItemsVisible(false);
                        }
                        else {
                            userDetail.setTotalAlarm("Y");
                            setSubItemsVisible(true);
                        }
                        userManager.saveUserInfo(NoticeSettingActivity.this, userDetail);
                        totalAlarmToggle.setChecked(!isToggleOn);
                    }
                    else if(useToggle)
                        totalAlarmToggle.toggle();
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(NoticeSettingActivity.this.getApplicationContext(), "NoticeSettingActivity", ex, "modifyUserAllNotificationHandler");
                }
                finally {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Uses GONE rather than INVISIBLE so hidden rows take no space and the list closes up under
     * the master row. Touches all six category frames and six underlines, so each of those fields
     * must already be set.
     */
    private void setSubItemsVisible(boolean flag) {
        int visible = flag? View.VISIBLE : View.GONE;
        feedFrame.setVisibility(visible);
        commentOfMyFeedFrame.setVisibility(visible);
        chattingFrame.setVisibility(visible);
        bettingFrame.setVisibility(visible);
        rewardFrame.setVisibility(visible);
        addFriendFrame.setVisibility(visible);
        feedUnderLine.setVisibility(visible);
        commentOfMyFeedUnderLine.setVisibility((visible));
        chattingUnderLine.setVisibility(visible);
        bettingUnderLine.setVisibility((visible));
        rewardUnderLine.setVisibility(visible);
        addFriendUnderLine.setVisibility(visible);
    }

    // A click on the toggle itself has already flipped it, so undo that to read the previous state
    private void onBettingToggled(boolean useToggle) {
        // Example: a row tap with the toggle on reads true and sends "N"; a tap on the toggle from
        // on reads false, is flipped back to true and also sends "N". Both ways ask for the
        // opposite of the state before the click.
        boolean isToggleOn = bettingToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendBettingNotify(value, useToggle);
    }

    /**
     * Same calculation for the chat setting; nothing is saved or shown until the handler runs.
     */
    private void onChattingToggled(boolean useToggle) {
        boolean isToggleOn = chattingToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendChattingNotify(value, useToggle);
    }

    /**
     * Same calculation for the feed setting; the news subscription changes only in the handler,
     * after the server accepts.
     */
    private void onFeedToggled(boolean useToggle) {
        boolean isToggleOn = feedToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendFeedNotify(value, useToggle);
    }

    /**
     * Same calculation for the add-friend setting.
     */
    private void onAddFriendToggled(boolean useToggle) {
        boolean isToggleOn = addFriendToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendAddFriendNotify(value, useToggle);
    }

    /**
     * Same calculation for the comment setting, read from commentOfMyFeedToggle.
     */
    private void onCommentToggled(boolean useToggle) {
        boolean isToggleOn = commentOfMyFeedToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendCommentNotify(value, useToggle);
    }

    /**
     * Same calculation for the reward setting.
     */
    private void onRewardToggled(boolean useToggle) {
        boolean isToggleOn = rewardToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendRewardNotify(value, useToggle);
    }

    /**
     * Same calculation for the master switch; hiding or showing the category rows waits for the
     * server's answer in createAllHandler.
     */
    private void onTotalAlarmToggled(boolean useToggle) {
        boolean isToggleOn = totalAlarmToggle.isChecked();
        if(useToggle)
            isToggleOn = (!isToggleOn);
        String value = isToggleOn? "N" : "Y";
        sendAllNotify(value, useToggle);
    }

    /**
     * Registers both the frame and the toggle of every row, so each setting has two click targets
     * that onClick tells apart by id.
     */
    private void setClickListeners() {
        totalAlarmFrame.setOnClickListener(this);
        feedFrame.setOnClickListener(this);

        commentOfMyFeedFrame.setOnClickListener(this);
        chattingFrame.setOnClickListener(this);

        bettingFrame.setOnClickListener(this);
        rewardFrame.setOnClickListener(this);
        addFriendFrame.setOnClickListener(this);

        totalAlarmToggle.setOnClickListener(this);
        feedToggle.setOnClickListener(this);
        commentOfMyFeedToggle.setOnClickListener(this);
        chattingToggle.setOnClickListener(this);

        bettingToggle.setOnClickListener(this);
        rewardToggle.setOnClickListener(this);
        addFriendToggle.setOnClickListener(this);
    }

    /**
     * Replaces the toolbar's standard content with a custom layout that holds the title and a back
     * control.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // DISPLAY_SHOW_CUSTOM as the only display option drops the default title and home items,
        // leaving just the custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // Stretches the custom view to the full toolbar so its title and back control lay out
        // across the whole bar instead of at a wrapped size.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        // Looked up through the toolbar because the custom view now sits inside it.
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backLayout = toolbar.findViewById(R.id.back);

        title.setText(R.string.setting_menu_main_menu_name_notify_setting);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen; a request still in flight is answered after
                // onDestroy has cleared the fields.
                NoticeSettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each row maps to its on...Toggled method twice: the frame id passes false because the
        // toggle has not changed, and the toggle id passes true because ToggleButton flips its
        // checked state before calling the click listener. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.frame_total_alarm: {
                onTotalAlarmToggled(false);
                break;
            }
            case R.id.tglBtn_total_alarm: {
                onTotalAlarmToggled(true);
                break;
            }
            case R.id.frame_feed: {
                onFeedToggled(false);
                break;
            }
            case R.id.tglBtn_feed: {
                onFeedToggled(true);
                break;
            }
            case R.id.frame_comment_of_my_feed: {
                onCommentToggled(false);
                break;
            }
            case R.id.tglBtn_comment_of_my_feed: {
                onCommentToggled(true);
                break;
            }
            case R.id.frame_chatting: {
                onChattingToggled(false);
                break;
            }
            case R.id.tglBtn_chatting: {
                onChattingToggled(true);
                break;
            }
            case R.id.frame_betting: {
                onBettingToggled(false);
                break;
            }
            case R.id.tglBtn_betting: {
                onBettingToggled(true);
                break;
            }
            case R.id.frame_reward: {
                onRewardToggled(false);
                break;
            }
            case R.id.tglBtn_reward: {
                onRewardToggled(true);
                break;
            }
            case R.id.frame_add_friend: {
                onAddFriendToggled(false);
                break;
            }
            case R.id.tglBtn_add_friend: {
                onAddFriendToggled(true);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, since initViews, setupToolbar and setClickListeners all
        // look up views in this layout; listeners are set last so no click reaches a handler
        // before the fields are filled.
        setContentView(R.layout.activity_notice_setting);

        initViews();
        setupToolbar();
        setClickListeners();
    }

    @Override
    protected void onDestroy () {
        LogUtils.logDebug("NoticeSettingActivity", "onDestory()");
        toolbar = null;
        // Clearing progressDialog is what the handlers' null check in finally guards against when
        // a response arrives late.
        progressDialog = null;
        totalAlarmFrame = null;
        feedFrame = null;
        commentOfMyFeedFrame = null;
        chattingFrame = null;

        bettingFrame = null;
        rewardFrame = null;
        addFriendFrame = null;
        totalAlarmToggle = null;
        feedToggle = null;

        commentOfMyFeedToggle= null;
        chattingToggle = null;
        bettingToggle = null;
        rewardToggle = null;
        addFriendToggle = null;

        feedUnderLine = null;
        commentOfMyFeedUnderLine = null;
        chattingUnderLine = null;
        bettingUnderLine = null;
        rewardUnderLine = null;
        addFriendUnderLine = null;
        super.onDestroy();
    }
}
