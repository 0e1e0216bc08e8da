/*
 * Shows the header of a user's profile page: counts, avatar, footprint composer and either the
 * viewer's own menu or a follow/chat/coin/block menu for someone else. onCreate reads the
 * arguments and builds the option sheet. onCreateView binds the views with every button disabled,
 * then starts loading. For the viewer's own profile it makes a single account request. For another
 * user it runs a chain in which each success handler starts the next step: block list, friend
 * list, user detail, relation, then image list and writer info. A broadcast receiver registered in
 * onStart keeps the footprint, follower and following counts and the avatar in step with other
 * screens. Follow, block, chat, coin and upload actions report back through server callbacks and
 * further broadcasts.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomListActivity;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.setting.FollowerListActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.activity.setting.MyFriendAndFavoritesListActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.SendCoinToFriendActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatArchive;
import norraren.app.futurepia.messenger.api.request.ChatDraft;
import norraren.app.futurepia.messenger.api.request.ChatLabel;
import norraren.app.futurepia.messenger.api.request.ChatLink;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.ChatThread;
import norraren.app.futurepia.messenger.api.request.ChatVote;
import norraren.app.futurepia.messenger.api.request.ImageListRequest;
import norraren.app.futurepia.messenger.api.request.ProfileImage;
import norraren.app.futurepia.messenger.api.request.ProfileImageUploadRequest;
import norraren.app.futurepia.messenger.api.request.ProfileLinkRequest;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.dto.Token;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.MessageFlagsListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.ProfileInfo;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * Acts as the click listener for every header button and bottom-sheet row and dispatches by view
 * id in onClick. Flags such as isFriend and isBlocked, the counts and userIdx live in fields
 * shared by click handlers, network callbacks and the broadcast receiver, so a change in one path
 * is seen by the others.
 */
public class PrivateProfileHeaderFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag passed to every reportException and printError call in this class.
     */
    private static final String TAG = "FootPrintHeaderPrivateFragment";

    /**
     * Only the ordinal() of these constants is used: it serves as the request code for
     * startActivityForResult and as the mode argument of requestImageList.
     * REQ_CODE_FOR_CHANGE_PROFILE_IMG is ordinal 1, so reordering the constants changes the
     * integer codes that onActivityResult and getImageListHandler compare against.
     */
    public enum RequestCode {
        REQ_CODE_FOR_CHANGE_NICKNAME,
        REQ_CODE_FOR_CHANGE_PROFILE_IMG,
        REQ_CODE_FOR_CHANGE_BACKGROUND_IMG,
        REQ_CODE_FOR_SHOW_MY_ACCOUNT,
        REQ_CODE_FOR_SHOW_MY_FRIEND_FAVORITES_LIST,
        REQ_CODE_FOR_SHOW_MY_GROUP_ROOM_MEMBER_LIST,
        REQ_CODE_FOR_PROFILE_IMG,
        REQ_CODE_FOR_BACKGROUND_IMG
    }
    /**
     * Shared progress dialog. bindViews creates it, showSendCoinDialog replaces it, and request
     * starters show it; most response handlers dismiss it. onDestroy sets it to null, which is why
     * every handler checks for null first.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Holds the most recent InfoDialog, either the copy-link result or a follow/unfollow result.
     */
    private InfoDialog resultDialog = null;
    private ImageView profileImageView = null;
    private FrameLayout profilePicButton = null;
    private TextView followingCountText = null;
    private TextView followerCountText = null;
    private TextView memberCountText = null;

    private LinearLayout myMenuLayout = null;
    private FrameLayout myAccountButton = null;
    private TextView myAccountText = null;
    private FrameLayout oneVsOneChatButton = null;
    private TextView oneVsOneChatText = null;

    private LinearLayout friendMenuLayout = null;
    private FrameLayout chatWithFriendButton = null;
    private TextView chatWithFriendText = null;
    private FrameLayout sendCoinButton = null;
    private TextView sendCoinText = null;

    private FrameLayout blockUserButton = null;

    /**
     * Built once in onCreate by initBottomSheet. Its rows send their clicks into onClick like the
     * header buttons do.
     */
    private BottomSheetDialog bottomSheet = null; // 클릭 시 나타나는 메뉴
    private LinearLayout bottomInvisibleLayout = null; // 이 프로필 지우기
    private LinearLayout bottomFollowingLayout = null; // 팔로잉/팔로잉 중지
    private LinearLayout bottomBlockLayout = null; // 차단
    private LinearLayout bottomReportLayout = null; // 신고하기
    private TextView bottomFollowingText = null;
    private TextView bottomBlockText = null;
    private TextView blockUserText = null;

    private TextView visitTotalCountText = null;
    private TextView visitTodayCountText = null;
    private TextView footPrintTotalCountText = null;
    private TextView footPrintTodayCountText = null;

    private LinearLayout emptyLayout = null;
    private LinearLayout resultLayout = null;

    private LinearLayout visitCountLayout = null;
    private LinearLayout footPrintWriterMenuLayout = null;
    private ImageView writerProfileImageView = null;
    private TextView writerNicknameText = null;
    private ImageView writerVisibilityImageView = null;
    private FrameLayout writeFootPrintButton = null;
    private EditText footPrintEditText = null;

    private LinearLayout notHaveFootPrintLayout = null;
    private FrameLayout followingFrame = null;
    private FrameLayout followerFrame = null;
    private FrameLayout memberFrame = null;

    private FrameLayout profileOptionButton = null;
    private FrameLayout selectFollowButton = null;
    private ImageView followIcon = null;
    private ImageView unfollowIcon = null;
    /**
     * Kept so userImageListHandler can bind the views again from the same inflated layout if the
     * view fields were cleared.
     */
    private View rootView = null;
    private String userId = null;
    private String userNickname = null;
    /**
     * Index of the profile owner, read from the arguments in onCreate. The value -1 means unset,
     * and the receiver branches that compare indexes ignore a broadcast while it is -1.
     */
    private int userIdx = -1;
    /**
     * Passed unchanged in the invisible-user and report broadcasts, so their receivers can tell
     * which profile screen sent them.
     */
    private int profileUiUniqueId = -1;
    /**
     * Set from the server block list in getBlockUserListHandler, flipped by toggleBlockState and
     * cleared by showFollowingState. It picks the block or unblock text and decides whether
     * confirmBlockUser asks first.
     */
    private boolean isBlocked = false;
    /**
     * Set from the viewer's friend list in myFriendsHandler, set true by showFollowingState and
     * cleared by showNotFollowingState. showNotFollowingState only broadcasts a following-count
     * decrement when this was true.
     */
    private boolean isFriend = false;
    /**
     * Toggled by tapping the visibility icon. writeFootPrint sends it as secret "N" when true and
     * "Y" when false.
     */
    private boolean isPublicFootPrint = true;
    /**
     * True when the arguments' userIdx equals the logged-in user's index. The following and
     * follower frames do nothing unless this is set.
     */
    private boolean isMyProfile = false;
    /**
     * Recomputed by bindUserInfo. When false the counts are masked and the writer info is not
     * requested.
     */
    private boolean isProfilePublic = true;
    /**
     * Created in bindViews and emptied and dropped in onDestroy.
     */
    ArrayList<String> stringList = null;
    /**
     * Reused by getImageListHandler: cleared and refilled before each launch of the image viewer.
     */
    List<ImageItem> imageList = null;
    /**
     * The viewed user as returned by userByIdxHandler. The follow and unfollow clicks do nothing
     * while it is null, and the member frame reads its index for another user's group list.
     */
    UserInfo userInfo = null;
    /**
     * Time of the last accepted footprint submit, in SystemClock.elapsedRealtime milliseconds,
     * used to drop taps that come within 500 ms.
     */
    private long lastClickTime = 0;
    /**
     * Both counts stay -1 until a user-info response sets them. The follower frame click returns
     * while followerCount is -1, and the receiver adjusts followingCount by one per broadcast.
     */
    private long followingCount = -1;
    private long followerCount = -1;
    /**
     * Supplied from outside through setProfileUpdateListener. userRelationHandler calls it
     * directly, so it has to be set before that response arrives; a null there throws inside the
     * handler's try and the friend-menu update after it does not run.
     */
    private MessageFlagsListener profileUpdateListener = null;
    /**
     * Non-null exactly while a receiver registered by this fragment is active.
     * registerFootPrintReceiver uses it to avoid registering twice.
     */
    private BroadcastReceiver footPrintReceiver = null;
    /**
     * Handler bound to the Looper of the thread that constructs the fragment. It runs the 3-second
     * loading timeout posted by addFriend and removeFriend.
     */
    Handler handler = new Handler();
    /**
     * 강제로 사라지게 하는 runnable 객체
     */
    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    };

    /**
     * Called from userRelationHandler after the user is bound. The resulting list is used only to
     * decide whether tapping the avatar should be possible.
     */
    private void requestUserImageList(String idx) {
        UserManager userManager = new UserManager();
        ImageListRequest request = new ImageListRequest();
        request.setToken(
                userManager.getKey(getActivity())
        );
        request.setUserIdx(
                idx
        );
        userManager.getImageList(
                request,
                userImageListHandler(userManager)
        );
    }

    /**
     * Dismisses the loading dialog first. On success it enables the avatar only when the
     * profile-image list has entries. If the view fields were cleared it binds them again from
     * rootView before touching them.
     */
    private ResponseListener userImageListHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ProfileInfo> list = ((ChatThread) cmd.getResult().get("image_list")).getProfileImages();
                        // bindViews also creates a fresh LoadingDialog and disables every button,
                        // and setClickListeners then attaches this fragment to the new views
                        // again.
                        if (profileImageView == null) {
                            // 뷰가 해제된 경우 다시 연결한다
                            bindViews(rootView);
                            setClickListeners(rootView);
                        }
                        // For example, a null or zero-length list leaves the avatar disabled, so a
                        // tap never reaches requestImageList for an empty viewer.
                        if (list == null || list.size() == 0) { // 등록된 사진이 없는 경우
                            profileImageView.setEnabled(false);
                            profileImageView.setClickable(false);
                        } else {
                            profileImageView.setEnabled(true);
                            profileImageView.setClickable(true);
                        }
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getUserImageListHandler");
                }
            }
        };
    }

    /**
     * Starts loading another user's profile. The calls then run in order, each from the previous
     * success handler: block list, my friends, user by index, relation, then image list and writer
     * info. A failed step ends the chain and only dismisses the dialog.
     */
    private void loadBlockUserList() {
        requestBlockUserList();
    }

    /**
     * The token is set only while the fragment is attached. The relation request carries the
     * profile owner's index, and the user object is passed through to the handler for binding.
     */
    private void requestUserRelation(final UserInfo user, final int userIdx) {
        UserRelationRequest req = new UserRelationRequest();

        final UserManager userManager = new UserManager();
        if (getActivity() != null) {
            req.setToken(
                    userManager.getKey(getActivity())
            );
        }
        req.setUserIdx(
                userIdx
        );
        userManager.getUserRelation(
                req,
                userRelationHandler(userManager, user)
        );
    }

    /**
     * On success this builds the other-user menu in order. It notifies the listener, binds the
     * user with the relation's hidden flag, requests the image list, then shows the friend or
     * stranger controls according to isFriend, which myFriendsHandler set earlier in the chain.
     */
    private ResponseListener userRelationHandler(UserManager userManager, final UserInfo user) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState relationInfo = (ChatState) cmd.getResult().get("relation");
                        profileUpdateListener.onMessageFlags(user,true,false, false,false,true );
                        // relationInfo.isHidden() becomes bindUserInfo's second argument. When it
                        // is true, bindUserInfo masks every count as if the profile were private.
                        bindUserInfo(user, relationInfo.isHidden());
                        requestUserImageList(String.valueOf(userIdx));

                        // A friend gets the coin button and the unfollow icon, and the block
                        // button is hidden. A non-friend gets the block button, labelled unblock
                        // or block from isBlocked, plus the follow icon.
                        if (isFriend) {
                            sendCoinButton.setVisibility(View.VISIBLE);
                            sendCoinText.setVisibility(View.VISIBLE);
                            blockUserButton.setVisibility(View.GONE);
                            blockUserText.setVisibility(View.GONE);

                            // Which of the two icons is visible is the follow state that onClick
                            // later reads to choose between addFriend and removeFriend and to
                            // label the bottom-sheet row.
                            followIcon.setVisibility(View.GONE);
                            unfollowIcon.setVisibility(View.VISIBLE);
                        } else {
                            sendCoinButton.setVisibility(View.GONE);
                            sendCoinText.setVisibility(View.GONE);

                            if (isBlocked) {
                                blockUserText.setText(getString(R.string.user_profile_unblock));
                            } else {
                                blockUserText.setText(getString(R.string.mypage_friend_list_block));
                            }

                            blockUserButton.setVisibility(View.VISIBLE);
                            blockUserText.setVisibility(View.VISIBLE);

                            followIcon.setVisibility(View.VISIBLE);
                            unfollowIcon.setVisibility(View.GONE);
                        }
                        // Chat with this user is offered either way, and the own-profile menu is
                        // replaced by the friend menu.
                        chatWithFriendText.setVisibility(View.VISIBLE);
                        chatWithFriendButton.setVisibility(View.VISIBLE);

                        myMenuLayout.setVisibility(View.GONE);
                        friendMenuLayout.setVisibility(View.VISIBLE);

                        profileOptionButton.setVisibility(View.VISIBLE);
                        selectFollowButton.setVisibility(View.VISIBLE);

                        // These buttons were disabled by bindViews. They become usable only here,
                        // once the relation is known.
                        chatWithFriendButton.setClickable(true);
                        chatWithFriendButton.setEnabled(true);
                        sendCoinButton.setClickable(true);
                        sendCoinButton.setEnabled(true);
                        blockUserButton.setClickable(true);
                        blockUserButton.setEnabled(true);
                        profileOptionButton.setClickable(true);
                        profileOptionButton.setEnabled(true);
                        selectFollowButton.setClickable(true);
                        selectFollowButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        LogUtils.reportException(getActivity(), TAG, e, "getUserRelationHandler");
                    }
                }
            }
        };
    }

    /**
     * Fetches the logged-in viewer, not the profile owner, because the index comes from
     * UserManager. The footprint composer can then show the writer's avatar and name.
     */
    private void requestWriterInfo() {
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setToken(userManager.getKey(getActivity()));
        request.setUserIdx(userManager.getUserIdx(getActivity()));
        userManager.getUserByIdx(request, writerInfoHandler(userManager));
    }

    /**
     * Starts the wallet checks for sending coins: checkAccount, then on success requestCoinCount,
     * then coinCountHandler opens the send screen or the OTP prompt. A new LoadingDialog replaces
     * the field here and stays up until one of those handlers dismisses it.
     */
    private void showSendCoinDialog(){
        Token request = new Token(new UserManager().getKey(getActivity()));

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        WalletManager walletManager = new WalletManager();
        walletManager.checkAccount(request, checkAccountHandler(walletManager));
    }
    /**
     * Uses the footprint input's window token, so the view must be bound and the fragment attached
     * to an activity.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(footPrintEditText.getWindowToken(), 0);
    }
    /**
     * Called at the end of bindViews together with disableEnabled, so nothing can be tapped until
     * a bind step re-enables its own controls from server data.
     */
    private void disableClickable() {
        profileImageView.setClickable(false);
        profilePicButton.setClickable(false);
        myAccountButton.setClickable(false);
        oneVsOneChatButton.setClickable(false);
        chatWithFriendButton.setClickable(false);
        sendCoinButton.setClickable(false);
        blockUserButton.setClickable(false);
        writerVisibilityImageView.setClickable(false);
        writeFootPrintButton.setClickable(false);
        followingFrame.setClickable(false);
        followerFrame.setClickable(false);
        memberFrame.setClickable(false);
        profileOptionButton.setClickable(false);
        selectFollowButton.setClickable(false);
    }
    /**
     * Disables the same fourteen views that disableClickable makes unclickable, giving them the
     * disabled look as well.
     */
    private void disableEnabled() {
        profileImageView.setEnabled(false);
        profilePicButton.setEnabled(false);
        myAccountButton.setEnabled(false);
        oneVsOneChatButton.setEnabled(false);
        chatWithFriendButton.setEnabled(false);
        sendCoinButton.setEnabled(false);
        blockUserButton.setEnabled(false);
        writerVisibilityImageView.setEnabled(false);
        writeFootPrintButton.setEnabled(false);
        followingFrame.setEnabled(false);
        followerFrame.setEnabled(false);
        memberFrame.setEnabled(false);
        profileOptionButton.setEnabled(false);
        selectFollowButton.setEnabled(false);
    }
    /**
     * Looks up every header view by id and resets the page to a loading state. The views are
     * disabled and a new dialog and new lists are created, so calling it again discards the
     * previous dialog and lists.
     */
    private void bindViews(View view) {
        profileImageView = (ImageView) view.findViewById(R.id.iv_profile_img);
        profilePicButton = (FrameLayout) view.findViewById(R.id.btn_profile_pic);
        followingCountText = (TextView) view.findViewById(R.id.tv_following_num);
        followerCountText = (TextView) view.findViewById(R.id.tv_follower_num);
        memberCountText = (TextView) view.findViewById(R.id.tv_member_num);

        myMenuLayout = (LinearLayout) view.findViewById(R.id.linear_my_menu);
        myAccountButton = (FrameLayout) view.findViewById(R.id.btn_my_account);
        myAccountText = (TextView) view.findViewById(R.id.tv_my_account);
        oneVsOneChatButton = (FrameLayout) view.findViewById(R.id.btn_one_vs_one_chatting);
        oneVsOneChatText = (TextView) view.findViewById(R.id.tv_one_vs_one_chatting);

        friendMenuLayout = (LinearLayout) view.findViewById(R.id.linear_friend_menu);
        chatWithFriendButton = (FrameLayout) view.findViewById(R.id.btn_chat_with_friend);
        chatWithFriendText = (TextView) view.findViewById(R.id.tv_chat_with_friend);
        sendCoinButton = (FrameLayout) view.findViewById(R.id.btn_send_coin_to_my_friend);
        sendCoinText = (TextView) view.findViewById(R.id.tv_send_coin_to_my_friend);
        blockUserButton = (FrameLayout) view.findViewById(R.id.btn_block_user);
        blockUserText = (TextView) view.findViewById(R.id.tv_block_user);

        visitTotalCountText = view.findViewById(R.id.tv_visit_total_count);
        visitTodayCountText = view.findViewById(R.id.tv_visit_today_count);
        footPrintTotalCountText = view.findViewById(R.id.tv_footprint_total_count);
        footPrintTodayCountText = view.findViewById(R.id.tv_footprint_today_count);

        emptyLayout = view.findViewById(R.id.linear_empty);
        resultLayout = view.findViewById(R.id.result_layout);

        visitCountLayout = view.findViewById(R.id.linear_visit_count);
        footPrintWriterMenuLayout = view.findViewById(R.id.linear_foot_print_writer_menu);
        writerProfileImageView = view.findViewById(R.id.iv_foot_print_writer_profile_img);
        writerNicknameText = view.findViewById(R.id.tv_foot_print_writer_nickname);
        writerVisibilityImageView = view.findViewById(R.id.iv_foot_print_writer_set_visibility);
        // The visibility icon starts as the public image, matching the default isPublicFootPrint
        // value of true.
        Drawable drawable = getResources().getDrawable(R.drawable.ico_list_public);
        writerVisibilityImageView.setImageDrawable(drawable);
        writeFootPrintButton = view.findViewById(R.id.btn_write_foot_print);
        footPrintEditText = view.findViewById(R.id.etxt_foot_print_content);
        notHaveFootPrintLayout = view.findViewById(R.id.linear_not_have_foot_print);
        profileOptionButton = view.findViewById(R.id.btn_profile_option);
        selectFollowButton = view.findViewById(R.id.btn_select_follow);
        followIcon = view.findViewById(R.id.iv_follow);
        unfollowIcon = view.findViewById(R.id.iv_unfollow);
        followingFrame = (FrameLayout) view.findViewById(R.id.frame_following);
        followerFrame = (FrameLayout) view.findViewById(R.id.frame_follower);
        memberFrame = (FrameLayout) view.findViewById(R.id.frame_member);

        loadingDialog = new LoadingDialog(getActivity());
        stringList = new ArrayList<>();
        imageList = new ArrayList<>();

        disableClickable();
        disableEnabled();
    }

    /**
     * The bundle keys "useridx" and "profile_ui_unique_id" must match the ones read back in
     * onCreate.
     */
    public static PrivateProfileHeaderFragment newInstance(int userIdx, int profileUiUniqueId) {
        PrivateProfileHeaderFragment fragment = new PrivateProfileHeaderFragment();
        Bundle args = new Bundle();
        args.putInt("useridx", userIdx);
        args.putInt("profile_ui_unique_id", profileUiUniqueId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 발자국 갯수의 식별자값을 이용하여 발자국의 총 갯수와 오늘 총 발자국의 갯수를 업데이트 한다.
     * @param idx 주인의 고유값
     * @param isPlusCount 플러스 업데이트인지 아닌지를 판별한다('+'이면 true, '-'이면 false)
     * @param isPlusTodayCount 오늘 발자국의 갯수도 업데이트할 것인지 판별한다
     */
    
    private void updateFootPrintCount(int idx, boolean isPlusCount, boolean isPlusTodayCount) {
        // A broadcast counts only when its index matches this profile and neither side is -1. Both
        // count texts must be non-empty, and they are written with String.valueOf in the bind
        // methods, so they parse as plain integers.
        synchronized (this) {
            if (idx == -1 || userIdx == -1 || idx != userIdx) {
                return;
            }

            if (footPrintTotalCountText == null || footPrintTodayCountText == null) {
                return;
            }

            if (footPrintTotalCountText.getText() == null || footPrintTodayCountText.getText() == null || footPrintTotalCountText.getText().toString() == null || footPrintTodayCountText.getText().toString() == null || footPrintTotalCountText.getText().toString().isEmpty() || footPrintTodayCountText.getText().toString().isEmpty()) {
                return;
            }

            String totalCount = footPrintTotalCountText.getText().toString();
            String todayCount = footPrintTodayCountText.getText().toString();
            int count = 0;
            int todayCountInt = 0;

            // Both numbers move together by one. For example, a plus update turns total "5" and
            // today "2" into 6 and 3. A minus update with isPlusTodayCount false turns total 5
            // into 4 and leaves today at 2.
            if (isPlusCount) {
                count = Integer.valueOf(totalCount) + 1;
                todayCountInt = Integer.valueOf(todayCount) + 1;
            } else {
                count = Integer.valueOf(totalCount) - 1;
                todayCountInt = Integer.valueOf(todayCount) - 1;
            }

            // Results below zero are not written, so total "0" minus one keeps showing 0.
            if (count > -1) {
                footPrintTotalCountText.setText(String.valueOf(count));
            }

            if (todayCountInt > -1 && isPlusTodayCount) {
                footPrintTodayCountText.setText(String.valueOf(todayCountInt));
            }
        }
    }

    /**
     * On a successful block it flips isBlocked, which also draws the not-following state. It then
     * deletes this user's row from the local friend table, refreshes the friend lists including
     * favorites, and asks the follow feed to refresh.
     */
    private ResponseListener blockUserHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        toggleBlockState();
                        // With a null user and isDelete true, saveUserInfo deletes the row keyed
                        // by userIdx if one exists.
                        saveUserInfo(null, true);
                        sendFollowRefresh(true);
                        if (getActivity() != null) {   getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh")); }
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "registerBlockUserHandler");
                }
            }
        };
    }

    /**
     * Registers a footprint on the profile owner's page. onClick has already checked that the
     * trimmed text is non-empty and shown the loading dialog. The owner index is sent as a string
     * and secret is "N" for public, "Y" for private.
     */
    private void writeFootPrint() {
        final UserManager userManager = new UserManager();
        ChatVote req = new ChatVote();
        req.setToken(
                userManager.getKey(getActivity())
        );
        req.setOwnerIdx(
                String.valueOf( 
                        userIdx
                )
        );
        req.setContent(
                footPrintEditText.getText().toString().trim()
        );
        req.setSecret(
                isPublicFootPrint ? "N" : "Y"
        );
        userManager.registerFootPrint( 
                req,
                footPrintHandler(userManager)
        );
    }

    /**
     * On success it hides the empty-footprint placeholder, sends the written and plus-count
     * broadcasts, clears the input and hides the keyboard.
     */
    private ResponseListener footPrintHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        notHaveFootPrintLayout.setVisibility(View.GONE);

                        Intent sendFootPrintWritten = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.written");
                        sendFootPrintWritten.putExtra("foot_print_owner_idx", userIdx);
                        getActivity().sendBroadcast(sendFootPrintWritten);

                        // This action is also in this fragment's own filter with the same extra
                        // key, so the header counts rise too. For example, total 3 and today 1
                        // become 4 and 2 through updateFootPrintCount.
                        Intent sendPlusFootPrintCount = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount");
                        sendPlusFootPrintCount.putExtra("foot_print_plus_foot_print_count_user_idx", userIdx);
                        getActivity().sendBroadcast(sendPlusFootPrintCount);

                        footPrintEditText.setText("");
                        hideKeyboard();
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "registerFootPrintHandler");
                }
            }
        };
    }

    /**
     * 팔로우 요청
     * @param user 팔로우 하려는 대상
     */
    private void addFriend(UserInfo user) {
        // Builds the follow request from the token and the target's index.
        ChatReadState req = new ChatReadState();
        final UserManager userManager = new UserManager();

        req.setToken(
                userManager.getKey(getActivity())
        );
        req.setFriendIdx(
                user.getUserIdx()
        );

        long startTimeMillis = System.currentTimeMillis();
        // 3 초가 지나도 응답이 없으면 로딩 다이얼로그를 닫는다
        handler.postDelayed(dismissLoadingRunnable, 3000);

        // The spinner is shown after the 3-second timeout has been posted, so
        // dismissLoadingRunnable closes it if registerFriendOfUser never answers.
        loadingDialog.show();
        userManager.registerFriendOfUser(
                req,
                addFriendHandler(userManager, user)
        );
    }

    /**
     * On success it marks the user as a friend (friend state 1, favorite 0, block 0, friendIdx set
     * to the user's own index) and writes it to the local table. It then refreshes the lists
     * without favorites and adds one to the viewer's stored following count. The result dialog
     * comes last, and its confirm draws the following state.
     */
    private ResponseListener addFriendHandler(UserManager userManager, UserInfo user) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        user.setFriendState(1);
                        user.setFavoriteState(0);
                        user.setBlockState(0);
                        user.setFriendIdx(user.getUserIdx());

                        saveUserInfo(user, false); 
                        sendFollowRefresh(false);

                        UserDetail userDetail = userManager.loadUserInfo(getActivity());

                        // Stored count "12" becomes "13". A null or empty count becomes the
                        // common_num_one string. A non-numeric count makes Integer.valueOf throw,
                        // and the catch leaves the value unchanged.
                        String myFollowingNumStr = userDetail.getFollowingNum();
                        if (myFollowingNumStr != null && !myFollowingNumStr.isEmpty()) {
                            try {
                                int myFollowingNum = Integer.valueOf( myFollowingNumStr);
                                myFollowingNum++;
                                userDetail.setFollowingNum(
                                        String.valueOf(
                                                myFollowingNum
                                        )
                                );
                            } catch(NumberFormatException e) {

                            }
                        } else {
                            userDetail.setFollowingNum(
                                    getString(
                                            R.string.common_num_one
                                    )
                            );
                        }

                        userManager.saveUserInfo(
                                getActivity(),
                                userDetail
                        );

                        if (bottomSheet != null) {
                            bottomSheet.dismiss();
                        }

                        // The icon and menu change only when the user confirms this dialog,
                        // because showResultDialog calls showFollowingState from its confirm
                        // listener.
                        showResultDialog(
                                getString( 
                                        R.string.user_profile_add_following
                                ),
                                true,
                                user.getUserIdx()
                        );
                        if (getActivity() != null) {   getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh")); }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (bottomSheet != null) {
                            bottomSheet.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (bottomSheet != null) {
                        bottomSheet.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "registerFriendHandler");
                }
            }
        };
    }

    private void uploadProfileImage(String path) {
        // 이미지를 비트맵으로 불러와 파일로 저장한 뒤 업로드한다.
        loadingDialog.show();

        Glide.with(getActivity()).asBitmap().load("file://" + path).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                String filePath = Prefs.getFilePath(getActivity(),System.currentTimeMillis() + ".jpg");
                AppUtils.saveBitmap(resource, filePath);
                ProfileImageUploadRequest req = new ProfileImageUploadRequest();
                final UserManager userManager = new UserManager();
                req.setToken(
                        userManager.getKey(getActivity())
                );
                req.setFilePath(
                        filePath
                );
                userManager.registerProfileImage(
                        req,
                        profileImageHandler(userManager)
                );

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                LogUtils.printError(TAG, e);
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                return false;
            }
        }).submit();

        // This runs right after submit() and does not wait for the callbacks, so the dialog is
        // dismissed as soon as the load has been queued.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * On success it shows the uploaded image from its base URL plus file name and enables the
     * avatar only when the file name is non-blank. It stores the file name in the saved UserDetail
     * and tells the account tab to refresh with the same URL.
     */
    private ResponseListener profileImageHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ProfileImage profileImage = (ProfileImage) cmd.getResult().get("profile_image");
                        String filePath = profileImage.getUrl() + profileImage.getFileName();
                        BitmapTransformation[] transformations = {new CenterCrop(), new CircleCrop()};

                        Glide.with(getActivity()).load(filePath).placeholder(R.drawable.ico_myaccount).transform(transformations)
                                .into(profileImageView);

                        if (profileImage.getFileName() != null && !profileImage.getFileName().trim().isEmpty() ) {
                            profileImageView.setClickable(true);
                            profileImageView.setEnabled(true);
                        }

                        UserDetail userDetail = userManager.loadUserInfo(getActivity());
                        userDetail.setProfileImage(
                                profileImage.getFileName()
                        );
                        userManager.saveUserInfo(getActivity(), userDetail);

                        Intent intent = new Intent("norraren.app.futurepia.messenger.tab.myaccountinfotab.refreshuserprofileimage");
                        // The flag is false, so receivers load the given URL rather than the
                        // default drawable. The same extra names are read by this fragment's
                        // refreshprofileimage branch.
                        intent.putExtra("profile_image_is_need_set_default_image", false);
                        intent.putExtra("profile_image_user_idx", userIdx);
                        intent.putExtra("profile_image_url", filePath);
                        getActivity().sendBroadcast(intent);
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "registerProfileImageHandler");
                    LogUtils.printError(TAG, e);
                }
            }
        };
    }

    /**
     * 발자국 헤더 관련 브로드캐스트를 받는 리시버를 등록한다.
     */
    private void registerFootPrintReceiver() {
        // The method returns early when a receiver is already registered, so repeated onStart
        // calls add no second registration. The receiver is removed only in onDestroy and stays
        // active while the fragment is stopped.
        if (footPrintReceiver != null) {
            return;
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshprofileimage");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount");
            intentFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount");

            // Dispatches by action. Each branch that carries an index compares it with this
            // fragment's userIdx, so several header fragments for different users each react only
            // to their own broadcasts.
            footPrintReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) {
                        return;
                    }

                    if ("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint".equals(intent.getAction())) {
                        int receiverIdx = intent.getIntExtra("foot_print_not_have_foot_print_user_idx", -1);

                        // Unlike the other branches this one does not check for -1, so a broadcast
                        // without the extra matches only while userIdx is also -1.
                        if (receiverIdx != userIdx) {
                            return;
                        }

                        notHaveFootPrintLayout.setVisibility(View.VISIBLE);
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard".equals(intent.getAction())) {
                        hideKeyboard();
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum".equals(intent.getAction())) {
                        // Sent by showFollowingState and showNotFollowingState with this profile's
                        // index. After a follow change, this header asks the server again for the
                        // owner's follower count.
                        int targetIdx = intent.getIntExtra("foot_print_get_follower_num_user_idx", -1);

                        if (targetIdx == -1 || userIdx == -1 || targetIdx != userIdx) {
                            return;
                        }

                        if (followerCountText == null) {
                            return;
                        }

                        requestFollowerNum(String.valueOf(userIdx));
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount".equals(intent.getAction())) {
                        // Matches only the header whose userIdx equals the sent index.
                        // showFollowingState sends the viewer's own index, so the header showing
                        // the viewer's own profile is the one that counts up, for example from 10
                        // to 11.
                        int targetIdx = intent.getIntExtra("foot_print_plus_my_following_count_user_idx", -1);

                        if (targetIdx == -1 || userIdx == -1 || targetIdx != userIdx) {
                            return;
                        }

                        if (followingCountText == null) {
                            return;
                        }

                        try {
                            // followingCount is a long and goes through Float only to reach an int
                            // for formatNumber. If it was still -1, one increment shows 0.
                            followingCount = followingCount + 1;
                            followingCountText.setText(AppUtils.formatNumber(Float.valueOf(followingCount).intValue()));
                        } catch (NumberFormatException e) {

                        }
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount".equals(intent.getAction())) {
                        // Mirror of the increment branch: sent by showNotFollowingState with the
                        // viewer's own index, so the viewer's own header shows one fewer, for
                        // example 11 to 10.
                        int targetIdx = intent.getIntExtra("foot_print_minus_my_following_count_user_idx", -1);

                        if (targetIdx == -1 || userIdx == -1 || targetIdx != userIdx) {
                            return;
                        }

                        try {
                            if (followingCountText == null) {
                                return;
                            }

                            followingCount = followingCount - 1;
                            followingCountText.setText(AppUtils.formatNumber(Float.valueOf(followingCount).intValue()));
                        } catch (NumberFormatException e) {

                        }
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshprofileimage".equals(intent.getAction())) {
                        // The index must be set on both sides; a matching index reloads the
                        // avatar. The default-image flag selects the bundled drawable instead of
                        // the URL.
                        int targetIdx = intent.getIntExtra("profile_image_user_idx", -1);
                        String imageUrl = intent.getStringExtra("profile_image_url");

                        if (targetIdx == -1 || userIdx == -1) {
                            return;
                        }

                        if (targetIdx == userIdx) {
                            boolean isNeedSetDefaultImage = intent.getBooleanExtra("profile_image_is_need_set_default_image", false);

                            loadProfileImage(imageUrl, isNeedSetDefaultImage);
                        }
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount".equals(intent.getAction())) {
                        // Written-footprint broadcasts, including the one footPrintHandler sends,
                        // raise both total and today.
                        int targetIdx = intent.getIntExtra("foot_print_plus_foot_print_count_user_idx", -1);
                        updateFootPrintCount(targetIdx, true, true);
                    } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount".equals(intent.getAction())) {
                        // Deletions always lower the total. Today's count drops only when the
                        // extra says the deleted footprint was from today.
                        int targetIdx = intent.getIntExtra("foot_print_minus_foot_print_count_user_idx", -1);
                        boolean isDeleteFootPrintOfToday = intent.getBooleanExtra("foot_print_is_delete_foot_print_of_today", false);

                        updateFootPrintCount(targetIdx, false, isDeleteFootPrintOfToday);
                    }
                }
            };

            // Registered as not exported, so broadcasts from other apps are not delivered to it.
            ContextCompat.registerReceiver(getContext(), footPrintReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * On success it flips isBlocked back to false, which only changes the block button text, and
     * refreshes the friend lists without touching favorites.
     */
    private ResponseListener removeBlockUserHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        toggleBlockState();
                        sendFollowRefresh(false);
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "removeBlockUserHandler");
                }
            }
        };
    }

    /**
     * The mode is passed to getImageListHandler. Only REQ_CODE_FOR_PROFILE_IMG.ordinal() makes
     * that handler fill the list and open the viewer.
     */
    private void requestImageList(String idx, int mode) {
        ImageListRequest request = new ImageListRequest();
        UserManager userManager = new UserManager();
        request.setToken(userManager.getKey(getActivity()));
        request.setUserIdx(idx);
        userManager.getImageList(request, getImageListHandler(mode, userManager));
    }

    /**
     * On success it deletes the local friend row, refreshes lists including favorites and the
     * follow feed, and closes the sheet. The result dialog's confirm then draws the not-following
     * state using the removed index.
     */
    private ResponseListener removeFriendHandler(UserManager userManager, String userToRemove) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        saveUserInfo(null, true);
                        sendFollowRefresh(true);
                        if (getActivity() != null) {   getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh")); }
                        if (bottomSheet != null) {
                            bottomSheet.dismiss();
                        }
                        showResultDialog(getString(R.string.user_profile_remove_following), false, userToRemove);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if(bottomSheet != null){
                            bottomSheet.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (bottomSheet != null) {
                        bottomSheet.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "reqRemoveFriendHandler");
                }
            }
        };
    }

    /**
     * Asks the gallery for one picture of type 2. The result comes back under request code 1
     * (REQ_CODE_FOR_CHANGE_PROFILE_IMG.ordinal()), where onActivityResult uploads the first path.
     */
    private void openGallery() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);

        intent.putExtra("GALLERY_MAX_SELECT", 1);
        intent.putExtra("GALLERY_TYPE", 2);

        startActivityForResult(intent, RequestCode.REQ_CODE_FOR_CHANGE_PROFILE_IMG.ordinal());
    }

    /**
     * Tells the recommendation list and the friend/favorites list to reload. The flag says whether
     * favorites must reload too. It also clears the shared static flag FeedTypes.enabled.
     */
    private void sendFollowRefresh(boolean needToRefreshFavorites) {
        Intent recommendFriendList = new Intent("norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update");
        getActivity().sendBroadcast(recommendFriendList);

        Intent sendIntentToFriendAndFavoritesList = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
        sendIntentToFriendAndFavoritesList.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", needToRefreshFavorites);
        getActivity().sendBroadcast(sendIntentToFriendAndFavoritesList);

        FeedTypes.enabled = false;
    }

    /**
     * Becoming blocked also draws the not-following state. That state sends the follow-removal
     * broadcasts and, if the user was a friend, the following-count decrement. Becoming unblocked
     * only changes the button text.
     */
    private void toggleBlockState() {
        isBlocked = !isBlocked;

        if (isBlocked) {
            blockUserText.setText(getString(R.string.user_profile_unblock));
            showNotFollowingState(String.valueOf(userIdx));
        } else {
            blockUserText.setText(getString(R.string.mypage_friend_list_block));
        }
    }

    /**
     * Inflated once in onCreate. Every row routes its click into onClick, and the own-profile case
     * hides four rows each time the sheet is shown.
     */
    private void initBottomSheet() {
        bottomSheet = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.view_profile_option_bottom_sheet, null);
        view.findViewById(R.id.btn_bottom_copy_profile_url).setOnClickListener(this);                                                               // 프로필 주소 복사
        bottomInvisibleLayout = (LinearLayout) view.findViewById(R.id.btn_bottom_invisible_user); bottomInvisibleLayout.setOnClickListener(this);   // 이 프로필 지우기
        bottomFollowingLayout = (LinearLayout) view.findViewById(R.id.btn_bottom_following); bottomFollowingLayout.setOnClickListener(this);        // 팔로잉/팔로잉 중지
        bottomFollowingText = (TextView) view.findViewById(R.id.tv_bottom_menu_following_or_unfollowing);
        bottomBlockLayout = (LinearLayout) view.findViewById(R.id.btn_bottom_block_this_user); bottomBlockLayout.setOnClickListener(this);          // 차단하기/차단 해제
        bottomBlockText = (TextView) view.findViewById(R.id.tv_bottom_menu_block_or_unblock_this_user);
        bottomReportLayout = (LinearLayout) view.findViewById(R.id.btn_bottom_report); bottomReportLayout.setOnClickListener(this);                 // 신고하기
        view.findViewById(R.id.btn_bottom_cancle).setOnClickListener(this);                                                                           // 취소
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setContentView(view);
    }

    /**
     *  팔로잉 버튼을 그리기 위해 존재
     * @param idx 팔로잉 할 사람의 고유번호
     */
    private void showFollowingState(String idx) {
        // Draws the followed state: unfollow icon, coin button, no block button. It then sends
        // broadcasts that refresh this profile's follower count and the viewer's following count,
        // and hides the add-friend button for this user in follower lists.
        myMenuLayout.setVisibility(View.GONE);

        selectFollowButton.setVisibility(View.VISIBLE);
        profileOptionButton.setVisibility(View.VISIBLE);
        friendMenuLayout.setVisibility(View.VISIBLE);
        chatWithFriendButton.setVisibility(View.VISIBLE);
        chatWithFriendText.setVisibility(View.VISIBLE);
        sendCoinButton.setVisibility(View.VISIBLE);
        sendCoinText.setVisibility(View.VISIBLE);
        blockUserButton.setVisibility(View.GONE);
        blockUserText.setVisibility(View.GONE);
        unfollowIcon.setVisibility(View.VISIBLE);
        followIcon.setVisibility(View.GONE);

        // Sets both flags in one guarded step, so a reader holding the same lock never sees a
        // friend who is still marked blocked.
        synchronized(this) {
            isBlocked = false;
            isFriend = true;
        }

        Intent getFollowerNumIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afteraddfollowing");
        getFollowerNumIntent.putExtra("foot_print_add_following_user_idx", userIdx);
        getActivity().sendBroadcast(getFollowerNumIntent);

        Intent getFollowerNumIntentToMyFollowing = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        getFollowerNumIntentToMyFollowing.putExtra("foot_print_get_follower_num_user_idx", userIdx);
        getActivity().sendBroadcast(getFollowerNumIntentToMyFollowing);

        try {
            Intent plusMyFollowingCount = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
            UserManager userManager = new UserManager();
            // The viewer's index is stored as a string. If it fails to parse, the catch skips only
            // this broadcast.
            plusMyFollowingCount.putExtra("foot_print_plus_my_following_count_user_idx", Integer.valueOf( userManager.getUserIdx(getActivity())));
            getActivity().sendBroadcast(plusMyFollowingCount);
        } catch (NumberFormatException e) {

        }

        Intent setVisibleAddFriendBtnIntent = new Intent("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        setVisibleAddFriendBtnIntent.putExtra("follower_list_set_visible_add_friend_btn_friend_idx", idx);
        setVisibleAddFriendBtnIntent.putExtra("follower_list_set_visible_add_friend_btn_is_visible", false);
        getActivity().sendBroadcast(setVisibleAddFriendBtnIntent);
    }

    /**
     * Last step of the other-user load when the profile is public. It shows the viewer's avatar
     * and name in the composer, falling back from an empty nickname to the id, enables the
     * composer, and closes the loading dialog.
     */
    private void bindWriterInfo(String url, String imageName, String nickname, String name) {

        BitmapTransformation[] transformations = {new CenterCrop(), new CircleCrop()};

        Glide.with(getActivity()).load(url + imageName).placeholder(R.drawable.ico_myaccount).transform(transformations).into(writerProfileImageView);

        if (nickname == null || nickname.isEmpty()) {
            writerNicknameText.setText(name);
        } else {
            writerNicknameText.setText(nickname);
        }

        writerVisibilityImageView.setEnabled(true);
        writerVisibilityImageView.setClickable(true);

        writeFootPrintButton.setEnabled(true);
        writeFootPrintButton.setClickable(true);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 팔로잉 상태가 아닐 때 팔로잉을 그리기 위해 존재
     * @param idx 팔로잉을 해제한 사람의 고유번호
     */
    private void showNotFollowingState(String idx) {
        // Draws the stranger state: follow icon, block button, no coin button. The following-count
        // decrement is sent only if isFriend was true, so repeated calls lower the viewer's count
        // once.
        myMenuLayout.setVisibility(View.GONE);

        selectFollowButton.setVisibility(View.VISIBLE);
        profileOptionButton.setVisibility(View.VISIBLE);
        friendMenuLayout.setVisibility(View.VISIBLE);
        chatWithFriendButton.setVisibility(View.VISIBLE);
        chatWithFriendText.setVisibility(View.VISIBLE);
        sendCoinButton.setVisibility(View.GONE);
        sendCoinText.setVisibility(View.GONE);
        blockUserButton.setVisibility(View.VISIBLE);
        blockUserText.setVisibility(View.VISIBLE);
        unfollowIcon.setVisibility(View.GONE);
        followIcon.setVisibility(View.VISIBLE);

        synchronized(this) {
            if (isFriend) {
                try {
                    Intent plusMyFollowingCount = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
                    UserManager userManager = new UserManager();
                    plusMyFollowingCount.putExtra("foot_print_minus_my_following_count_user_idx", Integer.valueOf( userManager.getUserIdx(getActivity())));
                    getActivity().sendBroadcast(plusMyFollowingCount);
                } catch (NumberFormatException e) {

                }

                isFriend = false;
            }
        }

        Intent removeFollowingIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afterremovefollowing");
        removeFollowingIntent.putExtra("foot_print_remove_following_user_idx", userIdx);
        getActivity().sendBroadcast(removeFollowingIntent);

        // This extra carries userIdx as a String, unlike the int index extras nearby, so its
        // receiver has to read it with getStringExtra.
        Intent releaseFavoriteIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.releasefavorite");
        releaseFavoriteIntent.putExtra("user_profile_fragment_idx", String.valueOf(userIdx));
        getActivity().sendBroadcast(releaseFavoriteIntent);

        Intent getFollowerNumIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        getFollowerNumIntent.putExtra("foot_print_get_follower_num_user_idx", userIdx);
        getActivity().sendBroadcast(getFollowerNumIntent);

        // The same follower-list broadcast as in showFollowingState, with visibility true so the
        // add-friend button reappears for this user.
        Intent setVisibleAddFriendBtnIntent = new Intent("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        setVisibleAddFriendBtnIntent.putExtra("follower_list_set_visible_add_friend_btn_friend_idx", idx);
        setVisibleAddFriendBtnIntent.putExtra("follower_list_set_visible_add_friend_btn_is_visible", true);
        getActivity().sendBroadcast(setVisibleAddFriendBtnIntent);
    }

    /**
     * Binds the viewer's own profile. Counts come from the followingCount field and from the saved
     * UserDetail strings; an empty string shows the zero resource. It enables the own menu and
     * hides the friend menu. Any exception is swallowed and the finally block still dismisses the
     * loading dialog.
     */
    private void bindProfileInfo(UserDetail info, String visitTotal, String visitToday, String footPrintTotal, String footPrintToday) {
        try {
            BitmapTransformation[] transformations = {new CenterCrop(), new CircleCrop()};

            Glide.with(getActivity()).load(info.getImageUrl() + info.getProfileImage()).placeholder(R.drawable.ico_myaccount).transform(transformations)
                    .into(profileImageView);

            // The long count is widened to float and cut back to int for formatNumber. For
            // example, 42 becomes 42.0f, then 42.
            followingCountText.setText(AppUtils.formatNumber(Float.valueOf(followingCount).intValue()));
            followingFrame.setClickable(true);
            followingFrame.setEnabled(true);

            String followerCount = info.getFollowerNum();
            if (followerCount != null && !followerCount.isEmpty()) {
                // The count string is parsed as a float and truncated, so "1234" is shown as
                // formatNumber(1234).
                followerCountText.setText(AppUtils.formatNumber(Float.valueOf(followerCount).intValue()));
            } else {
                followerCountText.setText(getString(R.string.common_num_zero));
            }

            followerFrame.setClickable(true);
            followerFrame.setEnabled(true);

            String groupCount = info.getGroupCount();
            if (groupCount != null && !groupCount.isEmpty()) {
                memberCountText.setText(AppUtils.formatNumber(Float.valueOf(groupCount).intValue()));
            } else {
                memberCountText.setText(getString(R.string.common_num_zero));
            }

            memberFrame.setClickable(true);
            memberFrame.setEnabled(true);

            // A null or blank profile image file name leaves the avatar untappable, because there
            // is no picture to open.
            if (info.getProfileImage() == null || info.getProfileImage().trim().isEmpty()){
                profileImageView.setClickable(false);
                profileImageView.setEnabled(false);
            } else {
                profileImageView.setClickable(true);
                profileImageView.setEnabled(true);
            }

            visitTotalCountText.setText(visitTotal);
            visitTodayCountText.setText(visitToday);
            footPrintTotalCountText.setText(footPrintTotal);
            footPrintTodayCountText.setText(footPrintToday);

            visitTotalCountText.setVisibility(View.VISIBLE);
            visitTodayCountText.setVisibility(View.VISIBLE);
            footPrintTotalCountText.setVisibility(View.VISIBLE);
            footPrintTodayCountText.setVisibility(View.VISIBLE);

            profilePicButton.setVisibility(View.VISIBLE);
            profilePicButton.setClickable(true);
            profilePicButton.setEnabled(true);

            myAccountText.setVisibility(View.VISIBLE);
            oneVsOneChatText.setVisibility(View.VISIBLE);
            myAccountButton.setVisibility(View.VISIBLE);
            myAccountButton.setClickable(true);
            myAccountButton.setEnabled(true);
            oneVsOneChatButton.setVisibility(View.VISIBLE);
            oneVsOneChatButton.setClickable(true);
            oneVsOneChatButton.setEnabled(true);
            myMenuLayout.setVisibility(View.VISIBLE);
            friendMenuLayout.setVisibility(View.GONE);
            profileOptionButton.setClickable(true);
            profileOptionButton.setEnabled(true);
        } catch (Exception e) {

        } finally {
            if (loadingDialog == null) {
                return;
            }

            loadingDialog.dismiss();
        }
    }

    /**
     * Unblocking happens at once without a prompt. Blocking first asks for confirmation in a
     * message built from userId and userNickname, which bindUserInfo filled; only the right button
     * calls blockUser.
     */
    private void confirmBlockUser() {
        if (isBlocked) {
            unblockUser();
        } else {
            String msg = getString(R.string.mypage_myprofile_block_this_user_confirm_msg, userId, userNickname);
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), msg, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                @Override
                public void onRightClick() {
                    blockUser();
                }
            });
            confirmDialog.setButtonBackgrounds(null, getActivity().getResources().getDrawable(R.drawable.btn_common_warning_bg));
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }
    }

    /**
     * 친구 정보를 DB에 저장하거나, 정보가 없으면 DB에서 삭제한다.
     * @param userInfo 저장할 사용자 정보
     * @param isDelete 사용자 정보가 없을 때 삭제할지 여부
     */
    private void saveUserInfo(UserInfo userInfo, boolean isDelete) {
        DatabaseService databaseService = DatabaseService.getInstance(getActivity());

        if (userInfo != null) {
            // The relation_friends_info row: nickname holds profile_img_domain, email profile_img, phone
            // nick_name, address id, age myself_check, seq friend_idx and points fir_char_category.
            norraren.app.futurepia.messenger.dto2.UserInfo user = new norraren.app.futurepia.messenger.dto2.UserInfo();
            user.setNickname(userInfo.getImageUrl());
            user.setEmail(userInfo.getProfileImage());
            user.setAddress(userInfo.getUserId());
            user.setAge( Integer.valueOf(getString(R.string.common_num_one)));
            user.setPhone(userInfo.getNickname());

            // A friend index equal to the zero resource is replaced by the user's own index. For
            // example, friendIdx "0" with userIdx "57" gives seq 57. addFriendHandler sets
            // friendIdx to the user index beforehand, so both paths store the same key.
            String followingCountStr = userInfo.getFriendIdx();
            if (followingCountStr.equals(getString(R.string.common_num_zero))) { // 0이면 사용자 고유값을 넣는다
                followingCountStr = userInfo.getUserIdx();
            }

            if (followingCountStr != null && !followingCountStr.isEmpty()) {
                try {
                    user.setSeq(Integer.valueOf(followingCountStr));
                } catch (NumberFormatException e) {
                    LogUtils.debug(TAG, e.getMessage());
                }
            }

            // The points column stores a language code worked out from the nickname: the
            // common_num_zero resource for Korean, common_num_one for English and common_num_two
            // for anything else, each parsed as an integer.
            if (AppUtils.getLanguage(getActivity(), user.getPhone()) == FeedTypes.Language.ko) {
                user.setPoints(Integer.valueOf(getString(R.string.common_num_zero)));
            } else if (AppUtils.getLanguage(getActivity(), user.getPhone()) == FeedTypes.Language.en) {
                user.setPoints(Integer.valueOf(getString(R.string.common_num_one)));
            } else {
                user.setPoints(Integer.valueOf(getString(R.string.common_num_two)));
            }

            // Upserts by seq: an existing row with that key is updated, otherwise a new one is
            // inserted.
            if (databaseService.getMessage(user.getSeq()) != null) {
                databaseService.updateMessage(user);
            } else {
                databaseService.insertMessage(user);
            }
        } else {
            // The delete path keys on the fragment's userIdx and acts only when isDelete is true
            // and a row exists.
            if (databaseService.getMessage(userIdx) != null && isDelete) {
                databaseService.deleteMessage(userIdx);
            }
        }
    }

    /**
     * Either the bundled default drawable or the URL with that drawable as placeholder. Both then
     * get center-crop and circle-crop options and go into the avatar view.
     */
    private void loadProfileImage(String url, boolean isNeedToSetDefaultImage) {
        RequestBuilder<Drawable> builder = null;
        if (isNeedToSetDefaultImage) {
            builder = Glide.with(getActivity()).load(Integer.valueOf(R.drawable.ico_myaccount));
        } else {
            builder = Glide.with(getActivity()).load(url).apply(RequestOptions.placeholderOf(R.drawable.ico_myaccount));
        }

        builder.apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.circleCropTransform())
                .into(profileImageView);
    }

    /**
     * Success moves on to the OTP count check and leaves the loading dialog up for
     * coinCountHandler to close. Failure or an exception closes it here.
     */
    private ResponseListener checkAccountHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = walletManager.getRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        requestCoinCount();

                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "checkAccountHandler");
                }
            }
        };
    }
    /**
     * 사용자 프로필 정보를 바인딩하는 메서드
     *
     * @param userInfo 사용자 정보
     * @param isFriend true이면 프로필 내용을 비공개로 표시한다
     */
    private void bindUserInfo(UserInfo userInfo, boolean isFriend) {
        // The user's public setting is overridden to private whenever the second argument is true.
        // A private result hides the result and visit areas and shows the empty layout instead.
        isProfilePublic = userInfo.isProfilePublic();

        if (isFriend)
            isProfilePublic = !isFriend;

        if (!isProfilePublic) {
            resultLayout.setVisibility(View.GONE);

            visitCountLayout.setVisibility(View.GONE);
            footPrintWriterMenuLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        BitmapTransformation[] transformations = {new CenterCrop(), new CircleCrop()};

        Glide.with(getActivity()).load(userInfo.getImageUrl() + userInfo.getProfileImage()).placeholder(R.drawable.ico_myaccount).transform(transformations)
                .into(profileImageView);

        // 팔로잉 숫자 처리
        if (isProfilePublic) {
            // Public profile: the following count is shown and tappable only if the user also made
            // following public; otherwise the private-sign text is shown. A private profile shows
            // the zero resource with the frame disabled.
            if (userInfo.isFollowingPublic()) {
                followingCountText.setText(AppUtils.formatNumber(userInfo.getFollowingCount()));

                followingFrame.setClickable(true);
                followingFrame.setEnabled(true);
            } else {
                followingCountText.setText(getString(R.string.user_profile_private_sign));
                followingFrame.setClickable(false);
                followingFrame.setEnabled(false);
            }
        } else {
            followingCountText.setText(getString(R.string.common_num_zero));
            followingFrame.setClickable(false);
            followingFrame.setEnabled(false);
        }

        // 팔로워 숫자 처리
        if (isProfilePublic) {
            // String.valueOf of the numeric count is never empty. For example, 1500 becomes
            // "1500", then 1500.0f, then formatNumber(1500), and the follower frame is enabled.
            String followerCount = String.valueOf(userInfo.getFollowerCount());

            if (followerCount != null && !followerCount.isEmpty()) {
                followerCountText.setText(AppUtils.formatNumber(Float.valueOf(followerCount).intValue()));

                followerFrame.setClickable(true);
                followerFrame.setEnabled(true);
            } else {
                followerCountText.setText(getString(R.string.common_num_zero));
            }
        } else {
            followerCountText.setText(getString(R.string.common_num_zero));
            followerFrame.setClickable(false);
            followerFrame.setEnabled(false);
        }

        // 멤버 숫자 처리
        if (isProfilePublic) {
            if (userInfo.isGroupPublic()) {
                // The group count string is parsed as a float and truncated, for example "3" to 3.
                // The group setting decides between the number and the private sign.
                memberCountText.setText(AppUtils.formatNumber(Float.valueOf(userInfo.getGroupCount()).intValue()));

                memberFrame.setClickable(true);
                memberFrame.setEnabled(true);
            } else {
                memberCountText.setText(getString(R.string.user_profile_private_sign));
                memberFrame.setClickable(false);
                memberFrame.setEnabled(false);
            }
        } else {
            memberCountText.setText(getString(R.string.common_num_zero));
            memberFrame.setClickable(false);
            memberFrame.setEnabled(false);
        }

        // Visit and footprint numbers are written only for public profiles. These plain integer
        // texts are what updateFootPrintCount parses later.
        if (isProfilePublic) {
            footPrintTotalCountText.setText(String.valueOf(userInfo.getFootPrintTotalCount()));
            footPrintTodayCountText.setText(String.valueOf(userInfo.getFootPrintTodayCount()));

            visitTotalCountText.setText(String.valueOf(userInfo.getVisitTotalCount()));
            visitTodayCountText.setText(String.valueOf(userInfo.getVisitTodayCount()));
        }


        profileOptionButton.setClickable(true);
        profileOptionButton.setEnabled(true);

        userId = userInfo.getUserId();

        // The nickname is filled only when the response is for this profile's user and no nickname
        // is held yet, falling back to the user id. It is used in the block prompt and the
        // invisible-user broadcast.
        if (String.valueOf(userIdx).equals(userInfo.getUserIdx())) {
            if (userNickname == null || userNickname.trim().isEmpty()) {
                userNickname = userInfo.getNickname();

                if (userNickname == null || userNickname.trim().isEmpty()) {
                    userNickname = userInfo.getUserId();
                }
            }
        }

        // Private profiles skip the writer info. The image-list response from the relation handler
        // still closes the loading dialog.
        if (isProfilePublic)
            requestWriterInfo();

    }


    /**
     * Sends the saved account id and stored password crypto value to checkOtpRegister. The
     * response's "count" decides between sending coins and registering OTP.
     */
    private void requestCoinCount() {
        UserDetail userInfo = new UserManager().loadUserInfo(getActivity());
        UserManager userManager = new UserManager();
        ApiRequest request = new ApiRequest();
        request.setUserId(userInfo.getAccount());
        request.setPwCrypto(userManager.getPwCrypto(getActivity()));
        final WalletManager walletManager = new WalletManager();
        walletManager.checkOtpRegister(request, coinCountHandler(walletManager));
    }

    /**
     * Covers the header views. The bottom-sheet rows get their listener in initBottomSheet.
     */
    private void setClickListeners(View rootView) {
        profileImageView.setOnClickListener(this);
        profilePicButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
        oneVsOneChatButton.setOnClickListener(this);
        chatWithFriendButton.setOnClickListener(this);
        sendCoinButton.setOnClickListener(this);
        blockUserButton.setOnClickListener(this);
        writerVisibilityImageView.setOnClickListener(this);
        writeFootPrintButton.setOnClickListener(this);
        profileOptionButton.setOnClickListener(this);
        selectFollowButton.setOnClickListener(this);
        followingFrame.setOnClickListener(this);
        followerFrame.setOnClickListener(this);
        memberFrame.setOnClickListener(this);
    }

    /**
     * A count above zero opens the send-coin screen for this user, reusing an existing instance
     * through REORDER_TO_FRONT. A count of 0 shows a prompt whose right button opens
     * PasswordInputActivity with action_type "OTP"; the left button does nothing.
     */
    private ResponseListener coinCountHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    CmdParam cmd = walletManager.getRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        int cnt = (Integer)(cmd.getResult().get("count"));

                        if (cnt > 0) {
                            // send coin activity
                            final Intent intent = new Intent(getContext(), SendCoinToFriendActivity.class);
                            intent.putExtra("friend_Idx", String.valueOf(userIdx));
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            startActivity(intent);
                        } else {
                            new ConfirmDialog(
                                    getContext(),
                                    getContext().getString(R.string.mypage_account_otp_register_info),
                                    ConfirmDialog.Visibility.VISIBLE,
                                    new ConfirmDialog.LeftClickListener() {
                                        @Override
                                        public void onLeftClick() {
                                            // Do Nothing
                                        }
                                    }, new ConfirmDialog.RightClickListener() {
                                @Override
                                public void onRightClick() {
                                    // OTP Register activity
                                    final Intent intent = new Intent(getContext(), PasswordInputActivity.class);
                                    intent.putExtra("action_type", "OTP");
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "checkOTPRegisterHandler");
                }
            }
        };
    }

    /**
     * Confirmation shown after the profile link has been put on the clipboard. Its confirm does
     * nothing.
     */
    private void showCopyResult(){
        resultDialog = new InfoDialog(
                getActivity(),
                getString(R.string.mypage_myprofile_copy_profile_url_result_msg),
                1,
                new InfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
        resultDialog.show();
    }

    // 채팅 방을 만들고 이동
    private void requestChatRoom(String idx){
        // A null index leaves the member set empty, which is what the one-vs-one button sends. The
        // chat button sends this profile's index. Success opens the created room by its index with
        // CLEAR_TOP.
        final Set<String> userSet = new HashSet<String>();
        if (idx != null) {
            userSet.add(idx);
        }

        final UserManager userManager = new UserManager();
        final CreateChatRequest createChatRequest = new CreateChatRequest(userManager.getKey(getActivity()), userSet);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.createChat(createChatRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        CountHolder countHolder = (CountHolder) cmd.getResult().get("create_chat");
                        Intent intent = new Intent(getActivity(), GroupRoomActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("chat_room_idx", countHolder.getChatRoomIdx());
                        startActivity(intent);
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "createChatRoom");
                }
            }
        });
    }

    /**
     * 친구관련 결과를 보여주는 다이얼로그
     * @param msg 출력 메시지
     * @param showFollowing 확인 후 팔로잉 상태를 그릴지 여부
     * @param idx 대상 사용자의 고유값
     */
    private void showResultDialog(String msg, final boolean showFollowing, final String idx) {
        // Confirming the dialog draws the following state when showFollowing is true, otherwise
        // the not-following state, for the given index.
        resultDialog = new InfoDialog(
                getActivity(),
                msg,
                1,
                new InfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (showFollowing) {
                            showFollowingState(idx);
                        } else {
                            showNotFollowingState(idx);
                        }
                    }
                });
        resultDialog.show();
    }

    /**
     * First step of the other-user chain. The loading dialog shown here stays up through the later
     * requests until a handler further on dismisses it.
     */
    private void requestBlockUserList() {
        final UserManager userManager = new UserManager();

        ChatLabel request = new ChatLabel();
        request.setToken(
                userManager.getKey(getActivity())
        );
        loadingDialog.show();
        userManager.getBlockUserList(
                request,
                getBlockUserListHandler(userManager)
        );
    }

    /**
     * Clears the field after unregistering so a later registerFootPrintReceiver call can register
     * again.
     */
    private void unregisterFootPrintReceiver() {
        if (footPrintReceiver != null) {
            getContext().unregisterReceiver(footPrintReceiver);
            footPrintReceiver = null;
        }
    }

    /**
     * Recomputes isBlocked from scratch by comparing index strings. For example, userIdx 57
     * matches an entry whose index is "57". It then continues with requestMyFriends whether or not
     * a match was found.
     */
    private ResponseListener getBlockUserListHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<UserInfo> list = (List<UserInfo>) AppUtils.convertList(cmd.getResult().get("user_list"), UserInfo.class);
                        isBlocked = false;
                        String userIdxText = String.valueOf(userIdx);
                        for (int i = 0; i < list.size(); i++) {
                            if (userIdxText.equals(list.get(i).getUserIdx())) {
                                isBlocked = true;
                                break;
                            }
                        }
                        requestMyFriends();
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "getBlockUserListHandler");
                }
            }
        };
    }

    /**
     * Only the profile-image mode fills the list. It walks the server list from last to first, so
     * entries a, b, c reach the viewer as c, b, a, all sharing the response's base URL. The viewer
     * opens in mode 1 only if at least one item was added.
     */
    private ResponseListener getImageListHandler(int mode, UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatThread userImageList = (ChatThread) cmd.getResult().get("image_list");
                        List<ProfileInfo> list = null;
                        if (mode == RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal()) {
                            list = userImageList.getProfileImages();
                        }
                        if (list != null) {
                            imageList.clear();
                            for (int i = list.size() - 1; i > -1; i--) {
                                ImageItem imageItem = new ImageItem();
                                ProfileInfo user = list.get(i);
                                imageItem.setBaseUrl(userImageList.getBaseUrl());
                                imageItem.setFileName(user.getFileName());
                                imageItem.setIdx(user.getIdx());
                                imageItem.setDate(user.getDate());
                                imageList.add(imageItem);
                            }

                            if (imageList.size() > 0) {
                                Intent intent = new Intent(getActivity(), ImageViewPagerActivity.class);
                                intent.putExtra("IMGLIST", (Serializable) imageList);
                                intent.putExtra("SHOW_USER_IDX", userIdx);
                                intent.putExtra("SHOW_MODE", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    } else  if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    LogUtils.reportException(getActivity(), TAG, e, "getImageListHandler");
                }
            }
        };
    }

    /**
     * Second step of the other-user chain. Its handler decides isFriend before the user detail is
     * requested.
     */
    private void requestMyFriends() {
        final UserManager userManager = new UserManager();
        final ChatDraft request = new ChatDraft();
        request.setToken(userManager.getKey(getActivity()));
        userManager.getMyFriends(request, myFriendsHandler(userManager));
    }

    /**
     * Same string comparison as the block list, this time setting isFriend. The chain then
     * continues with the profile owner's details.
     */
    private ResponseListener myFriendsHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<UserInfo> list = (List<UserInfo>) AppUtils.convertList(cmd.getResult().get("user_list"), UserInfo.class);
                        String userIdxText = String.valueOf(userIdx);
                        isFriend = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (userIdxText.equals(list.get(i).getUserIdx())) {
                                isFriend = true;
                                break;
                            }
                        }
                        requestUserByIdx(String.valueOf(userIdx));
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getMyFriendsHandler");
                }
            }
        };
    }

    /**
     * Loads the viewer's own details for the own-profile header and shows the loading dialog that
     * bindProfileInfo closes.
     */
    private void requestMyProfile() {
        final UserManager userManager = new UserManager();
        UserInfoRequest request = new UserInfoRequest();
        request.setToken(userManager.getKey(getActivity()));
        request.setUserIdx(userManager.getUserIdx(getActivity()));
        loadingDialog.show();
        userManager.getUserByIdx(request, userInfoForMyInfoHandler(userManager));
    }

    /**
     * Asks the server for a shareable link to this profile. The handler puts it on the clipboard.
     */
    private void requestProfileLink() {
        UserManager userManager = new UserManager();
        ProfileLinkRequest request = new ProfileLinkRequest();
        request.setToken(new UserManager().getKey(getActivity()));
        request.setUserIdx(
                String.valueOf(userIdx)
        );
        userManager.getProfileLink(
                request,
                profileLinkHandler(userManager)
        );
    }

    /**
     * A non-null link is formatted into the mypage_myprofile_profile_url text, placed on the
     * clipboard as plain text, and confirmed with a dialog.
     */
    private ResponseListener profileLinkHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        String profileLink = (String) cmd.getResult().get("profile_link");

                        if (getActivity().getApplicationContext() != null && profileLink != null) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("CopyProfileUrl",
                                    getString(R.string.mypage_myprofile_profile_url, profileLink));
                            clipboard.setPrimaryClip(clip);
                            if (getActivity().getApplicationContext() != null) {
                                showCopyResult();
                            }
                        }
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getProfileLinkHandler");
                }
            }
        };
    }

    /**
     * Third step of the other-user chain: fetches the profile owner's details for
     * userByIdxHandler.
     */
    private void requestUserByIdx(String idx) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(idx);
        userManager.getUserByIdx(userInfoRequest, userByIdxHandler(userManager));
    }

    /**
     * Stores the fresh counts in the fields and writes them into the saved UserDetail before
     * binding. bindProfileInfo reads the follower and group strings from that saved object.
     */
    private ResponseListener userInfoForMyInfoHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo user = (UserInfo)cmd.getResult().get("user_info");

                        followingCount = user.getFollowingCount();
                        followerCount = user.getFollowerCount();

                        UserDetail info = userManager.loadUserInfo(getActivity());
                        info.setFollowingNum(String.valueOf(user.getFollowingCount()));
                        info.setFollowerNum(String.valueOf(user.getFollowerCount()));
                        info.setGroupCount(user.getGroupCount());

                        userManager.saveUserInfo(getActivity(), info);
                        bindProfileInfo(info, String.valueOf(user.getVisitTotalCount()), String.valueOf(user.getVisitTodayCount()), String.valueOf(user.getFootPrintTotalCount()), String.valueOf(user.getFootPrintTodayCount()));
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getUserByIdxForMyInfoHandler");
                    LogUtils.printError(TAG, e);
                }
            }
        };
    }

    /**
     * Fetches only to refresh the follower number after a follow change.
     */
    private void requestFollowerNum(String idx) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(idx);
        userManager.getUserByIdx(userInfoRequest, followerNumHandler(userManager));
    }

    /**
     * Updates just the follower text, casting the count to int. Nothing else on the header
     * changes.
     */
    private ResponseListener followerNumHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo user = (UserInfo)cmd.getResult().get("user_info");

                        if (user != null)
                            followerCountText.setText(AppUtils.formatNumber((int) user.getFollowerCount()));
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getUserByIdxForOnlyGetFollowerNumHandler");
                }
            }
        };
    }

    /**
     * Passes the viewer's image URL, file name, nickname and id to bindWriterInfo, which closes
     * the loading dialog.
     */
    private ResponseListener writerInfoHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo user = (UserInfo)cmd.getResult().get("user_info");
                        bindWriterInfo(user.getImageUrl(), user.getProfileImage(), user.getNickname(), user.getUserId());
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getUserByIdxForWriterInfoHandler");
                    LogUtils.printError(TAG, e);
                }
            }
        };
    }

    /**
     * Keeps the user in the userInfo field, where the follow, unfollow and member clicks read it,
     * records the counts, and moves on to the relation request.
     */
    private ResponseListener userByIdxHandler(UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = cmd.getResult();
                        userInfo = (UserInfo)map.get("user_info");
                        followingCount = userInfo.getFollowingCount();
                        followerCount = userInfo.getFollowerCount();
                        requestUserRelation(userInfo, userIdx); // 팔로잉 여부
                    } else if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.reportException(getActivity(), TAG, e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Blocks the profile owner. blockUserHandler then flips the state, removes the local friend
     * row and refreshes lists.
     */
    public void blockUser() {
        final UserManager userManager = new UserManager();
        final BlockUserRequest request = new BlockUserRequest();
        request.setToken(userManager.getKey(getActivity()));
        request.setBlockUserIdx(String.valueOf(userIdx));
        userManager.registerBlockUser(request, blockUserHandler(userManager));
    }

    /**
     * Removes the block on the profile owner. removeBlockUserHandler flips isBlocked back.
     */
    public void unblockUser() {
        final UserManager userManager = new UserManager();
        final ChatArchive request = new ChatArchive();
        request.setToken(userManager.getKey(getActivity()));
        request.setBlockUserIdx(String.valueOf(userIdx));
        userManager.removeBlockUser(request, removeBlockUserHandler(userManager));
    }


    /**
     * Unfollows the given index with the same 3-second loading timeout as addFriend.
     */
    public void removeFriend(final String idx) {
        final UserManager userManager = new UserManager();
        final ChatLink request = new ChatLink();
        request.setToken(userManager.getKey(getActivity()));
        request.setFriendIdx(idx);

        long startTimeMillis = System.currentTimeMillis();
        // 3 초가 지나도 응답이 없으면 로딩 다이얼로그를 닫는다
        handler.postDelayed(dismissLoadingRunnable, 3000);

        loadingDialog.show();
        userManager.removeFriend(request, removeFriendHandler(userManager, idx));
    }

    /**
     * Must be called before the relation response arrives, since userRelationHandler uses the
     * listener directly.
     */
    public void setProfileUpdateListener(MessageFlagsListener listener) {
        profileUpdateListener = listener;
    }

    /**
     * Acts only on a successful gallery result for request code 1. It uploads the first returned
     * path and ignores a result with no data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.REQ_CODE_FOR_CHANGE_PROFILE_IMG.ordinal()) {
                if (data != null) {
                    ArrayList<String> picked = data.getStringArrayListExtra("GALLERY");
                    if (picked.size() > 0) {
                        uploadProfileImage(picked.get(0));
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Every header button and bottom-sheet row comes through here. The case chosen by view id
     * reads the shared state fields, such as isMyProfile, followIcon visibility and isBlocked, to
     * decide what to do.
     */
    @Override
    public void onClick(View view) {
        final UserManager userManager = new UserManager();

        // Attaches this fragment again to four views on every click, so those views must still be
        // bound when any click arrives.
        writerVisibilityImageView.setOnClickListener(this);
        writeFootPrintButton.setOnClickListener(this);
        profileOptionButton.setOnClickListener(this);
        selectFollowButton.setOnClickListener(this);

        Intent intent = null;
        RequestCode reqCode = null;

        String idx = null;

        switch (view.getId()) {
            case R.id.btn_profile_pic:
                openGallery();
                break;
            case R.id.iv_profile_img:
                requestImageList(String.valueOf(userIdx), RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal());
                break;
            case R.id.btn_my_account:
                intent = new Intent(getActivity(), MyAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reqCode = RequestCode.REQ_CODE_FOR_SHOW_MY_ACCOUNT;
                startActivityForResult(intent, reqCode.ordinal());
                break;
            case R.id.btn_one_vs_one_chatting:
                idx = null;
                requestChatRoom(
                        idx
                );

                break;
            case R.id.btn_chat_with_friend:
                idx = String.valueOf(userIdx);
                requestChatRoom(
                        idx
                );

                break;
            case R.id.btn_send_coin_to_my_friend:
                showSendCoinDialog();
                break;

            case R.id.btn_block_user:
                confirmBlockUser();
                break;
            // Only the viewer's own header opens the friend and favorites list. On another profile
            // the tap does nothing.
            case R.id.frame_following:
                if (!isMyProfile)
                    return;

                try {
                    intent = new Intent(getActivity(), MyFriendAndFavoritesListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    reqCode = RequestCode.REQ_CODE_FOR_SHOW_MY_FRIEND_FAVORITES_LIST;
                    startActivityForResult(intent, reqCode.ordinal());
                } catch (NumberFormatException e) {

                }

                break;
            case R.id.frame_follower:
                // Needs the follower count to be loaded and the profile to be the viewer's own.
                // The list gets the viewer's index, nickname (or id when the nickname is empty)
                // and count.
                if (followerCount == -1)
                    return;

                if (!isMyProfile)
                    return;

                try {
                    intent = new Intent(getActivity(), FollowerListActivity.class);
                    String nickname = userManager.getUserNickname(getActivity());

                    if (nickname == null || nickname.isEmpty()) {
                        nickname = userManager.getUserId(getActivity());
                    }

                    intent.putExtra("find_follower_target_user_idx", userManager.getUserIdx(getActivity()));
                    intent.putExtra("find_follower_target_nickname", nickname);
                    intent.putExtra("find_user_of_follower_num", followerCount);
                    startActivity(intent);
                } catch (NumberFormatException e) {

                }

                break;
            case R.id.frame_member:
                try {
                    // The own profile searches groups by the viewer's parsed index. Another user's
                    // profile uses the index from userInfo and returns when it is missing.
                    if (isMyProfile) {
                        intent = new Intent(getActivity(), GroupRoomListActivity.class);
                        intent.putExtra("user_nickname", userManager.getUserNickname(getActivity()));
                        intent.putExtra("user_idx_for_search", Integer.valueOf(userManager.getUserIdx(getActivity())));
                        reqCode = RequestCode.REQ_CODE_FOR_SHOW_MY_GROUP_ROOM_MEMBER_LIST;
                        // 내가 개설한 그룹운영방
                    } else {
                        intent = new Intent(getActivity(), GroupRoomListActivity.class);
                        // This local variable hides the userIdx field inside this branch, so the
                        // value sent is the one parsed from userInfo.
                        int userIdx = -1;
                        if (this.userInfo != null && this.userInfo.getUserIdx() != null
                                && !this.userInfo.getUserIdx().isEmpty()) {
                            userIdx = Integer.valueOf(this.userInfo.getUserIdx());
                        }
                        if (userIdx == -1) {
                            return;
                        }

                        intent.putExtra("user_idx_for_search", userIdx);
                        intent.putExtra("user_nickname", this.userInfo.getNickname());
                        reqCode = RequestCode.REQ_CODE_FOR_SHOW_MY_GROUP_ROOM_MEMBER_LIST;
                        // 해당 유저가 개설한 그룹운영방
                    }
                    startActivityForResult(intent, reqCode.ordinal());
                } catch (NumberFormatException e) {
                }

                break;
            case R.id.iv_foot_print_writer_set_visibility:
                // Switches between public and secret and swaps the icon to match. The next
                // writeFootPrint sends the new setting.
                if (isPublicFootPrint) {
                    isPublicFootPrint = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_profile_scret);
                    writerVisibilityImageView.setImageDrawable(drawable);
                } else {
                    isPublicFootPrint = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_list_public);
                    writerVisibilityImageView.setImageDrawable(drawable);
                }

                break;
            case R.id.btn_write_foot_print:
                // Drops a second tap within 500 ms. For example, taps 300 ms apart send only one
                // footprint; the time is recorded before the empty-text check.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                if (!footPrintEditText.getText().toString().trim().isEmpty()) {
                    loadingDialog.show();
                    writeFootPrint();
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.user_profile_empty_input_err_msg));
                }

                break;
            // For the viewer's own profile the hide, follow, block and report rows are hidden.
            // Otherwise the block row text follows isBlocked and the follow row text follows which
            // follow icon is visible.
            case R.id.btn_profile_option:
                if (bottomSheet != null) {
                    if (userManager.getUserIdx(getActivity()).equals(String.valueOf(userIdx))) {
                        bottomInvisibleLayout.setVisibility(View.GONE);
                        bottomFollowingLayout.setVisibility(View.GONE);
                        bottomBlockLayout.setVisibility(View.GONE);
                        bottomReportLayout.setVisibility(View.GONE);
                    } else {
                        if (isBlocked) {
                            bottomBlockText.setText(getString(R.string.mypage_myprofile_unblock_this_user));
                        } else {
                            bottomBlockText.setText(getString(R.string.mypage_myprofile_block_this_user));
                        }

                        if (followIcon.getVisibility() == View.VISIBLE) {
                            bottomFollowingText.setText(getString(R.string.mypage_profile_ui_bottom_menu_following));
                        } else {
                            bottomFollowingText.setText(getString(R.string.mypage_profile_ui_bottom_menu_unfollowing));
                        }
                    }

                    bottomSheet.show();
                }
                break;
            // A visible follow icon means not yet following, so the tap follows. Otherwise it
            // unfollows. Both need userInfo from the load chain.
            case R.id.btn_select_follow:
                if (followIcon.getVisibility() == View.VISIBLE) {
                    if (userInfo != null) addFriend(userInfo);
                } else {
                    if (userInfo != null) removeFriend(userInfo.getUserIdx());
                }

                break;
            case R.id.btn_bottom_copy_profile_url:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                requestProfileLink();
                break;
            // Asks the feed list identified by userIdx and profileUiUniqueId to hide this user,
            // giving the nickname, index and id for its prompt.
            case R.id.btn_bottom_invisible_user:
                Intent invisibleUserFeed = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.invisibleuserfeed");
                invisibleUserFeed.putExtra("foot_print_feed_list_fragment_idx", userIdx);
                invisibleUserFeed.putExtra("foot_print_feed_list_sender_profile_ui_unique_id", profileUiUniqueId);
                invisibleUserFeed.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_nickname", userNickname);
                invisibleUserFeed.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_idx", userIdx);
                invisibleUserFeed.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_id", userId);
                getActivity().sendBroadcast(invisibleUserFeed);

                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }

                break;
            case R.id.btn_bottom_following:
                if (followIcon.getVisibility() == View.VISIBLE) {
                    if (userInfo != null) addFriend(userInfo);
                } else {
                    if (userInfo != null) removeFriend(userInfo.getUserIdx());
                }

                break;
            case R.id.btn_bottom_block_this_user:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }

                confirmBlockUser();
                break;
            // Sends the report request for this profile's feed list, tagged with the same two
            // identifiers as the hide broadcast.
            case R.id.btn_bottom_report:
                Intent reportFeed = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.reportfeed");
                reportFeed.putExtra("foot_print_feed_list_fragment_idx", userIdx);
                reportFeed.putExtra("foot_print_feed_list_sender_profile_ui_unique_id", profileUiUniqueId);
                getActivity().sendBroadcast(reportFeed);

                break;
            case R.id.btn_bottom_cancle:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }

                break;
        }
    }

    /**
     * Without arguments userIdx stays -1. isMyProfile compares the string forms of the two
     * indexes, and the sheet is built here so it exists before the first click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userIdx = getArguments().getInt("useridx");
            profileUiUniqueId = getArguments().getInt("profile_ui_unique_id", -1);
        }

        UserManager userManager = new UserManager();
        isMyProfile = String.valueOf(userIdx).equals(userManager.getUserIdx(getActivity()));

        initBottomSheet();
    }

    /**
     * Binds the views and starts loading. The viewer's own profile hides the footprint composer
     * and requests its own details. Any other profile starts the block-list chain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.row_profile_header_private, container, false);

        bindViews(rootView);
        setClickListeners(rootView);

        if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(userIdx))) {
            footPrintWriterMenuLayout.setVisibility(View.GONE);
            requestMyProfile();
        } else {
            loadBlockUserList();
        }

        return rootView;
    }

    /**
     * Clears the view fields and lists so later callbacks find null references, and unregisters
     * the receiver that onStart registered.
     */
    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestory()");
        loadingDialog = null;
        profileImageView = null;
        profilePicButton = null;
        followingCountText = null;
        followerCountText = null;
        memberCountText = null;
        myAccountButton = null;
        myAccountText = null;
        oneVsOneChatButton = null;
        oneVsOneChatText = null;
        friendMenuLayout = null;
        chatWithFriendButton = null;
        chatWithFriendText = null;
        sendCoinButton = null;
        sendCoinText = null;
        blockUserButton = null;
        bottomInvisibleLayout = null;
        bottomFollowingLayout = null;
        bottomBlockLayout = null;
        bottomReportLayout = null;
        bottomFollowingText = null;
        bottomBlockText = null;
        blockUserText = null;
        visitTotalCountText = null;
        visitTodayCountText = null;
        footPrintTotalCountText = null;
        footPrintTodayCountText = null;
        emptyLayout = null;
        resultLayout = null;
        visitCountLayout = null;
        footPrintWriterMenuLayout = null;
        writerProfileImageView = null;
        writerNicknameText = null;
        writerVisibilityImageView = null;
        writeFootPrintButton = null;
        footPrintEditText = null;
        notHaveFootPrintLayout = null;
        followingFrame = null;
        followerFrame = null;
        memberFrame = null;
        profileOptionButton = null;
        selectFollowButton = null;
        followIcon = null;
        unfollowIcon = null;

        if (stringList != null) {
            stringList.clear();
        }
        stringList = null;

        if (imageList != null) {
            imageList.clear();
        }
        imageList = null;

        userInfo = null;
        bottomSheet = null;

        unregisterFootPrintReceiver();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers the receiver each time the fragment starts. The registration method returns early
     * when it is already active.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerFootPrintReceiver();
    }
}
