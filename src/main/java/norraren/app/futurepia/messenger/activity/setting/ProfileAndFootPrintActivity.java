/*
 * Shows one person's profile in one of two forms: a foot-print feed (a header fragment above a
 * feed list) or a private profile header. onCreate picks the form from the intent extras and from
 * whether the viewed idx equals the signed-in user's idx. The header fragment reports back through
 * onMessageFlags, which stores the follow, block, favorite and own-profile flags and the nickname,
 * then builds the toolbar through setupViews. The toolbar buttons rename a friend or toggle the
 * favorite through UserManager requests, whose callbacks update the local database, the bookmark
 * icon and the friend lists by broadcast. A receiver that lives from onStart to onStop reacts to
 * finish, follow, unfollow and favorite-release broadcasts.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatInvite;
import norraren.app.futurepia.messenger.api.request.ChatPrefs;
import norraren.app.futurepia.messenger.api.request.ChatSession;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.FootPrintHeaderFragment;
import norraren.app.futurepia.messenger.feed3.PrivateProfileHeaderFragment;
import norraren.app.futurepia.messenger.listener.MessageFlagsListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ProfileAndFootPrintActivity extends AppCompatActivity implements MessageFlagsListener{
    private Toolbar toolbar = null;

    private Context context = null;
    /**
     * Idx of the viewed user as a string, taken from the "people_Info" extra; every numeric use
     * parses it and falls back or bails out on a NumberFormatException.
     */
    private String peopleInfo = null;
    /**
     * Feed to preselect in the foot-print list; it is forwarded to the feed fragment only when it
     * parses as an int.
     */
    private String moveFeedNum = null;
    private int moveFeedType = -1;
    /**
     * Non-null exactly while the receiver is registered, so registerBroadcastReceivers and
     * unregisterBroadcastReceivers can each be called more than once without double work.
     */
    private BroadcastReceiver footPrintReceiver = null;

    private TextView nicknameView = null;
    private ImageView bookmarkImage = null;
    private FrameLayout editNameButton = null;
    private FrameLayout bookmarkButton = null;

    /**
     * When viewing someone else, true shows the private profile header instead of the foot-print
     * feed.
     */
    private boolean isUserBlocked = false;

    /**
     * Set from the block flag in onMessageFlags; setupViews hides both toolbar buttons while it is
     * true.
     */
    private boolean hideActions = false;
    private boolean isFollowing = false;
    /**
     * Current bookmark state; updateBookmarkIcon keeps it in step with the icon, and
     * onBookmarkClicked reads it to choose between removing and adding.
     */
    private boolean isFavorite = false;
    /**
     * True when the signed-in user's idx string equals peopleInfo; it is recomputed in onCreate,
     * onNewIntent and onMessageFlags.
     */
    private boolean isMyProfile = false;
    private String nickname = null;
    private UserInfo profileFragment = null;

    private void addFavorite(String peopleIdx) {
        requestRegisterFavorite(peopleIdx);
    }

    private void removeFavorite(String peopleIdx) {
        requestRemoveFavorite(peopleIdx);
    }

    /**
     * Reads the extras only when the intent carries a bundle; otherwise the fields keep their
     * defaults of null, false and -1.
     */
    private void loadIntentExtras() {
        if (getIntent().getExtras() != null) {
            peopleInfo = (String) getIntent().getSerializableExtra("people_Info");
            isUserBlocked = getIntent().getBooleanExtra("is_user_blocked", false);
            moveFeedNum = (String) getIntent().getSerializableExtra("move_feed_num");
            moveFeedType = getIntent().getIntExtra("move_feed_type", -1);
        }
    }

    /**
     * The user key is set only while context is set; the target idx and the new nickname go into
     * the same request, and the outcome is handled by the callback below.
     */
    private void requestModifyNickname(String nickname, String peopleIdx) {
        ChatSession request = new ChatSession();
        UserManager userManager = new UserManager();
        if (context != null) {
            request.setUserKey(userManager.getKey(context));
        }
        request.setNickname(nickname);
        request.setTargetId(peopleIdx);
        userManager.modifyFriendNickName(request, createModifyNicknameCallback(nickname, peopleIdx, userManager));
    }

    /**
     * Finals are captured so the callback can show the nickname it asked for, without a second
     * lookup, once the server reports success.
     */
    private ResponseListener createModifyNicknameCallback(final String nickname, final String peopleIdx, final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                final Intent intent = new Intent();
                try {
                    // handleResponse decides success; a false result leaves the toolbar and the
                    // activity result untouched.
                    final boolean succeed = userManager.getHttpRequest().handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (succeed) {
                        if (nicknameView != null) {
                            nicknameView.setText(nickname);
                            if (profileFragment != null) {
                                profileFragment.setNickname(nickname);
                            }
                        }
                        // The result intent lets the activity that started this one update the
                        // friend's row with the new nickname and idx.
                        intent.putExtra("myFriendNickname", nickname);
                        intent.putExtra("myFriendIdx", peopleIdx);
                        setResult(Activity.RESULT_OK, intent);
                    }
                } catch (Exception e) {
                    // Any exception, including one thrown while updating views, is only logged,
                    // and only while the activity still has its context.
                    if (context != null) {
                        LogUtils.logConnectError(context, ProfileAndFootPrintActivity.class.getSimpleName(), e, "modifyFriendNickNameHandler");
                    }
                }
            }
        };
    }

    /**
     * Sends the request that marks peopleInfo as a favorite; the local row and the icon change
     * only in the success callback.
     */
    private void requestRegisterFavorite(String peopleIdx) {
        UserManager userManager = new UserManager();
        ChatInvite request = new ChatInvite();
        if (context != null) {
            request.setUserKey(userManager.getKey(context));
        }
        request.setTargetId(peopleIdx);
        userManager.registerFavoriteUser(request, createRegisterFavoriteCallback(userManager));
    }

    private ResponseListener createRegisterFavoriteCallback(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean succeed = userManager.getHttpRequest().handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (succeed) {
                        DatabaseService dbService = DatabaseService.getInstance(ProfileAndFootPrintActivity.this);
                        // Integer.parseInt throws on a non-numeric peopleInfo, so the catch below
                        // logs it and the icon is not updated in that case.
                        norraren.app.futurepia.messenger.dto2.UserInfo userInfo = dbService.getMessage(Integer.parseInt(peopleInfo));
                        if (userInfo != null) {
                            // Rank 1 marks the cached user as a favorite; the remove callback
                            // writes 0.
                            userInfo.setRank(1);
                            // Writes the row back by its seq, updating when a row already exists
                            // and inserting otherwise.
                            if (null != dbService.getMessage(userInfo.getSeq())) {
                                dbService.updateMessage(userInfo);
                            } else {
                                dbService.insertMessage(userInfo);
                            }
                            // Tells the friend and favorite lists to reload from the database,
                            // with the flag asking for the favorite list too.
                            Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
                            intent.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", true);
                            sendBroadcast(intent);
                        }
                        // Runs even when no cached row was found, so the icon still reflects the
                        // server result.
                        updateBookmarkIcon(true);
                    }
                } catch (Exception e) {
                    if (context != null) {
                        LogUtils.logConnectError(context, ProfileAndFootPrintActivity.class.getSimpleName(), e, "registerFavoriteUserHandler");
                    }
                }
            }
        };
    }

    /**
     * Returns at once when a receiver is already registered, so a repeated onStart does not add a
     * second one.
     */
    private void registerBroadcastReceivers() {
        if (footPrintReceiver != null) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity.finish");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afteraddfollowing");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afterremovefollowing");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.releasefavorite");

        footPrintReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All three extras are read up front for every action; when missing they default
                // to null and -1, which the checks below treat as no match.
                final String releasePeopleInfo = intent.getStringExtra("user_profile_fragment_idx");
                final int addFollowingUserIdx = intent.getIntExtra("foot_print_add_following_user_idx", -1);
                final int removeFollowingUserIdx = intent.getIntExtra("foot_print_remove_following_user_idx", -1);

                if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity.finish")) {
                    finish();
                } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afteraddfollowing")) {
                    // Inside the anonymous receiver, this is the receiver object, so the lock is
                    // held on it and not on the activity.
                    synchronized (this) {
                        int peopleInfoToInt;
                        try {
                            // A null or non-numeric peopleInfo makes Integer.valueOf throw, and
                            // the broadcast is then ignored.
                            peopleInfoToInt = Integer.valueOf(peopleInfo);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Acts only for the viewed user; for example peopleInfo "42" and an extra
                        // of 42 show the rename and bookmark buttons with the icon reset to
                        // unfilled.
                        if ((peopleInfo != null) && (addFollowingUserIdx != -1) && (addFollowingUserIdx == peopleInfoToInt)) {
                            if (editNameButton != null) {
                                editNameButton.setEnabled(true);
                            }
                            if (editNameButton != null) {
                                editNameButton.setClickable(true);
                            }
                            if (editNameButton != null) {
                                editNameButton.setVisibility(View.VISIBLE);
                            }
                            updateBookmarkIcon(false);
                            if (bookmarkButton != null) {
                                bookmarkButton.setEnabled(true);
                            }
                            if (bookmarkButton != null) {
                                bookmarkButton.setClickable(true);
                            }
                            if (bookmarkButton != null) {
                                bookmarkButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afterremovefollowing")) {
                    synchronized (this) {
                        int peopleInfoToInt;
                        try {
                            peopleInfoToInt = Integer.valueOf(peopleInfo);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Unfollowing the viewed user hides both buttons with GONE and resets the
                        // bookmark icon.
                        if ((peopleInfo != null) && (removeFollowingUserIdx != -1) && (removeFollowingUserIdx == peopleInfoToInt)) {
                            if (editNameButton != null) {
                                editNameButton.setEnabled(false);
                            }
                            if (editNameButton != null) {
                                editNameButton.setClickable(false);
                            }
                            if (editNameButton != null) {
                                editNameButton.setVisibility(View.GONE);
                            }
                            updateBookmarkIcon(false);
                            if (bookmarkButton != null) {
                                bookmarkButton.setEnabled(false);
                            }
                            if (bookmarkButton != null) {
                                bookmarkButton.setClickable(false);
                            }
                            if (bookmarkButton != null) {
                                bookmarkButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.releasefavorite")) {
                    synchronized (this) {
                        // Matches by string equality, so no parsing is needed here; a null on
                        // either side leaves the icon alone.
                        if ((peopleInfo != null) && (releasePeopleInfo != null) && (peopleInfo.equals(releasePeopleInfo))) {
                            updateBookmarkIcon(false);
                        }
                    }
                }
            }
        };

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, footPrintReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sends the request that removes the favorite mark; the local row and the icon change only in
     * the success callback.
     */
    private void requestRemoveFavorite(String peopleIdx) {
        UserManager userManager = new UserManager();
        ChatPrefs request = new ChatPrefs();
        if (context != null) {
            request.setUserKey(userManager.getKey(context));
        }
        request.setTargetId(peopleIdx);
        userManager.removeFavoriteFriend(request, createRemoveFavoriteCallback(userManager));
    }

    private ResponseListener createRemoveFavoriteCallback(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean succeed = userManager.getHttpRequest().handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (succeed) {
                        DatabaseService dbService = DatabaseService.getInstance(ProfileAndFootPrintActivity.this);
                        norraren.app.futurepia.messenger.dto2.UserInfo userInfo = dbService.getMessage(Integer.parseInt(peopleInfo));
                        if (userInfo != null) {
                            // Rank 0 clears the favorite mark that the register callback sets to
                            // 1.
                            userInfo.setRank(0);
                            if (null != dbService.getMessage(userInfo.getSeq())) {
                                dbService.updateMessage(userInfo);
                            } else {
                                dbService.insertMessage(userInfo);
                            }
                            // This refresh targets only the favorites list, unlike the broader
                            // reload sent after registering a favorite.
                            Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.favoriteslist.update");
                            intent.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", true);
                            sendBroadcast(intent);
                        }
                        updateBookmarkIcon(false);
                    }
                } catch (Exception e) {
                    if (context != null) {
                        LogUtils.logConnectError(context, ProfileAndFootPrintActivity.class.getSimpleName(), e, "removeFavoriteUserHandler");
                    }
                }
            }
        };
    }

    /**
     * Picks the filled drawable for a favorite and the plain one otherwise, and stores the flag
     * even when the image view is missing, so the next click still toggles correctly.
     */
    private void updateBookmarkIcon(boolean isFavorite) {
        Resources resources = ProfileAndFootPrintActivity.this.getResources();
        Drawable drawable;
        if (isFavorite == true) {
            drawable = resources.getDrawable(norraren.app.futurepia.messenger.R.drawable.btn_titlebar_bookmark_s);
            if ((bookmarkImage != null) && (drawable != null)) {
                bookmarkImage.setImageDrawable(drawable);
            }
        } else {
            drawable = resources.getDrawable(norraren.app.futurepia.messenger.R.drawable.btn_titlebar_bookmark);
            if ((bookmarkImage != null) && (drawable != null)) {
                bookmarkImage.setImageDrawable(drawable);
            }
        }
        this.isFavorite = isFavorite;
    }

    private void setupBackButton() {
        // The back view lives inside the custom toolbar layout, so nothing is wired before
        // setupToolbar has run.
        final View topBackBtn = (toolbar != null) ? toolbar.findViewById(norraren.app.futurepia.messenger.R.id.back) : null;
        if (topBackBtn != null) {
            topBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The finish action also reaches this activity's own receiver and any other
                    // started instance of it, so all of them close together.
                    final Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity.finish");

                    final Intent updateMyFriendsAndFavoritesIntent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
                    if (context != null) {
                        // Both broadcasts are sent only while context is set; finish runs either
                        // way.
                        context.sendBroadcast(intent);
                        context.sendBroadcast(updateMyFriendsAndFavoritesIntent);

                    }
                    finish();
                }
            });
        }
    }

    /**
     * Renames a friend locally. Input is trimmed, then any inner space is rejected with one
     * message and an empty string with another. For example " Bob " becomes "Bob" and is sent,
     * while "Bo b" is refused. A missing peopleInfo gets a third message, and no request is sent.
     */
    private void showChangeNameDialog() {
        if (context != null) {
            final InputDialog inputDialog = new InputDialog(context, norraren.app.futurepia.messenger.R.string.mypage_friend_profile_change_name,
                    norraren.app.futurepia.messenger.R.string.mypage_friend_profile_input, null, new InputDialog.InputListener() {
                @Override
                public void onInput(String phone) {
                    final String changedNickName = phone.trim();
                    if (changedNickName.indexOf(" ") > -1) {
                        if (context != null) {
                            Toast.makeText(context, norraren.app.futurepia.messenger.R.string.mypage_change_chat_name_input_error_msg0, Toast.LENGTH_SHORT).show();
                        }
                    } else if ((changedNickName == null) || (changedNickName.isEmpty())) {
                        if (context != null) {
                            Toast.makeText(context, norraren.app.futurepia.messenger.R.string.mypage_change_chat_name_input_error_msg1, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (peopleInfo != null) {
                            requestModifyNickname(changedNickName.trim(), peopleInfo);
                        } else {
                            if (context != null) {
                                Toast.makeText(context, getString(norraren.app.futurepia.messenger.R.string.mypage_change_chat_name_input_error_msg3), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            // Caps what the dialog accepts at 20 characters.
            inputDialog.setMaxLength(20);
            inputDialog.show();
        }
    }

    /**
     * Toggles on the stored flag; the icon flips only after the server reports success, so a quick
     * second click sends the same request again.
     */
    private void onBookmarkClicked() {
        if (isFavorite == true) {
            removeFavorite(peopleInfo);
        } else {
            addFavorite(peopleInfo);
        }
    }

    /**
     * The nickname is saved into the stored user detail only for the own profile. The toolbar
     * text is set only while context is set.
     */
    private void updateNicknameView(String nickname) {
        // A fresh UserManager is used only to load and save the stored user detail.
        final UserManager user = new UserManager();
        if (context != null) {
            final UserDetail userDetail = user.loadUserInfo(context);
            if (isMyProfile) {
                userDetail.setNickname(nickname);
                if (context != null) {
                    user.saveUserInfo(context, userDetail);
                }
            }
            if (nicknameView != null) {
                nicknameView.setText(nickname);
            }
        }
    }

    /**
     * A foot print shows a FootPrintHeaderFragment above a FeedListFragment built from the bundle
     * below. Otherwise a PrivateProfileHeaderFragment gets the parsed idx, or -1 when it is not
     * numeric. All get this instance's hashCode as the unique id, and only the feed list receives
     * the bundle.
     */
    private void showProfileFragment(final boolean isFootPrint) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        PrivateProfileHeaderFragment privateProfile = null;
        FeedListFragment feedListFragment = null;
        if (isFootPrint == true) {
            feedListFragment = new FeedListFragment();
            feedListFragment.setFeedListener(this);
        } else {
            int peopleInfoInt;
            try {
                peopleInfoInt = Integer.valueOf(peopleInfo);
            } catch (NumberFormatException e) {
                peopleInfoInt = -1;
            }
            privateProfile = PrivateProfileHeaderFragment.newInstance(peopleInfoInt, hashCode());
            privateProfile.setProfileUpdateListener(this);
        }

        final Bundle bundle = new Bundle();

        final UserManager userManager = new UserManager();
        if (context != null) {
            bundle.putString("user_id", userManager.getUserId(context));
        }

        // Stays -1 for the private profile, which gets its idx from the parsed value above.
        int peopleIdx = -1;
        if (peopleInfo != null) {
            if (isFootPrint == true) {
                bundle.putSerializable("list_type", FeedListFragment.ListType.FOOT_PRINT);
                try {
                    peopleIdx = Integer.valueOf(peopleInfo);
                } catch (NumberFormatException e) {
                    peopleIdx = -1;
                }
            }
        } else {
            // With no peopleInfo, the signed-in user's own idx is shown, or -1 when it does not
            // parse.
            if (context != null) {
                final String userIdx = userManager.getUserIdx(context);
                try {
                    peopleIdx = Integer.valueOf(userIdx);
                } catch (NumberFormatException e) {
                    peopleIdx = -1;
                }
            }
        }
        // The user idx is passed on only when one of the branches above resolved it
        if (isFootPrint && (peopleInfo != null || context != null)) {
            feedListFragment.setUserIdx(peopleIdx);
            bundle.putInt("user_idx", peopleIdx);
        }

        if (isFootPrint == true) {
            bundle.putInt("profie_ui_unique_id", hashCode());

            try {
                // A null or non-numeric moveFeedNum throws here, so neither the selected-feed idx
                // nor its type is put in the bundle.
                final int moveFeedNumInt = Integer.valueOf(moveFeedNum);
                final int moveFeedTypeInt = Integer.valueOf(moveFeedType);
                bundle.putInt("profie_ui_selected_feed_idx", moveFeedNumInt);
                bundle.putInt("profie_ui_selected_feed_type", moveFeedTypeInt);
            } catch (NumberFormatException e) {
            }
            feedListFragment.setArguments(bundle);
            // replace clears the container first, then add stacks the feed list after the header
            // in the same container.
            ft.replace(R.id.profile_and_foot_print_container, FootPrintHeaderFragment.newInstance(peopleIdx, hashCode(), this));
            ft.add(R.id.profile_and_foot_print_container, feedListFragment);
        } else {
            ft.replace(R.id.profile_and_foot_print_container, privateProfile);
        }
        ft.commit();
    }

    /**
     * Wires the toolbar views once onMessageFlags has the flags. Each view is looked up in the
     * custom toolbar, so setupToolbar must have run first. The rename button shows for a followed
     * user or for the own profile, and the bookmark button only for a followed user who is not the
     * viewer. Both are hidden while hideActions is set. In all other cases their visibility is
     * left as the layout or earlier calls set it.
     */
    private void setupViews() {
        if (toolbar != null) {
            nicknameView = (TextView) toolbar.findViewById(R.id.tv_nickname);
        }
        if (toolbar != null) {
            editNameButton = (FrameLayout) toolbar.findViewById(R.id.btn_edit_name);
        }
        if (toolbar != null) {
            bookmarkButton = (FrameLayout) toolbar.findViewById(R.id.btn_bookmark);
        }
        if (toolbar != null) {
            bookmarkImage = (ImageView) toolbar.findViewById(R.id.iv_bookmark);
        }

        setupBackButton();

        // The nickname comes from onMessageFlags, already falling back to the user id when blank.
        updateNicknameView(nickname);

        Drawable bookmarkDrawable;
        // Sets the initial icon directly from the stored flag, without calling updateBookmarkIcon,
        // so isFavorite is not rewritten here.
        if (isFavorite) {
            bookmarkDrawable = getResources().getDrawable(R.drawable.btn_titlebar_bookmark_s);
        } else {
            bookmarkDrawable = getResources().getDrawable(R.drawable.btn_titlebar_bookmark);
        }

        if (bookmarkImage != null) {
            bookmarkImage.setImageDrawable(bookmarkDrawable);
        }

        if (hideActions) {
            if (editNameButton != null) {
                editNameButton.setVisibility(View.GONE);
            }
            if (bookmarkButton != null) {
                bookmarkButton.setVisibility(View.GONE);
            }
        } else {
            if (isFollowing || isMyProfile) {
                if (editNameButton != null) {
                    editNameButton.setVisibility(View.VISIBLE);
                }
            }
            if (isFollowing && !isMyProfile) {
                if (bookmarkButton != null) {
                    bookmarkButton.setVisibility(View.VISIBLE);
                }
            }
        }

        final View.OnClickListener changeNameListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The own nickname is changed in ChangeChatNameActivity, whose result returns
                // through onActivityResult under the "myNickname" key; a friend's nickname is
                // changed through the dialog instead.
                if (isMyProfile) {
                    if (context != null) {
                        final Intent intent = new Intent(context, ChangeChatNameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_CHANGE_NICKNAME.ordinal());
                    }
                } else {
                    showChangeNameDialog();
                }
            }
        };

        final View.OnClickListener bookmarkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBookmarkClicked();
            }
        };

        editNameButton.setOnClickListener(changeNameListener);
        bookmarkButton.setOnClickListener(bookmarkListener);

        // Re-enables both buttons, since the unfollow broadcast may have disabled them earlier.
        if (editNameButton != null) {
            editNameButton.setEnabled(true);
        }
        if (editNameButton != null) {
            editNameButton.setClickable(true);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setEnabled(true);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setClickable(true);
        }
    }

    /**
     * Sets the toolbar as the action bar and inflates the profile layout as its custom view. It
     * then stretches that view to MATCH_PARENT in both directions so the layout fills the whole
     * bar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_profile);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final View actionBarView = getSupportActionBar().getCustomView();

        final ViewGroup.LayoutParams toolParams = actionBarView.getLayoutParams();
        toolParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        actionBarView.setLayoutParams(toolParams);
    }

    /**
     * Called from both onStop and onDestroy; clearing the field makes the second call a no-op.
     */
    private void unregisterBroadcastReceivers() {
        if (footPrintReceiver != null) {
            unregisterReceiver(footPrintReceiver);
            footPrintReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Both request codes carry the new nickname under "myNickname"; a null or empty value
            // leaves the toolbar unchanged.
            if (FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_CHANGE_NICKNAME.ordinal() == requestCode ||
                    FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_SHOW_MY_ACCOUNT.ordinal() == requestCode) {
                final String nickName = data.getStringExtra("myNickname");

                if (nickName != null && !nickName.isEmpty()) {
                    updateNicknameView(nickName);
                }
            }
        }
    }

    /**
     * The hardware back key refreshes the friend list and the favorites list, while the toolbar
     * back button instead sends finish and a reload from the database.
     */
    @Override
    public void onBackPressed() {

        Intent intent1 = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update");
        Intent intent2 = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.favoriteslist.update");

        this.sendBroadcast(intent1);
        this.sendBroadcast(intent2);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_and_foot_print);

        // Cleared in onDestroy; the many context checks let late network callbacks skip their UI
        // and log work after that.
        context = this;

        loadIntentExtras();

        UserManager userManager = new UserManager();
        // A null peopleInfo never equals the stored idx, so an intent without the extra is treated
        // as someone else's profile.
        if(userManager.getUserIdx(context).equals(peopleInfo))
            isMyProfile = true;
        else
            isMyProfile = false;


        setupToolbar();

        // The own profile always gets the foot-print feed; for someone else a block selects the
        // private profile header.
        if(isMyProfile){
            showProfileFragment(true);
        } else {
            // 다른 사람 프로필 클릭
            showProfileFragment(!isUserBlocked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped so callbacks that arrive after destruction find null and skip
        // their view updates.
        toolbar = null;
        context = null;

        nicknameView = null;
        bookmarkImage = null;
        editNameButton = null;
        bookmarkButton = null;
        profileFragment = null;
        unregisterBroadcastReceivers();
    }

    /**
     * Stores the new extras and recomputes isMyProfile; the fragments already shown are left as
     * they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            peopleInfo = (String) intent.getSerializableExtra("people_Info");
            isUserBlocked = intent.getBooleanExtra("is_user_blocked", false);
            moveFeedNum = (String) intent.getSerializableExtra("move_feed_num");
            moveFeedType = intent.getIntExtra("move_feed_type", -1);

            UserManager userManager = new UserManager();
            if(userManager.getUserIdx(context).equals(peopleInfo))
                isMyProfile = true;
            else
                isMyProfile = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The receiver is registered here and removed in onStop, so broadcasts are handled only while
     * the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }

    /**
     * Has two modes. In the full mode the flags are stored and the toolbar is rebuilt through
     * setupViews. The own profile clears the follow and favorite flags and never hides the
     * buttons, while other profiles take the block, follow and favorite values. When
     * justUpdateIfReleaseBookmark is true, only the nickname text and the back button are
     * refreshed and every flag is kept. In both modes a blank nickname, for example "  ", falls
     * back to the user id.
     */
    @Override
    public void onMessageFlags(UserInfo user, boolean block, boolean isfollow, boolean favorite, boolean myProfile, boolean justUpdateIfReleaseBookmark) {
        if (justUpdateIfReleaseBookmark == false) {
            isMyProfile = myProfile;
            if(isMyProfile){
                hideActions = false;
                isFollowing = false;
                isFavorite = false;
            } else {
                hideActions = block;
                isFollowing = isfollow;
                isFavorite = favorite;
            }
            nickname = user.getNickname();
            if(nickname == null || nickname.trim().isEmpty())
                nickname = user.getUserId();

            setupViews();
        } else {
            nickname = user.getNickname();
            if(nickname == null || nickname.trim().isEmpty())
                nickname = user.getUserId();

            // Looks the text view up again because setupViews, which normally sets it, may not
            // have run yet.
            if (toolbar != null) {
                nicknameView = (TextView) toolbar.findViewById(R.id.tv_nickname);
            }
            updateNicknameView(nickname);
            setupBackButton();
        }
    }
}
