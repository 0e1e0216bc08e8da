/*
 * Builds and drives the header of a user's profile page: the profile image, the following,
 * follower and member counts, the visit and footprint counts, the footprint writer, and the menus
 * for the viewer's own profile or someone else's. When the shown user is the logged-in user, one
 * user-info request fills the header. For anyone else, a chain of callbacks runs in order: block
 * list, my friends, user info, relation, favorites, then bindProfile, which starts the image-list
 * and writer-info requests. Each step stores its result in shared fields (isBlocked,
 * isFriendFollowing, userInfo, isFollowing, isFavorite, the counts) that later steps and click
 * handlers read. A receiver registered in onStart and removed in onDestroy applies app broadcasts
 * that name this profile's userIdx. Follow, block, footprint, chat and coin actions send server
 * requests, then broadcast their results to other screens and to this fragment itself.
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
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
import norraren.app.futurepia.messenger.activity.setting.MyFriendOfFriendListActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.SendCoinToFriendActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatLabel;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.ChatSticker;
import norraren.app.futurepia.messenger.api.request.ChatThread;
import norraren.app.futurepia.messenger.api.request.ChatVote;
import norraren.app.futurepia.messenger.api.request.ImageListRequest;
import norraren.app.futurepia.messenger.api.request.ChatDraft;
import norraren.app.futurepia.messenger.api.request.ProfileImage;
import norraren.app.futurepia.messenger.api.request.ProfileImageUploadRequest;
import norraren.app.futurepia.messenger.api.request.ProfileLinkRequest;
import norraren.app.futurepia.messenger.api.request.ChatArchive;
import norraren.app.futurepia.messenger.api.request.ChatLink;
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
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * Implements View.OnClickListener so every header control and every bottom-sheet row sends its
 * clicks to the single onClick switch, which picks the action by view id.
 */
public class FootPrintHeaderFragment extends Fragment implements View.OnClickListener {
    /**
     * Created once in onCreate by createBottomSheet. Its row texts are set again each time the
     * option button shows it, so they follow the current block and follow state.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Created in bindViews and replaced in checkAccount. onDestroy sets it to null, which is why
     * every response handler checks it for null before dismissing it.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Holds the most recent InfoDialog, either the follow or unfollow confirmation or the
     * copy-link result.
     */
    private InfoDialog messageDialog = null;

    // 프로파일 이미지 영역
    private ImageView profileImage = null;
    /**
     * Enabled only by bindUserProfile for the viewer's own profile. A click opens the single-image
     * gallery picker, whose result feeds updateProfileImage.
     */
    private FrameLayout profilePicButton = null;

    // 팔로잉 영역
    private TextView followingCountView = null;

    // 팔로워 영역
    private TextView followerCountView = null;

    // 멤버 영역
    private TextView memberCountView = null;

    // 자신의 프로파일 메뉴 영역
    private LinearLayout myMenuLayout = null;
    /**
     * Own-profile menu: the account screen and a chat room created with an empty member set.
     * bindUserProfile makes these visible and enables them.
     */
    private FrameLayout myAccountButton = null;
    private TextView myAccountText = null;
    private FrameLayout oneVsOneChatButton = null;
    private TextView oneVsOneChatText = null;

    // 다른 사용자의 프로파일 메뉴 영역
    private LinearLayout friendMenuLayout = null;
    /**
     * Other-user menu. createFavoriteListHandler, showFollowingState and showUnfollowingState
     * switch it between chat plus send-coin (while following) and chat plus block (while not
     * following).
     */
    private FrameLayout chatWithFriendButton = null;
    private TextView chatWithFriendText = null;
    private FrameLayout sendCoinButton = null;
    private TextView sendCoinText = null;
    /**
     * Shown only while the viewer does not follow this user. blockUserText switches its label
     * between block and unblock according to isBlocked.
     */
    private FrameLayout blockUserButton = null;

    // 바텀 메뉴
    private LinearLayout invisibleUserLayout = null;
    /**
     * Bottom-sheet rows found in createBottomSheet, not bindViews, so they exist from onCreate,
     * before the header view is inflated.
     */
    private LinearLayout bottomFollowingLayout = null;
    private LinearLayout bottomBlockLayout = null;
    private LinearLayout bottomReportLayout = null;
    private TextView bottomFollowingText = null;
    private TextView bottomBlockText = null;
    /**
     * Label of the header's block button, not of the bottom sheet. toggleBlock and the favorites
     * handler set it from isBlocked.
     */
    private TextView blockUserText = null;

    // 방문수 및 발자국 수 영역
    private TextView visitTotalCountView = null;
    /**
     * The footprint count views hold plain integers written with String.valueOf, because
     * updateFootPrintCount parses their text back with Integer.valueOf to adjust them.
     */
    private TextView visitTodayCountView = null;
    private TextView footPrintTotalCountView = null;
    private TextView footPrintTodayCountView = null;

    /**
     * bindProfile shows emptyLayout and hides resultLayout when the other user's profile is not
     * visible to the viewer.
     */
    private LinearLayout emptyLayout = null;
    private LinearLayout resultLayout = null;

    // 방문수 카운트 영역
    private LinearLayout visitCountLayout = null;

    // 발자국 작성 영역
    private LinearLayout writerMenuLayout = null;
    /**
     * Writer area for leaving a footprint on the shown profile. requestWriterInfo fills it with
     * the logged-in user's own image and nickname, not the profile owner's.
     */
    private ImageView writerProfileImage = null;
    private TextView writerNicknameView = null;
    /**
     * Toggles isPublicPhoto and swaps the icon between public and private. The flag becomes the
     * secret "N"/"Y" value in writeFootPrint.
     */
    private ImageView writerVisibilityButton = null;
    private FrameLayout writeFootPrintButton = null;
    /**
     * Its text is trimmed before it is checked for emptiness and before it is sent. Its window
     * token is what hideKeyboard passes to the input method manager.
     */
    private EditText footPrintEditText = null;

    /**
     * The nothavefootprint broadcast shows it for a matching userIdx, and a successful footprint
     * write hides it.
     */
    private LinearLayout noFootPrintLayout = null;

    /**
     * These count frames open list screens. They stay disabled until a bind method decides that
     * the matching count may be shown.
     */
    private FrameLayout followingFrame = null;
    private FrameLayout followerFrame = null;
    private FrameLayout memberFrame = null;

    // 프로파일 옵션 버튼
    private FrameLayout profileOptionButton = null;

    // 팔로우 버튼
    private FrameLayout selectFollowButton = null;
    /**
     * Which of the two icons is visible is the follow state that onClick reads: followIcon visible
     * means "not following", so a tap sends a follow request.
     */
    private ImageView followIcon = null;
    private ImageView unfollowIcon = null;

    private View rootView = null;

    /**
     * userId is copied from the loaded UserInfo in bindProfile. It and nickname fill the block
     * confirmation message and the invisible-user broadcast.
     */
    private String userId = null;
    private String nickname = null;

    /**
     * Read from the arguments in onCreate. The receiver ignores a broadcast when either its extra
     * or this field is -1, and compares the two for equality otherwise.
     */
    private int userIdx = -1;
    /**
     * Defaults to -1 when absent. It is only forwarded in the invisible-user and report broadcasts
     * so that receivers can tell which profile screen sent them.
     */
    private int profileUiUniqueId = -1;
    /**
     * Reset and recomputed from the block list on each load of another user's profile. After that,
     * only toggleBlock changes it, following a successful block or unblock response.
     */
    private boolean isBlocked = false;
    /**
     * isFollowing is the relation request's hidden (blocked) flag; isFriendFollowing comes from my
     * friends list.
     */
    private boolean isFollowing = false;
    /**
     * Besides choosing the menu, this flag decides in showUnfollowingState whether a
     * minus-my-following broadcast is sent, so an unfollow only decrements the count when a follow
     * was recorded.
     */
    private boolean isFriendFollowing = false;
    /**
     * Starts true to match the public icon set in bindViews. writeFootPrint maps true to secret
     * "N" and false to "Y".
     */
    private boolean isPublicPhoto = true;
    /**
     * Fixed in onCreate by comparing the text of userIdx with the stored logged-in idx. The
     * following, follower and member clicks branch on it.
     */
    private boolean isMyProfile = false;
    /**
     * Recomputed by bindProfile: true only when the user's profile is public and isFollowing is
     * false.
     */
    private boolean isProfileVisible = true;
    /**
     * Set by the favorites scan and only passed on through the callback in bindProfile.
     */
    private boolean isFavorite = false;

    ArrayList<String> stringList = null;
    /**
     * Refilled by createImageViewerHandler with the newest image first and passed to
     * ImageViewPagerActivity as a Serializable extra.
     */
    List<ImageItem> imageList = null;

    // 사용자 정보
    UserInfo userInfo = null;

    /**
     * Elapsed-realtime stamp of the last accepted write tap. onClick ignores write taps that come
     * within 500 ms of it.
     */
    private long lastClickTime = 0;

    /**
     * -1 until a user-info response arrives. The plus and minus broadcasts then change it by one
     * and reformat it, for example 12 becomes 13 on a plus.
     */
    private long followingCount = -1; // 팔로잉 수
    /**
     * -1 until a user-info response arrives. A follower-frame click does nothing while it is still
     * -1, and once loaded it is passed on as find_user_of_follower_num.
     */
    private long followerCount = -1; // 팔로워 수

    /**
     * Set by newInstance through setCallback and kept in a field rather than in the arguments
     * Bundle. bindProfile and bindUserProfile call it once binding is finished.
     */
    private MessageFlagsListener callback = null;

    /**
     * Non-null means registered. registerReceiver2 returns early when it is set, and
     * unregisterReceiver2 clears it after unregistering.
     */
    private BroadcastReceiver receiver = null;

    // 일정 시간 후 로딩 다이얼로그를 닫는다.
    Handler handler = new Handler();
    /**
     * Posted 3000 ms after a follow or unfollow request, so the loading dialog is closed by then
     * even when no response has arrived.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Request codes are the constants' ordinal() values, so reordering the constants changes the
     * codes. onActivityResult matches only REQ_CODE_FOR_CHANGE_PROFILE_IMG.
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
     * Stores both ids in the arguments Bundle so onCreate can read them. The callback is attached
     * directly and is not part of the Bundle.
     */
    public static FootPrintHeaderFragment newInstance(int userIdx, int profileUiUniqueId, MessageFlagsListener callback) {
        FootPrintHeaderFragment fragment = new FootPrintHeaderFragment();
        Bundle args = new Bundle();

        args.putInt("useridx", userIdx);
        args.putInt("profile_ui_unique_id", profileUiUniqueId);
        fragment.setArguments(args);

        // The callback must be set before binding finishes, because bindProfile and
        // bindUserProfile call it without a null check.
        fragment.setCallback(callback);

        return fragment;
    }

    /**
     * Registers the broadcast receiver each time the fragment starts. The guard in
     * registerReceiver2 keeps repeated starts from registering twice, and unregistering happens
     * only in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the arguments, decides whether this is the viewer's own profile, and builds the bottom
     * sheet before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt without a default returns 0 when the useridx key is missing, while
        // profile_ui_unique_id falls back to -1 explicitly.
        if (getArguments() != null) {
            userIdx = getArguments().getInt("useridx");
            profileUiUniqueId = getArguments().getInt("profile_ui_unique_id", -1);
        }
        UserManager userManager = new UserManager();
        // Compares text, not numbers: userIdx 42 becomes "42", which must equal the stored
        // logged-in idx string exactly.
        isMyProfile = String.valueOf(userIdx).equals(userManager.getUserIdx(getActivity()));

        // Built here, once, so its rows and listeners exist before the option button can be
        // clicked.
        createBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, as Fragment.onCreateView expects; the
        // fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.row_profile_header, container, false);

        // bindViews must run first, because setOnClickListeners and both load paths use the fields
        // it assigns.
        bindViews(rootView);
        setOnClickListeners(rootView);

        UserManager userManager = new UserManager();
        String myIdx = userManager.getUserIdx(getActivity()); // 로그인 사용자 Idx
        String profileOwnerUserIdx = String.valueOf(userIdx); // 프로파일 소유자 Idx

        // Same text comparison as isMyProfile. Only the own-profile path hides the footprint
        // writer menu and loads through a single request.
        if (myIdx.equals(profileOwnerUserIdx)) { // 자기자신의 프로파일
            writerMenuLayout.setVisibility(View.GONE);
            loadMyProfileRequest();
        } else { // 타인의 프로파일
            // For any other user, the chained requests start here, beginning with the block list.
            loadOtherUserState();
        }

        return rootView;
    }

    /**
     * Entry to the other-user chain. The chain's order matters, because later handlers read flags
     * set by earlier ones.
     */
    private void loadOtherUserState() {
        requestBlockUserList();
    }

    /**
     * Last request in the other-user chain. The token is set only while an activity is attached.
     */
    private void requestFavoriteList(UserInfo userInfo) {

        UserManager userManager = new UserManager();
        ChatSticker chatSticker = new ChatSticker();

        if (getActivity() != null)
            chatSticker.setToken(userManager.getKey(getActivity()));

        userManager.getMyFavoriteFriends(chatSticker, createFavoriteListHandler(userManager, userInfo));
    }

    /**
     * Marks isFavorite when this profile's idx is found in the favorites list, then binds the
     * whole profile and sets the friend menu from isFriendFollowing and isBlocked.
     */
    private HttpRequest.ResponseListener createFavoriteListHandler(final UserManager userManager, final UserInfo userInfo) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // 즐겨찾기 목록
                        List<UserInfo> newUserList = AppUtils.toList(cmdParam.getParamMap().get("user_list"), UserInfo.class);
                        // Reset before the scan so that a true left over from an earlier load
                        // cannot survive a list that no longer contains this user.
                        isFavorite = false;

                        String targetIdx = String.valueOf(userIdx);

                        // A linear scan compares idx strings and stops at the first match; an
                        // empty list leaves isFavorite false.
                        for (int i = 0; i < newUserList.size(); i++) {
                            if (targetIdx.equals(newUserList.get(i).getUserIdx())) {
                                isFavorite = true;
                                break;
                            }
                        }

                        // Must follow the scan, because bindProfile passes isFavorite to the
                        // callback.
                        bindProfile(userInfo, isFollowing);

                        // Fetches the image list only to decide whether tapping the profile image
                        // should open the viewer.
                        requestImageList(String.valueOf(userIdx));

                        // Following: show send-coin and the unfollow icon and hide block. Not
                        // following: hide send-coin, label block from isBlocked, and show the
                        // follow icon.
                        if (isFriendFollowing) {

                            sendCoinButton.setVisibility(View.VISIBLE);
                            sendCoinText.setVisibility(View.VISIBLE);
                            blockUserButton.setVisibility(View.GONE);
                            blockUserText.setVisibility(View.GONE);
                            followIcon.setVisibility(View.GONE);
                            unfollowIcon.setVisibility(View.VISIBLE);
                        } else {

                            sendCoinButton.setVisibility(View.GONE);
                            sendCoinText.setVisibility(View.GONE);

                            // isBlocked comes from the block-list step earlier in the chain, so
                            // the label already matches the server state.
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

                        // Parts shared by both states: chat is always offered for another user,
                        // and the own-profile menu is hidden.
                        chatWithFriendText.setVisibility(View.VISIBLE);
                        chatWithFriendButton.setVisibility(View.VISIBLE);
                        myMenuLayout.setVisibility(View.GONE);
                        friendMenuLayout.setVisibility(View.VISIBLE);

                        profileOptionButton.setVisibility(View.VISIBLE);
                        selectFollowButton.setVisibility(View.VISIBLE);

                        // Turns on again the controls that bindViews disabled before any data
                        // arrived.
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
                    } else {
                        // On a failed check the loading dialog is closed and the friend controls
                        // stay disabled.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getFavoritesFriendListHandler");
                }
            }
        };
    }

    /**
     * Looks up every header view, creates the loading dialog and the image lists, then disables
     * all controls until data arrives. createImageListHandler calls it again when profileImage is
     * null.
     */
    private void bindViews(View view) {
        profileImage = (ImageView) view.findViewById(R.id.iv_profile_img);
        profilePicButton = (FrameLayout) view.findViewById(R.id.btn_profile_pic);

        followingCountView = (TextView) view.findViewById(R.id.tv_following_num);
        followerCountView = (TextView) view.findViewById(R.id.tv_follower_num);
        memberCountView = (TextView) view.findViewById(R.id.tv_member_num);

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

        visitTotalCountView = (TextView) view.findViewById(R.id.tv_visit_total_count);
        visitTodayCountView = (TextView) view.findViewById(R.id.tv_visit_today_count);
        footPrintTotalCountView = (TextView) view.findViewById(R.id.tv_footprint_total_count);
        footPrintTodayCountView = (TextView) view.findViewById(R.id.tv_footprint_today_count);

        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);

        resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        visitCountLayout = (LinearLayout) view.findViewById(R.id.linear_visit_count);

        writerMenuLayout = (LinearLayout) view.findViewById(R.id.linear_foot_print_writer_menu);
        writerProfileImage = (ImageView) view.findViewById(R.id.iv_foot_print_writer_profile_img);
        writerNicknameView = (TextView) view.findViewById(R.id.tv_foot_print_writer_nickname);

        writerVisibilityButton = (ImageView) view.findViewById(R.id.iv_foot_print_writer_set_visibility);
        // Sets the default icon to public so it matches the initial isPublicPhoto value of true.
        Drawable drawable = getResources().getDrawable(R.drawable.ico_list_public); // public
        writerVisibilityButton.setImageDrawable(drawable);

        writeFootPrintButton = (FrameLayout) view.findViewById(R.id.btn_write_foot_print);
        footPrintEditText = (EditText) view.findViewById(R.id.etxt_foot_print_content);
        noFootPrintLayout = (LinearLayout) view.findViewById(R.id.linear_not_have_foot_print);

        // 프로파일 옵션
        profileOptionButton = (FrameLayout) view.findViewById(R.id.btn_profile_option);

        // 팔로우 버튼
        selectFollowButton = (FrameLayout) view.findViewById(R.id.btn_select_follow);
        followIcon = (ImageView) view.findViewById(R.id.iv_follow);
        unfollowIcon = (ImageView) view.findViewById(R.id.iv_unfollow);

        followingFrame = (FrameLayout) view.findViewById(R.id.frame_following);
        followerFrame = (FrameLayout) view.findViewById(R.id.frame_follower);
        memberFrame = (FrameLayout) view.findViewById(R.id.frame_member);

        // Each call creates a fresh LoadingDialog and replaces the field, so a dialog shown before
        // a rebind is no longer referenced.
        loadingDialog = new LoadingDialog(getActivity());
        stringList = new ArrayList<>();
        imageList = new ArrayList<>();

        // 정보를 받아오기 전까지 버튼을 비활성화한다.
        disableClickables();
        disableViews();
    }

    /**
     * Pairs with disableViews. Each bind or response method later turns back on only the controls
     * that make sense for the data it received.
     */
    private void disableClickables() {
        profileImage.setClickable(false);
        profilePicButton.setClickable(false);
        myAccountButton.setClickable(false);
        oneVsOneChatButton.setClickable(false);
        chatWithFriendButton.setClickable(false);
        sendCoinButton.setClickable(false);
        blockUserButton.setClickable(false);
        writerVisibilityButton.setClickable(false);
        writeFootPrintButton.setClickable(false);

        followingFrame.setClickable(false);
        followerFrame.setClickable(false);
        memberFrame.setClickable(false);

        profileOptionButton.setClickable(false);
        selectFollowButton.setClickable(false);
    }

    /**
     * Disabling as well as making unclickable greys out the controls until the bind methods turn
     * them back on one by one.
     */
    private void disableViews() {
        profileImage.setEnabled(false);
        profilePicButton.setEnabled(false);
        myAccountButton.setEnabled(false);
        oneVsOneChatButton.setEnabled(false);
        chatWithFriendButton.setEnabled(false);
        sendCoinButton.setEnabled(false);
        blockUserButton.setEnabled(false);
        writerVisibilityButton.setEnabled(false);
        writeFootPrintButton.setEnabled(false);

        followingFrame.setEnabled(false);
        followerFrame.setEnabled(false);
        memberFrame.setEnabled(false);

        profileOptionButton.setEnabled(false);
        selectFollowButton.setEnabled(false);
    }

    /**
     * Listens for eight app actions. Each branch, except the keyboard one, acts only when the idx
     * extra equals this fragment's userIdx.
     */
    private void registerReceiver2() {

        if (receiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        // This action's text has a different path than the other seven, so a sender must use
        // exactly this string for the empty-footprint notice to arrive.
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshprofileimage");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount");
        filter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without an action cannot match any branch, so it is ignored.
                if (intent.getAction() == null) {
                    return;
                }

                if ("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint".equals(intent.getAction())) {

                    int userIdx = intent.getIntExtra("foot_print_not_have_foot_print_user_idx", -1);

                    // Several profile headers may be alive at once, so only the one whose userIdx
                    // matches reacts.
                    if (userIdx != FootPrintHeaderFragment.this.userIdx) {
                        return;
                    }

                    noFootPrintLayout.setVisibility(View.VISIBLE);
                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard".equals(intent.getAction())) {
                    hideKeyboard();
                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum".equals(intent.getAction())) {

                    int userIdx = intent.getIntExtra("foot_print_get_follower_num_user_idx", -1);

                    // Also returns when followerCountView is null, which is the case after
                    // onDestroy has cleared the views.
                    if (userIdx == -1 || FootPrintHeaderFragment.this.userIdx == -1
                            || userIdx != FootPrintHeaderFragment.this.userIdx || followerCountView == null) {
                        return;
                    }

                    // Fetches the follower count again from the server rather than adjusting it
                    // locally, because the change concerns the other user's count.
                    requestFollowerCount(String.valueOf(FootPrintHeaderFragment.this.userIdx));

                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount".equals(intent.getAction())) {

                    int userIdx = intent.getIntExtra("foot_print_plus_my_following_count_user_idx", -1);

                    if (userIdx == -1 || FootPrintHeaderFragment.this.userIdx == -1
                            || userIdx != FootPrintHeaderFragment.this.userIdx || followingCountView == null) {
                        return;
                    }

                    try {
                        // Local adjustment: a count of 12 becomes 13 and is shown through
                        // formatCount. It starts from -1 if no count was ever loaded.
                        followingCount = followingCount + 1;
                        followingCountView.setText(AppUtils.formatCount(Float.valueOf(followingCount)));
                    } catch (NumberFormatException e) {
                        return;
                    }

                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount".equals(intent.getAction())) {

                    int userIdx = intent.getIntExtra("foot_print_minus_my_following_count_user_idx", -1);

                    if (userIdx == -1 || FootPrintHeaderFragment.this.userIdx == -1
                            || userIdx != FootPrintHeaderFragment.this.userIdx) {
                        return;
                    }

                    try {
                        // Checked inside the try because the view may already be cleared by
                        // onDestroy.
                        if (followingCountView == null) {
                            return;
                        }
                        followingCount = followingCount - 1;
                        followingCountView.setText(AppUtils.formatCount(Float.valueOf(followingCount)));
                    } catch (NumberFormatException e) {
                    }

                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshprofileimage".equals(intent.getAction())) {

                    // The url may be absent. loadProfileImage then shows the default icon only
                    // when the flag extra is true.
                    int userIdx = intent.getIntExtra("profile_image_user_idx", -1);
                    String url = intent.getStringExtra("profile_image_url");

                    if (userIdx == -1 || FootPrintHeaderFragment.this.userIdx == -1) {
                        return;
                    }

                    if (userIdx == FootPrintHeaderFragment.this.userIdx) {
                        // Only the header showing the changed user reloads its image.
                        loadProfileImage(url, intent.getBooleanExtra("profile_image_is_need_set_default_image", false));
                    }
                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount".equals(intent.getAction())) {

                    // Passes true for the today flag, so a new footprint raises both the total and
                    // today's count.
                    updateFootPrintCount(intent.getIntExtra("foot_print_plus_foot_print_count_user_idx", -1), true, true);

                } else if ("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount".equals(intent.getAction())) {

                    // Only a deletion marked as today's footprint also lowers today's count; the
                    // total always goes down.
                    int userIdx = intent.getIntExtra("foot_print_minus_foot_print_count_user_idx", -1);
                    boolean isDeleteFootPrintOfToday = intent.getBooleanExtra("foot_print_is_delete_foot_print_of_today", false);

                    updateFootPrintCount(userIdx, false, isDeleteFootPrintOfToday);
                }
            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which matches these
        // app-internal actions.
        ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the field after unregistering so a later registerReceiver2 call would register again.
     */
    private void unregisterReceiver2() {

        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Requests the given user's info only to refresh the follower text.
     */
    private void requestFollowerCount(String userIdx) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(userIdx);
        userManager.getUserByIdx(userInfoRequest, createFollowerCountHandler(userManager));
    }

    /**
     * Updates only the follower text. The followerCount field keeps its earlier value, which is
     * what the follower-list intent passes on.
     */
    private HttpRequest.ResponseListener createFollowerCountHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) cmdParam.getParamMap().get("user_info");
                        if (userInfo != null) {
                            // formatCount receives the raw count from UserInfo, the same accessor
                            // bindProfile converts through String.valueOf.
                            followerCountView.setText(AppUtils.formatCount(userInfo.getFollowerCount()));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserByIdxForOnlyGetFollowerNumHandler");
                }
            }
        };
    }

    /**
     * Fills the writer area with the logged-in user's own info, because requestWriterInfo asks for
     * the stored own idx.
     */
    private HttpRequest.ResponseListener createWriterInfoHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        UserInfo userInfo = (UserInfo) cmdParam.getParamMap().get("user_info");

                        // A null user_info throws here, and the catch below closes the dialog and
                        // logs the error.
                        bindWriterInfo(userInfo.getProfileImgUrl(), userInfo.getProfileImgName(), userInfo.getNickname(), userInfo.getUserId());

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserByIdxForWriterInfoHandler");
                    LogUtils.logException("FootPrintHeaderFragment", e);
                }
            }
        };
    }

    /**
     * Asks for this profile's image list. createImageListHandler only uses it to enable or disable
     * the profile image.
     */
    private void requestImageList(String userIdx) {
        ImageListRequest imageListRequest = new ImageListRequest();

        UserManager userManager = new UserManager();
        imageListRequest.setToken(userManager.getKey(getActivity()));
        imageListRequest.setUserIdx(userIdx);

        userManager.getImageList(imageListRequest, createImageListHandler(userManager));
    }

    /**
     * Closes the loading dialog that the block-list step opened. This is where the other-user
     * chain ends.
     */
    private HttpRequest.ResponseListener createImageListHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        List<ProfileInfo> profileImageList = ((ChatThread) cmdParam.getParamMap().get("image_list")).getImageList();

                        // If the views were cleared before the response arrived, they are bound
                        // again and their listeners re-attached before use.
                        if (profileImage == null) {
                            bindViews(rootView);
                            setOnClickListeners(rootView);
                        }

                        // An image viewer makes sense only when at least one image exists; a null
                        // or empty list keeps the image disabled.
                        if (profileImageList != null && profileImageList.size() != 0) {
                            profileImage.setEnabled(true);
                            profileImage.setClickable(true);
                        } else {
                            profileImage.setEnabled(false);
                            profileImage.setClickable(false);
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserImageListHandler");
                }
            }
        };
    }

    /**
     * Step three of the other-user chain, reached from createMyFriendsHandler. Its handler stores
     * the userInfo field.
     */
    private void loadUserInfo(String userIdx) {

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(userIdx);
        userManager.getUserByIdx(userInfoRequest, createUserInfoHandler(userManager));
    }

    /**
     * Own-profile path: shows the loading dialog, which bindUserProfile's finally block later
     * closes.
     */
    private void loadMyProfileRequest() {

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(userManager.getUserIdx(getActivity()));
        // Shown before the request so the dialog is up while the response is awaited.
        loadingDialog.show();
        userManager.getUserByIdx(userInfoRequest, createMyInfoHandler(userManager));
    }

    /**
     * Uses the stored own idx, so the writer preview shows who is about to write.
     */
    private void requestWriterInfo() {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(userManager.getUserIdx(getActivity()));

        userManager.getUserByIdx(userInfoRequest, createWriterInfoHandler(userManager));
    }

    /**
     * Second step of send-coin: after the account check succeeds, OTP registration is checked
     * next.
     */
    private HttpRequest.ResponseListener createCheckAccountHandler(final WalletManager walletManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (walletManager.getRequest().checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        checkOtpRegister();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "checkAccountHandler");
                }
            }
        };
    }

    /**
     * Builds the OTP check from the account name stored in the saved UserDetail and the stored
     * password crypto value.
     */
    private void checkOtpRegister() {
        UserDetail userDetail = new UserManager().loadUserInfo(getActivity());
        UserManager userManager = new UserManager();
        ApiRequest otpCheckRequest = new ApiRequest();
        otpCheckRequest.setUserId(userDetail.getAccountName());
        otpCheckRequest.setPwCrypto(userManager.getPwCrypto(getActivity()));
        WalletManager walletManager = new WalletManager();
        walletManager.checkOtpRegister(otpCheckRequest, createCheckOtpHandler(walletManager));
    }

    /**
     * A count above zero opens SendCoinToFriendActivity for this profile. Zero offers to go to
     * PasswordInputActivity with action_type OTP.
     */
    private HttpRequest.ResponseListener createCheckOtpHandler(final WalletManager walletManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    final CmdParam cmdParam = walletManager.getRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The count is cast from the param map. A missing or non-Integer value
                        // throws, and the catch below logs it.
                        if (((Integer) cmdParam.getParamMap().get("count")).intValue() > 0) {
                            Intent intent = new Intent(getContext(), SendCoinToFriendActivity.class);
                            intent.putExtra("friend_Idx", String.valueOf(userIdx));
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            // The left listener does nothing, so choosing it just closes the
                            // dialog without registering OTP.
                            new ConfirmDialog(getContext(), getContext().getString(R.string.mypage_account_otp_register_info), ConfirmDialog.Visibility.VISIBLE,
                                    new ConfirmDialog.LeftClickListener() {
                                        @Override
                                        public void onLeftClick() {
                                        }
                                    }, new ConfirmDialog.RightClickListener() {
                                @Override
                                public void onRightClick() {
                                    Intent intent = new Intent(getContext(), PasswordInputActivity.class);
                                    intent.putExtra("action_type", "OTP");
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "checkOTPRegisterHandler");
                }
            }
        };
    }

    /**
     * First step of send-coin. A new LoadingDialog replaces the field before it is shown, and the
     * OTP handler closes it.
     */
    private void checkAccount() { // 사용자가 OTP 등록된 계정인지 확인한다
        Token token = new Token(new UserManager().getKey(getActivity()));
        // Later code that dismisses loadingDialog now acts on this new instance.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        WalletManager walletManager = new WalletManager();
        walletManager.checkAccount(token, createCheckAccountHandler(walletManager));
    }

    /**
     * Works from any view in the window. The edit text's token is used because the keyboard is
     * opened for it.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(footPrintEditText.getWindowToken(), 0);
    }

    /**
     * Asks the gallery for at most one picture. The result arrives in onActivityResult under the
     * change-profile-image code.
     */
    private void openGallery() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("GALLERY_MAX_SELECT", 1);
        intent.putExtra("GALLERY_TYPE", 2);
        startActivityForResult(intent, RequestCode.REQ_CODE_FOR_CHANGE_PROFILE_IMG.ordinal());
    }

    /**
     * Acts only on RESULT_OK for the change-profile-image code, and uses the first returned path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.REQ_CODE_FOR_CHANGE_PROFILE_IMG.ordinal()) {
                if (data != null) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("GALLERY");
                    // An empty selection does nothing. A missing GALLERY extra throws here,
                    // because the list is read without a null check.
                    if (pathList.size() > 0) {
                        updateProfileImage(pathList.get(0));
                    }
                }
            }
        }
    }

    /**
     * Loads the picked file as a bitmap, saves it to a new jpg in the app's image path, and
     * uploads that copy as the profile image.
     */
    private void updateProfileImage(String path) {

        loadingDialog.show();

        // submit() has no view target and returns at once, so the final dismiss below does not
        // wait for the listener.
        Glide.with(getActivity())
                .asBitmap()
                .load("file://" + path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // The file name is the current millisecond time plus ".jpg", so a time of
                        // 1234 gives 1234.jpg and each pick gets a new name.
                        String filePath = Prefs.getImagePath(getActivity(), System.currentTimeMillis() + ".jpg");

                        AppUtils.saveBitmap(resource, filePath);
                        ProfileImageUploadRequest profileImageUploadRequest = new ProfileImageUploadRequest();
                        UserManager userManager = new UserManager();
                        profileImageUploadRequest.setToken(userManager.getKey(getActivity()));
                        profileImageUploadRequest.setFilePath(filePath);

                        userManager.registerProfileImage(profileImageUploadRequest, createProfileImageHandler(userManager));

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Returning false lets Glide finish delivering the result normally; the
                        // listener only reacts and does not consume it.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        LogUtils.logException("FootPrintHeaderFragment", e);

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        return false;
                    }
                }).submit();

        // Runs right after submit, so the dialog closes without waiting for the upload;
        // createProfileImageHandler closes it again when the response arrives.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Tells the recommend-friend screen and the friend and favorites screen to refresh. The flag
     * tells the latter whether to update its favorites list too.
     */
    private void sendFollowUpdateBroadcast(boolean follow) {

        Intent intent2 = new Intent("norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update");
        getActivity().sendBroadcast(intent2);

        Intent intent3 = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
        intent3.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", follow);
        getActivity().sendBroadcast(intent3);

        // Sets the shared static FeedTypes.enabled to false.
        FeedTypes.enabled = false;
    }

    /**
     * On success, records the user as a friend in the local database, raises the stored following
     * count by one and shows a confirmation whose confirm updates the header.
     */
    private HttpRequest.ResponseListener createAddFriendHandler(final UserManager userManager, final UserInfo userInfo) {

        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // Friend state 1, not blocked, not a favorite. friendIdx is set to the
                        // user idx so saveUserToDb uses it as the row's seq.
                        userInfo.setFriendState(1);
                        userInfo.setBlockState(0);
                        userInfo.setFavoriteState(0);
                        userInfo.setFriendIdx(userInfo.getUserIdx());

                        saveUserToDb(userInfo, false);
                        sendFollowUpdateBroadcast(false);

                        // The following count is kept as a string in the saved UserDetail; for
                        // example "7" becomes "8" and is saved back.
                        UserDetail userDetail = userManager.loadUserInfo(getActivity());

                        String followingNum = userDetail.getFollowingNum();

                        // Non-numeric text is left unchanged, and empty or null text becomes the
                        // common_num_one string.
                        if (followingNum != null && !followingNum.isEmpty()) {
                            try {
                                userDetail.setFollowingNum(String.valueOf(Integer.valueOf(followingNum) + 1));
                            } catch (NumberFormatException e) {
                            }
                        } else {
                            userDetail.setFollowingNum(getString(R.string.common_num_one));
                        }

                        userManager.saveUserInfo(getActivity(), userDetail);

                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }

                        // The header is switched to the following state only when the user
                        // confirms the dialog, through showFollowingState.
                        showConfirmDialog(getString(R.string.user_profile_add_following), true, userInfo.getUserIdx());

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "registerFriendHandler");
                }
            }
        };

    }

    /**
     * Shows an InfoDialog. On confirm, it runs the follow or unfollow UI change for the given idx.
     */
    private void showConfirmDialog(String message, final boolean isFollowAdd, final String userIdx) {

        messageDialog = new InfoDialog(getActivity(), message, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                if (isFollowAdd) {
                    showFollowingState(userIdx);
                } else {
                    showUnfollowingState(userIdx);
                }
            }
        });
        messageDialog.show();
    }

    /**
     * With a UserInfo, maps it onto a friend row and updates or inserts it by seq. With null and
     * isRemove, deletes the row for this fragment's userIdx.
     */
    private void saveUserToDb(UserInfo userInfo, boolean isRemove) {
        DatabaseService db = DatabaseService.getInstance(getActivity());

        if (userInfo != null) {
            norraren.app.futurepia.messenger.dto2.UserInfo friendInfo = new norraren.app.futurepia.messenger.dto2.UserInfo();
            // The relation_friends_info row: nickname holds profile_img_domain, email profile_img, phone
            // nick_name, address id, age myself_check, seq friend_idx and points fir_char_category.
            friendInfo.setNickname(userInfo.getProfileImgUrl());
            friendInfo.setEmail(userInfo.getProfileImgName());
            friendInfo.setAddress(userInfo.getUserId());
            // Age is set to the integer parsed from the common_num_one resource string.
            friendInfo.setAge(Integer.valueOf(getString(R.string.common_num_one)));
            friendInfo.setPhone(userInfo.getNickname());

            // A friendIdx equal to the common_num_zero string falls back to the user's own idx, so
            // the row is keyed by the user.
            String friendIdx = userInfo.getFriendIdx();
            if (friendIdx.equals(getString(R.string.common_num_zero))) {
                friendIdx = userInfo.getUserIdx();
            }

            // A non-numeric idx is logged and seq stays unset, so the lookup below then uses the
            // default seq.
            if (friendIdx != null && !friendIdx.isEmpty()) {
                try {
                    friendInfo.setSeq(Integer.valueOf(friendIdx));
                } catch (NumberFormatException e) {
                    LogUtils.debug("FootPrintHeaderFragment", e.getMessage());
                }
            }

            // Language bucket from the nickname: ko gives the common_num_zero string, en gives
            // common_num_one, and anything else common_num_two, each parsed to an int.
            friendInfo.setPoints(Integer.valueOf(AppUtils.getLanguage(getActivity(), friendInfo.getPhone()) == FeedTypes.Language.ko
                    ? getString(R.string.common_num_zero)
                    : AppUtils.getLanguage(getActivity(), friendInfo.getPhone()) == FeedTypes.Language.en
                    ? getString(R.string.common_num_one)
                    : getString(R.string.common_num_two)));

            // An existing row with the same seq is updated, so following the same user twice does
            // not create a duplicate.
            if (db.getMessage(friendInfo.getSeq()) != null) {
                db.updateMessage(friendInfo);
            } else {
                db.insertMessage(friendInfo);
            }
        } else if (db.getMessage(userIdx) != null && isRemove) {
            // Uses the int userIdx field, so the removal targets the profile this fragment shows.
            db.deleteMessage(userIdx);
        }
    }

    /**
     * Switches the header to the following state, clears isBlocked, sets isFriendFollowing, and
     * broadcasts the change to other screens and to this fragment's own receiver.
     */
    private void showFollowingState(String userIdx) {

        myMenuLayout.setVisibility(View.GONE);
        profileOptionButton.setVisibility(View.VISIBLE);
        selectFollowButton.setVisibility(View.VISIBLE);
        friendMenuLayout.setVisibility(View.VISIBLE);
        chatWithFriendButton.setVisibility(View.VISIBLE);
        chatWithFriendText.setVisibility(View.VISIBLE);
        sendCoinButton.setVisibility(View.VISIBLE);
        sendCoinText.setVisibility(View.VISIBLE);
        blockUserButton.setVisibility(View.GONE);
        blockUserText.setVisibility(View.GONE);
        unfollowIcon.setVisibility(View.VISIBLE);
        followIcon.setVisibility(View.GONE);

        // Both flags change together under this fragment's monitor, the same lock
        // updateFootPrintCount takes.
        synchronized (this) {
            isBlocked = false;
            isFriendFollowing = true;
        }

        // Announces the new follow with this profile's int idx.
        Intent intent1 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afteraddfollowing");
        intent1.putExtra("foot_print_add_following_user_idx", this.userIdx);
        getActivity().sendBroadcast(intent1);

        // 상대방의 팔로워 수를 다시 가져온다.
        Intent intent4 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        // This fragment's own receiver matches this and fetches the follower count again from the
        // server.
        intent4.putExtra("foot_print_get_follower_num_user_idx", this.userIdx);
        getActivity().sendBroadcast(intent4);

        // 나의 팔로잉을 하나 증가한다.
        try {
            Intent intent5 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
            // Sends the logged-in idx, so only the viewer's own profile header, if one is alive,
            // raises its following count. A non-numeric stored idx skips the broadcast.
            intent5.putExtra("foot_print_plus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
            getActivity().sendBroadcast(intent5);
        } catch (NumberFormatException e) {
        }

        // Tells the follower list to hide its add-friend button for this user; the idx is sent as
        // the given string.
        Intent intent2 = new Intent("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        intent2.putExtra("follower_list_set_visible_add_friend_btn_friend_idx", userIdx);
        intent2.putExtra("follower_list_set_visible_add_friend_btn_is_visible", false);
        getActivity().sendBroadcast(intent2);
    }

    /**
     * Switches the header to the not-following state. It is also called by toggleBlock when a
     * block succeeds, which is why the minus broadcast depends on isFriendFollowing.
     */
    private void showUnfollowingState(String userIdx) {

        myMenuLayout.setVisibility(View.GONE);
        profileOptionButton.setVisibility(View.VISIBLE);
        selectFollowButton.setVisibility(View.VISIBLE);
        friendMenuLayout.setVisibility(View.VISIBLE);
        chatWithFriendButton.setVisibility(View.VISIBLE);
        chatWithFriendText.setVisibility(View.VISIBLE);
        sendCoinButton.setVisibility(View.GONE);
        sendCoinText.setVisibility(View.GONE);
        blockUserButton.setVisibility(View.VISIBLE);
        blockUserText.setVisibility(View.VISIBLE);
        unfollowIcon.setVisibility(View.GONE);
        followIcon.setVisibility(View.VISIBLE);

        // The decrement is sent only if a follow was recorded; for example, blocking someone never
        // followed leaves the viewer's following count as it is.
        synchronized (this) {
            if (isFriendFollowing) {

                // 나의 팔로잉을 하나 감소한다.
                try {
                    Intent intent5 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
                    intent5.putExtra("foot_print_minus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
                    getActivity().sendBroadcast(intent5);
                } catch (NumberFormatException e) {
                }

                isFriendFollowing = false;
            }
        }

        // Mirrors the add-following broadcast so other screens can drop this user.
        Intent intent1 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afterremovefollowing");
        intent1.putExtra("foot_print_remove_following_user_idx", this.userIdx);
        getActivity().sendBroadcast(intent1);

        // Unlike the other broadcasts here, the idx is sent as a String extra.
        Intent intent2 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.releasefavorite");
        intent2.putExtra("user_profile_fragment_idx", String.valueOf(this.userIdx));
        getActivity().sendBroadcast(intent2);

        Intent intent4 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        intent4.putExtra("foot_print_get_follower_num_user_idx", this.userIdx);
        getActivity().sendBroadcast(intent4);

        Intent intent3 = new Intent("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        intent3.putExtra("follower_list_set_visible_add_friend_btn_friend_idx", userIdx);
        intent3.putExtra("follower_list_set_visible_add_friend_btn_is_visible", true);
        getActivity().sendBroadcast(intent3);
    }

    /**
     * On success, deletes the local friend row, broadcasts updates, refreshes the follow feed and
     * shows the unfollow confirmation carrying the target idx.
     */
    private HttpRequest.ResponseListener createRemoveFriendHandler(final UserManager userManager, final String unfollowingTargetIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // Passing null with isRemove deletes the row keyed by this fragment's
                        // userIdx.
                        saveUserToDb(null, true);
                        sendFollowUpdateBroadcast(true);

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }

                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }

                        // The header changes only when the dialog is confirmed, through
                        // showUnfollowingState.
                        showConfirmDialog(getString(R.string.user_profile_remove_following), false, unfollowingTargetIdx);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (bottomSheetDialog != null) {
                            bottomSheetDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "reqRemoveFriendHandler");
                }
            }
        };
    }

    /**
     * Public entry for unfollowing. Posts the 3-second dismiss and shows the loading dialog before
     * sending the remove request.
     */
    public void unfollowUser(final String unfollowingTargetIdx) {

        UserManager userManager = new UserManager();
        ChatLink chatArchive = new ChatLink();
        chatArchive.setToken(userManager.getKey(getActivity()));
        chatArchive.setFriendIdx(unfollowingTargetIdx);

        System.currentTimeMillis();
        // The runnable is posted before the request goes out, so the dialog closes after 3000 ms
        // whether or not a response comes.
        handler.postDelayed(dismissRunnable, 3000);
        loadingDialog.show();

        userManager.removeFriend(chatArchive, createRemoveFriendHandler(userManager, unfollowingTargetIdx));
    }

    /**
     * Called only after a block or unblock response succeeds. It flips isBlocked and relabels the
     * header's block button.
     */
    private void toggleBlock() {

        // Equivalent to negation: true becomes false and false becomes true.
        isBlocked = isBlocked ? false : true;

        if (isBlocked) {
            blockUserText.setText(getString(R.string.user_profile_unblock));
            // A newly blocked user is also shown as not followed, with its broadcasts, since the
            // block removes the follow.
            showUnfollowingState(String.valueOf(userIdx));
        } else {
            blockUserText.setText(getString(R.string.mypage_friend_list_block));
        }
    }

    /**
     * On success, flips isBlocked back to false and broadcasts the friend-list refresh without the
     * favorites update.
     */
    private HttpRequest.ResponseListener createRemoveBlockHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // toggleBlock runs before the broadcast, so the label is already "block"
                        // by the time other screens refresh.
                        toggleBlock();
                        sendFollowUpdateBroadcast(false);

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "removeBlockUserHandler");
                }
            }
        };
    }

    /**
     * Sends the unblock request for this profile with no confirmation step.
     */
    public void requestUnblock() {
        UserManager userManager = new UserManager();
        ChatArchive unblockUserRequest = new ChatArchive();
        unblockUserRequest.setToken(userManager.getKey(getActivity()));
        unblockUserRequest.setTargetIdx(String.valueOf(userIdx));

        userManager.removeBlockUser(unblockUserRequest, createRemoveBlockHandler(userManager));
    }

    /**
     * Sends the block request. No loading dialog is shown here, but the handler still dismisses
     * one if it exists.
     */
    public void requestBlockUser() {
        UserManager userManager = new UserManager();
        BlockUserRequest blockUserRequest = new BlockUserRequest();
        blockUserRequest.setToken(userManager.getKey(getActivity()));
        blockUserRequest.setTargetIdx(String.valueOf(userIdx));

        userManager.registerBlockUser(blockUserRequest, createBlockUserHandler(userManager));
    }

    /**
     * Unblocking goes straight to the request. Blocking first asks for confirmation with the
     * user's id and nickname.
     */
    private void confirmBlock() {

        if (isBlocked) { // 차단을 해제하는 경우

            requestUnblock();
        } else { // 아직 차단되지 않은 경우

            // userId and nickname come from bindProfile, so they are null if the profile has not
            // been bound yet.
            String message = getString(R.string.mypage_myprofile_block_this_user_confirm_msg, userId, nickname);

            // The left button is hidden and has no listener; only the right button acts and sends
            // the block request.
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                @Override
                public void onRightClick() {
                    requestBlockUser();
                }
            });

            // Only the right button gets the warning background; passing null leaves the left one
            // unchanged.
            confirmDialog.setButtonBackgrounds(null, getActivity().getResources().getDrawable(R.drawable.btn_common_warning_bg));
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }
    }

    /**
     * On success, marks the user blocked, deletes the local friend row, broadcasts with the
     * favorites update and refreshes the follow feed.
     */
    private HttpRequest.ResponseListener createBlockUserHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    if (userManager.getHttpRequest().checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // Flipping to blocked also runs showUnfollowingState, so the header shows
                        // the follow icon again.
                        toggleBlock();
                        saveUserToDb(null, true);
                        sendFollowUpdateBroadcast(true);

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "registerBlockUserHandler");
                }
            }
        };
    }

    /**
     * Shows the writer's round avatar and name, then enables the footprint controls and closes the
     * loading dialog.
     */
    private void bindWriterInfo(String imgUrl, String imgName, String nickname, String userId) {

        // Center-crop then circle-crop gives a round avatar that fills its view.
        BitmapTransformation[] filters = {new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new CircleCrop()};
        Glide.with(getActivity())
                .load(imgUrl + imgName)
                .placeholder(R.drawable.ico_myaccount)
                .transform(filters)
                .into(writerProfileImage);

        // A null or empty nickname falls back to the user id.
        if (nickname != null && !nickname.isEmpty()) {
            writerNicknameView.setText(nickname);
        } else {
            writerNicknameView.setText(userId);
        }

        // The writer controls become usable only after the writer's info has been shown.
        writerVisibilityButton.setEnabled(true);
        writerVisibilityButton.setClickable(true);
        writeFootPrintButton.setEnabled(true);
        writeFootPrintButton.setClickable(true);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends a footprint for this profile's owner with the trimmed text and the secret flag.
     */
    private void writeFootPrint() {

        UserManager userManager = new UserManager();
        ChatVote chatVote = new ChatVote();
        chatVote.setToken(userManager.getKey(getActivity()));
        chatVote.setOwnerIdx(String.valueOf(userIdx));
        chatVote.setContent(footPrintEditText.getText().toString().trim());
        // Public means secret "N", private means secret "Y".
        chatVote.setSecret(isPublicPhoto ? "N" : "Y");

        userManager.registerFootPrint(chatVote, createFootPrintHandler(userManager));
    }

    /**
     * On success, hides the empty notice, broadcasts that a footprint was written and that the
     * count should rise, then clears the input and hides the keyboard.
     */
    private HttpRequest.ResponseListener createFootPrintHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    if (userManager.getHttpRequest().checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The profile now has at least one footprint, so the empty notice goes
                        // away.
                        noFootPrintLayout.setVisibility(View.GONE);

                        // Carries the profile owner's int idx so that feed screens can refresh.
                        Intent intent3 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.written");
                        intent3.putExtra("foot_print_owner_idx", userIdx);
                        getActivity().sendBroadcast(intent3);

                        // 발자국 카운트를 1 증가한다.
                        Intent intent5 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusfootprintcount");
                        // This fragment's own receiver handles this and raises both the total and
                        // today's counts through updateFootPrintCount.
                        intent5.putExtra("foot_print_plus_foot_print_count_user_idx", userIdx);
                        getActivity().sendBroadcast(intent5);

                        // The input is cleared only after success, so a failed send keeps the
                        // typed text.
                        footPrintEditText.setText("");
                        hideKeyboard();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "registerFootPrintHandler");
                }
            }
        };
    }

    /**
     * Adjusts the footprint counts by reading and parsing the views' own text. It requires a
     * matching idx and non-empty text in both views.
     */
    private void updateFootPrintCount(int userIdx, boolean isPlus, boolean isDeleteFootPrintOfToday) {

        synchronized (this) {
            // Ignores unknown idx values and broadcasts meant for another profile.
            if (userIdx == -1 || this.userIdx == -1 || userIdx != this.userIdx) {
                return;
            }

            // Returns when the views are cleared or empty, for example when bindProfile never
            // filled them because the profile is hidden.
            if (footPrintTotalCountView == null || footPrintTodayCountView == null
                    || footPrintTotalCountView.getText() == null || footPrintTodayCountView.getText() == null
                    || footPrintTotalCountView.getText().toString() == null || footPrintTodayCountView.getText().toString() == null
                    || footPrintTotalCountView.getText().toString().isEmpty() || footPrintTodayCountView.getText().toString().isEmpty()) {
                return;
            }

            int totalFootPrintCount;
            int todayFootPrintCount;

            String totalFootPrintCount_ = footPrintTotalCountView.getText().toString();
            String todayFootPrintCount_ = footPrintTodayCountView.getText().toString();

            // Both counts move together. For example, total "5" and today "2" become 6 and 3 on
            // plus, or 4 and 1 on minus.
            if (isPlus) {
                totalFootPrintCount = Integer.valueOf(totalFootPrintCount_) + 1;
                todayFootPrintCount = Integer.valueOf(todayFootPrintCount_) + 1;
            } else {
                totalFootPrintCount = Integer.valueOf(totalFootPrintCount_) - 1;
                todayFootPrintCount = Integer.valueOf(todayFootPrintCount_) - 1;
            }

            // A result of -1 is never shown, so a count of "0" stays "0" on minus.
            if (totalFootPrintCount > -1) {
                footPrintTotalCountView.setText(String.valueOf(totalFootPrintCount));
            }

            // Today's count changes only when the flag is set. Minus with the flag false leaves
            // today's count as it was.
            if (todayFootPrintCount > -1 && isDeleteFootPrintOfToday) {
                footPrintTodayCountView.setText(String.valueOf(todayFootPrintCount));
            }
        }
    }

    /**
     * Builds the option sheet. Every row routes clicks to onClick, and touching outside closes the
     * sheet.
     */
    private void createBottomSheet() {

        bottomSheetDialog = new BottomSheetDialog(getActivity());
        // Inflated with a null parent because the sheet's content view has no container yet.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.view_profile_option_bottom_sheet, null);

        bottomSheetView.findViewById(R.id.btn_bottom_copy_profile_url).setOnClickListener(this); // 프로파일 링크 복사

        invisibleUserLayout = (LinearLayout) bottomSheetView.findViewById(R.id.btn_bottom_invisible_user);
        invisibleUserLayout.setOnClickListener(this);

        bottomFollowingLayout = (LinearLayout) bottomSheetView.findViewById(R.id.btn_bottom_following); // 팔로잉
        bottomFollowingLayout.setOnClickListener(this);

        bottomFollowingText = (TextView) bottomSheetView.findViewById(R.id.tv_bottom_menu_following_or_unfollowing); // 팔로잉 또는 언팔로잉

        bottomBlockLayout = (LinearLayout) bottomSheetView.findViewById(R.id.btn_bottom_block_this_user);  // 차단
        bottomBlockLayout.setOnClickListener(this);

        bottomBlockText = (TextView) bottomSheetView.findViewById(R.id.tv_bottom_menu_block_or_unblock_this_user); // 차단 또는 차단해제

        bottomReportLayout = (LinearLayout) bottomSheetView.findViewById(R.id.btn_bottom_report); // 신고
        bottomReportLayout.setOnClickListener(this);

        bottomSheetView.findViewById(R.id.btn_bottom_cancle).setOnClickListener(this); // 취소
        // A tap outside the sheet closes it, the same as the cancel row.
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(bottomSheetView);
    }

    /**
     * Step four of the other-user chain. The token is set only while an activity is attached.
     */
    private void requestUserRelation(UserInfo userInfo, int idx) {
        UserRelationRequest userRelationRequest = new UserRelationRequest();
        UserManager userManager = new UserManager();
        if (getActivity() != null)
            userRelationRequest.setToken(userManager.getKey(getActivity()));
        userRelationRequest.setUserIdx(idx);
        userManager.getUserRelation(userRelationRequest, createRelationHandler(userManager, userInfo));
    }

    /**
     * Stores the relation's hidden flag, then continues to the favorites request, the last step of
     * the chain.
     */
    private HttpRequest.ResponseListener createRelationHandler(final UserManager userManager, final UserInfo userInfo) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The relation object is read from the param map under "relation".
                        ChatState chatState = (ChatState) cmdParam.getParamMap().get("relation");
                        // The relation's hidden (blocked) flag becomes isFollowing, which bindProfile
                        // reads to draw the profile as private and the activity to hide its actions.
                        isFollowing = chatState.isHidden();
                        requestFavoriteList(userInfo);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserRelationHandler");
                    }
                }
            }
        };
    }

    /**
     * Wires every header control to onClick. The bottom-sheet rows are wired separately in
     * createBottomSheet.
     */
    private void setOnClickListeners(View view) {

        profileImage.setOnClickListener(this);
        profilePicButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
        oneVsOneChatButton.setOnClickListener(this);
        chatWithFriendButton.setOnClickListener(this);
        sendCoinButton.setOnClickListener(this);
        blockUserButton.setOnClickListener(this);
        writerVisibilityButton.setOnClickListener(this);
        writeFootPrintButton.setOnClickListener(this);

        profileOptionButton.setOnClickListener(this);
        selectFollowButton.setOnClickListener(this);

        followingFrame.setOnClickListener(this);
        followerFrame.setOnClickListener(this);
        memberFrame.setOnClickListener(this);
    }

    /**
     * Central click handler for the header and the bottom sheet. Cases that need the loaded
     * userInfo return early while it is still null.
     */
    @Override
    public void onClick(View v) {

        UserManager userManager = new UserManager();

        writerVisibilityButton.setOnClickListener(this);
        writeFootPrintButton.setOnClickListener(this);

        profileOptionButton.setOnClickListener(this);
        selectFollowButton.setOnClickListener(this);

        Intent intent = null;
        RequestCode code = null;

        // Dispatches on the clicked view's id. Header ids and bottom-sheet ids share this one
        // switch.
        switch (v.getId()) {

            case R.id.btn_profile_pic:

                openGallery();
                break;

            // Own profile: opens the friend and favorites list for a result. Other profile: opens
            // that user's following list unless the count shows a private marker.
            case R.id.frame_following:

                if (isMyProfile) {

                    try {
                        intent = new Intent(getActivity(), MyFriendAndFavoritesListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        code = RequestCode.REQ_CODE_FOR_SHOW_MY_FRIEND_FAVORITES_LIST;

                        startActivityForResult(intent, code.ordinal());
                    } catch (NumberFormatException e) {
                    }
                } else {

                    // The count text doubles as the privacy signal: either private string means
                    // the list must not open.
                    if (followingCountView.getText().equals(getString(R.string.mypage_friend_profile_private)) || followingCountView.getText().equals(getString(R.string.user_profile_private_sign))) {
                        break;
                    }

                    // Uses the userInfo field stored by createUserInfoHandler for the idx and
                    // nickname.
                    intent = new Intent(getActivity(), MyFriendOfFriendListActivity.class);

                    intent.putExtra("friend_Idx", userInfo.getUserIdx());
                    intent.putExtra("friend_nickname", userInfo.getNickname());

                    startActivity(intent);
                }

                break;
            // Follower list: does nothing until followerCount has been loaded.
            case R.id.frame_follower:

                // -1 means no user-info response has arrived yet.
                if (followerCount == -1) {
                    break;
                }

                if (isMyProfile) {

                    try {

                        // A missing nickname falls back to the user id for the list title.
                        String nickname = userManager.getUserNickname(getActivity());

                        if (nickname == null || nickname.isEmpty()) {
                            nickname = userManager.getUserId(getActivity());
                        }

                        intent = new Intent(getActivity(), FollowerListActivity.class);
                        intent.putExtra("find_follower_target_user_idx", userManager.getUserIdx(getActivity()));
                        intent.putExtra("find_follower_target_nickname", nickname);
                        intent.putExtra("find_user_of_follower_num", followerCount);
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                    }
                } else {

                    if (followerCountView.getText().equals(getString(R.string.mypage_friend_profile_private)) || followerCountView.getText().equals(getString(R.string.user_profile_private_sign))) {
                        break;
                    }

                    intent = new Intent(getActivity(), FollowerListActivity.class);
                    intent.putExtra("find_follower_target_user_idx", userInfo.getUserIdx());
                    intent.putExtra("find_follower_target_nickname", userInfo.getNickname());
                    intent.putExtra("find_user_of_follower_num", followerCount);
                    startActivity(intent);
                }

                break;

            // Opens the group room list for the shown user. For another user it needs a numeric
            // idx from userInfo and does nothing otherwise.
            case R.id.frame_member:

                try {
                    if (isMyProfile) {

                        intent = new Intent(getActivity(), GroupRoomListActivity.class);
                        intent.putExtra("user_nickname", userManager.getUserNickname(getActivity()));
                        intent.putExtra("user_idx_for_search", Integer.valueOf(userManager.getUserIdx(getActivity())));

                        code = RequestCode.REQ_CODE_FOR_SHOW_MY_GROUP_ROOM_MEMBER_LIST;

                        startActivityForResult(intent, code.ordinal());
                    } else {

                        intent = new Intent(getActivity(), GroupRoomListActivity.class);

                        // Stays -1 when userInfo or its idx is missing, which leaves the switch
                        // without opening anything.
                        int idx = -1;

                        if (userInfo != null && userInfo.getUserIdx() != null && !userInfo.getUserIdx().isEmpty()) {
                            idx = Integer.valueOf(userInfo.getUserIdx());
                        }

                        if (idx == -1) {
                            break;
                        }

                        intent.putExtra("user_idx_for_search", idx);
                        intent.putExtra("user_nickname", userInfo.getNickname());

                        code = RequestCode.REQ_CODE_FOR_SHOW_MY_GROUP_ROOM_MEMBER_LIST;

                        startActivityForResult(intent, code.ordinal());
                    }
                } catch (NumberFormatException e) {
                }

                break;

            // Flips the footprint's visibility between public and private and swaps the icon to
            // match.
            case R.id.iv_foot_print_writer_set_visibility:

                if (isPublicPhoto) {
                    isPublicPhoto = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_profile_scret); // private
                    writerVisibilityButton.setImageDrawable(drawable);
                } else {
                    isPublicPhoto = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.ico_list_public); // public
                    writerVisibilityButton.setImageDrawable(drawable);
                }

                break;

            // Follows when the follow icon is visible and unfollows otherwise. Both return early
            // while userInfo is null, which is always the case on the viewer's own profile.
            case R.id.btn_select_follow:

                // 팔로우 아이콘이 보이는 상태라면 팔로잉 요청, 아니면 언팔로우
                if (followIcon.getVisibility() == View.VISIBLE) {

                    // userInfo is set only by the other-user chain, so this guard stops a follow
                    // before loading finishes.
                    if (userInfo == null) {
                        return;
                    }

                    requestAddFriend(userInfo);

                } else {

                    if (userInfo == null) {
                        return;
                    }

                    unfollowUser(userInfo.getUserIdx());
                }

                break;
            // Opens the option sheet. For the viewer's own profile all user rows are hidden,
            // leaving only copy and cancel; otherwise row labels follow isBlocked and the follow
            // icon.
            case R.id.btn_profile_option:

                if (bottomSheetDialog != null) {

                    // 자신의 프로파일이면 사용자 관련 메뉴를 숨긴다.
                    if (userManager.getUserIdx(getActivity()).equals(String.valueOf(this.userIdx))) {

                        // Only the copy-link and cancel rows remain for the viewer's own profile.
                        invisibleUserLayout.setVisibility(View.GONE);
                        bottomFollowingLayout.setVisibility(View.GONE);
                        bottomBlockLayout.setVisibility(View.GONE);
                        bottomReportLayout.setVisibility(View.GONE);
                    } else {

                        // The label matches the action a tap would take: unblock when blocked,
                        // block otherwise.
                        if (isBlocked) {
                            bottomBlockText.setText(getString(R.string.mypage_myprofile_unblock_this_user));
                        } else {
                            bottomBlockText.setText(getString(R.string.mypage_myprofile_block_this_user));
                        }

                        // Same rule as the follow button: the follow icon visible means the row
                        // offers following.
                        if (followIcon.getVisibility() == View.VISIBLE) {
                            bottomFollowingText.setText(getString(R.string.mypage_profile_ui_bottom_menu_following));
                        } else {
                            bottomFollowingText.setText(getString(R.string.mypage_profile_ui_bottom_menu_unfollowing));
                        }
                    }

                    bottomSheetDialog.show();
                }
                break;

            // The sheet is closed before the request so the result dialog appears on its own.
            case R.id.btn_bottom_copy_profile_url:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
                copyProfileUrl();
                break;

            // Broadcasts a request to hide this user's feed, with the sender's unique id,
            // nickname, idx and user id, then closes the sheet.
            case R.id.btn_bottom_invisible_user:

                Intent intent2 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.invisibleuserfeed");
                intent2.putExtra("foot_print_feed_list_fragment_idx", userIdx);
                intent2.putExtra("foot_print_feed_list_sender_profile_ui_unique_id", profileUiUniqueId);
                intent2.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_nickname", nickname);
                intent2.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_idx", userIdx);
                intent2.putExtra("foot_print_feed_bottom_sheet_invisible_menu_user_id", userId);
                getActivity().sendBroadcast(intent2);

                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

                break;

            // Broadcasts a report request for this profile with the sender's unique id.
            case R.id.btn_bottom_report:
                Intent intent4 = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.reportfeed");
                intent4.putExtra("foot_print_feed_list_fragment_idx", userIdx);
                intent4.putExtra("foot_print_feed_list_sender_profile_ui_unique_id", profileUiUniqueId);
                getActivity().sendBroadcast(intent4);
                break;

            // Same follow or unfollow logic as the header follow button, started from the sheet.
            case R.id.btn_bottom_following:

                if (followIcon.getVisibility() == View.VISIBLE) {

                    if (userInfo == null) {
                        return;
                    }

                    requestAddFriend(userInfo);

                } else {

                    if (userInfo == null) {
                        return;
                    }

                    unfollowUser(userInfo.getUserIdx());
                }

                break;

            case R.id.btn_block_user:

                confirmBlock();

                break;

            // Closes the sheet, then runs the same block or unblock flow as the header button.
            case R.id.btn_bottom_block_this_user:

                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

                confirmBlock();
                break;

            case R.id.btn_bottom_cancle:

                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

                break;

            // Fetches the image list and opens the viewer when it is not empty; the click is
            // enabled only when images exist.
            case R.id.iv_profile_img:

                requestProfileImage(String.valueOf(userIdx), RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal());

                break;

            // null adds no idx, so the chat request carries an empty member set.
            case R.id.btn_one_vs_one_chatting:

                createChatRoom(null);
                break;

            case R.id.btn_chat_with_friend:

                createChatRoom(String.valueOf(userIdx));
                break;

            // Ignores taps less than 500 ms apart: a tap at 10000 ms followed by one at 10300 ms
            // sends only once.
            case R.id.btn_write_foot_print:

                // 연속 클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    // Returns from onClick, so nothing else happens for the ignored tap.
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // Blank or whitespace-only input shows an error toast instead of sending.
                if (footPrintEditText.getText().toString().trim().isEmpty() == false) {
                    loadingDialog.show();
                    writeFootPrint();
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.user_profile_empty_input_err_msg));
                }
                break;

            case R.id.btn_my_account:
                intent = new Intent(getActivity(), MyAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                code = RequestCode.REQ_CODE_FOR_SHOW_MY_ACCOUNT;
                startActivityForResult(intent, code.ordinal());

                break;

            // Starts the chain: account check, OTP check, then the coin screen or the OTP prompt.
            case R.id.btn_send_coin_to_my_friend:

                checkAccount();
                break;
        }
    }

    /**
     * Creates a chat with the given idx, or with no members when idx is null, then opens the
     * returned room.
     */
    private void createChatRoom(String idx) {

        Set<String> userIdxSet = new HashSet<>();

        // A HashSet holds the member idx values; at most one is added here.
        if (idx != null) {
            userIdxSet.add(idx);
        }

        // The token and the member set go into the create request.
        CreateChatRequest createChatRequest = new CreateChatRequest(new UserManager().getKey(getActivity()), userIdxSet);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();

        HttpRequest.ResponseListener createChatRoomListener = new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    final CmdParam cmdParam = chatRoomManager.getRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The room idx comes from a CountHolder under "create_chat". A missing
                        // value throws and is logged by the catch.
                        CountHolder countHolder = (CountHolder) cmdParam.getParamMap().get("create_chat");
                        Intent intent = new Intent(getActivity(), GroupRoomActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("chat_room_idx", countHolder.getChatRoomIdx());
                        startActivity(intent);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "createChatRoom");
                }
            }
        };

        chatRoomManager.createChat(createChatRequest, createChatRoomListener);
    }

    // 프로파일 링크 복사
    private void copyProfileUrl() {
        // Requests the shareable link for this profile; the response handler copies it to the
        // clipboard.
        UserManager userManager = new UserManager();
        ProfileLinkRequest profileLinkRequest = new ProfileLinkRequest();
        profileLinkRequest.setToken(new UserManager().getKey(getActivity()));
        profileLinkRequest.setUserIdx(String.valueOf(userIdx));

        userManager.getProfileLink(profileLinkRequest, createProfileLinkHandler(userManager));
    }

    // 서버로부터 프로파일 링크를 가져와 클립보드에 복사한다
    private HttpRequest.ResponseListener createProfileLinkHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                try {

                    // Closed at the start of the response, whether the check then succeeds or not.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // A null link returns without copying or showing anything.
                        String profileLink = (String) cmdParam.getParamMap().get("profile_link");

                        if (getActivity().getApplicationContext() == null) {
                            return;
                        }

                        if (profileLink == null) {
                            return;
                        }

                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard text is the link placed into the
                        // mypage_myprofile_profile_url format string.
                        ClipData clipData = ClipData.newPlainText("CopyProfileUrl", getString(R.string.mypage_myprofile_profile_url, profileLink));
                        clipboardManager.setPrimaryClip(clipData);

                        if (getActivity().getApplicationContext() == null) {
                            return;
                        }

                        showCopyResult();

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getProfileLinkHandler");
                }
            }
        };
    }

    /**
     * Tells the viewer that the link was copied. Confirming just closes the dialog.
     */
    private void showCopyResult() {
        messageDialog = new InfoDialog(getActivity(), getString(R.string.mypage_myprofile_copy_profile_url_result_msg), 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
        messageDialog.show();
    }

    /**
     * First step of the other-user chain. It opens the loading dialog that createImageListHandler
     * closes at the end.
     */
    private void requestBlockUserList() {
        UserManager userManager = new UserManager();
        ChatLabel chatLabel = new ChatLabel();
        chatLabel.setToken(userManager.getKey(getActivity()));

        // Shown here and kept up through the following chained requests.
        loadingDialog.show();
        userManager.getBlockUserList(chatLabel, createBlockUserListHandler(userManager));
    }

    /**
     * Sets isBlocked from the block list and moves on to the friends list. The return skips the
     * dismiss below, so it runs only when the check fails.
     */
    private HttpRequest.ResponseListener createBlockUserListHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // 차단 목록에 현재 사용자가 있는지 확인한다.
                        List<UserInfo> userList = AppUtils.toList(cmdParam.getParamMap().get("user_list"), UserInfo.class);
                        // Reset before the scan so an earlier true does not survive; an empty list
                        // means not blocked.
                        isBlocked = false;
                        String targetIdx = String.valueOf(userIdx);
                        for (int i = 0; i < userList.size(); i++) {
                            if (targetIdx.equals(userList.get(i).getUserIdx())) {
                                isBlocked = true;
                                break;
                            }
                        }
                        // The chain continues only after isBlocked is settled, because the later
                        // menu setup reads it.
                        requestMyFriends();
                        return;
                    }

                    // Reached only when the result check fails, since success returns earlier.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getBlockUserListHandler");
                }
            }
        };
    }

    /**
     * Step two: loads the viewer's friends to learn whether this user is followed.
     */
    private void requestMyFriends() {
        ChatDraft myFriendsRequest = new ChatDraft();
        UserManager userManager = new UserManager();
        myFriendsRequest.setToken(userManager.getKey(getActivity()));
        userManager.getMyFriends(myFriendsRequest, createMyFriendsHandler(userManager));
    }

    /**
     * Sets isFriendFollowing by scanning the friends list, then loads the user's info. The return
     * keeps the dismiss below for failures.
     */
    private HttpRequest.ResponseListener createMyFriendsHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // 내 친구 목록에 현재 사용자가 있는지 확인한다.
                        List<UserInfo> userList = AppUtils.toList(cmdParam.getParamMap().get("user_list"), UserInfo.class);
                        String targetIdx = String.valueOf(userIdx);
                        // Reset before the scan, matching the block-list step.
                        isFriendFollowing = false;
                        for (int i = 0; i < userList.size(); i++) {
                            if (targetIdx.equals(userList.get(i).getUserIdx())) {
                                isFriendFollowing = true;
                                break;
                            }
                        }
                        // The next step starts only after the follow flag is known.
                        loadUserInfo(String.valueOf(userIdx));
                        return;
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getMyFriendsHandler");
                }
            }
        };
    }

    // 타인의 프로파일 정보를 바인딩한다.
    private void bindProfile(UserInfo userInfo, boolean isFollowing) {

        // The profile is visible when the user made it public and isFollowing is false; for
        // example public with isFollowing true still hides it.
        isProfileVisible = userInfo.isProfilePublic();

        // Only a true isFollowing can turn visibility off here; false keeps the public setting.
        if (isFollowing) {
            isProfileVisible = !isFollowing;
        }

        // A hidden profile shows the empty notice in place of results, visit counts and the
        // writer.
        if (!isProfileVisible) {
            resultLayout.setVisibility(View.GONE);
            visitCountLayout.setVisibility(View.GONE);
            writerMenuLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The avatar is loaded even for a hidden profile, from the image url and name joined
        // together.
        BitmapTransformation[] filters = {new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new CircleCrop()};
        Glide.with(getActivity())
                .load(userInfo.getProfileImgUrl() + userInfo.getProfileImgName())
                .placeholder(R.drawable.ico_myaccount)
                .transform(filters)
                .into(profileImage);

        // Visible profile: show the following count when it is public, or the private sign
        // otherwise. Hidden profile: show zero. The frame is enabled only when the count is shown.
        if (isProfileVisible) {
            if (userInfo.isFollowingPublic()) {
                followingCountView.setText(AppUtils.formatCount(userInfo.getFollowingCount()));
                followingFrame.setClickable(true);
                followingFrame.setEnabled(true);
            } else {
                followingCountView.setText(getString(R.string.user_profile_private_sign));
                followingFrame.setClickable(false);
                followingFrame.setEnabled(false);
            }
        } else {
            followingCountView.setText(getString(R.string.common_num_zero));
            followingFrame.setClickable(false);
            followingFrame.setEnabled(false);
        }

        // Follower count: shown and enabled for a visible profile, zero and disabled for a hidden
        // one.
        if (isProfileVisible) {
            String followerNum = String.valueOf(userInfo.getFollowerCount());

            if (followerNum != null && !followerNum.isEmpty()) {
                followerCountView.setText(AppUtils.formatCount(Float.valueOf(followerNum)));
                followerFrame.setClickable(true);
                followerFrame.setEnabled(true);
            } else {
                followerCountView.setText(getString(R.string.common_num_zero));
            }
        } else {
            followerCountView.setText(getString(R.string.common_num_zero));
            followerFrame.setClickable(false);
            followerFrame.setEnabled(false);
        }

        // Member count: same pattern as following, with the private sign when members are not
        // public.
        if (isProfileVisible) {
            if (userInfo.isMemberPublic()) {
                memberCountView.setText(AppUtils.formatCount(Float.valueOf(userInfo.getMemberCount())));
                memberFrame.setClickable(true);
                memberFrame.setEnabled(true);
            } else {
                memberCountView.setText(getString(R.string.user_profile_private_sign));
                memberFrame.setClickable(false);
                memberFrame.setEnabled(false);
            }
        } else {
            memberCountView.setText(getString(R.string.common_num_zero));
            memberFrame.setClickable(false);
            memberFrame.setEnabled(false);
        }

        // Footprint and visit counts are written only for a visible profile, so
        // updateFootPrintCount returns early on hidden ones because the text stays empty.
        if (isProfileVisible) {
            footPrintTotalCountView.setText(String.valueOf(userInfo.getFootPrintTotalCount()));
            footPrintTodayCountView.setText(String.valueOf(userInfo.getFootPrintTodayCount()));
            visitTotalCountView.setText(String.valueOf(userInfo.getVisitTotalCount()));
            visitTodayCountView.setText(String.valueOf(userInfo.getVisitTodayCount()));
        }

        profileOptionButton.setClickable(true);
        profileOptionButton.setEnabled(true);

        // Kept for the block confirmation and the invisible-user broadcast.
        userId = userInfo.getUserId();

        // The nickname is set only once, when the loaded user matches this fragment's idx, and
        // falls back to the user id if it is blank.
        if (String.valueOf(userIdx).equals(userInfo.getUserIdx())) {

            if (nickname == null || nickname.trim().isEmpty()) {

                nickname = userInfo.getNickname();
                if (nickname == null || nickname.trim().isEmpty())
                    nickname = userInfo.getUserId();
            }
        }

        // The writer area is visible only for a visible profile, so its info is loaded only then.
        if (isProfileVisible) {
            requestWriterInfo();
        }

        // Reports the final flags to the host. The fifth argument is false here but true in
        // bindUserProfile.
        callback.onMessageFlags(userInfo, isFollowing, isFriendFollowing, isFavorite, false, false);
    }

    // 자신의 프로파일 정보를 바인딩한다.
    private void bindUserProfile(UserDetail userDetail, UserInfo userInfo) {

        // Own-profile binding: counts come from the followingCount field and the saved UserDetail
        // strings, and the own menu replaces the friend menu.
        if (userDetail == null) {
            return;
        }

        if (userInfo == null) {
            return;
        }

        String visitTotalCount = String.valueOf(userInfo.getVisitTotalCount());
        String visitTodayCount = String.valueOf(userInfo.getVisitTodayCount());
        String footPrintTotalCount = String.valueOf(userInfo.getFootPrintTotalCount());
        String footPrintTodayCount = String.valueOf(userInfo.getFootPrintTodayCount());

        try {

            BitmapTransformation[] filters = {new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new CircleCrop()};
            Glide.with(getActivity())
                    .load(userDetail.getProfileImgUrl() + userDetail.getProfileImgName())
                    .placeholder(R.drawable.ico_myaccount)
                    .transform(filters)
                    .into(profileImage);

            // Uses followingCount, which createMyInfoHandler sets just before calling this method.
            followingCountView.setText(AppUtils.formatCount(Float.valueOf(followingCount)));
            followingFrame.setClickable(true);
            followingFrame.setEnabled(true);

            // Follower and member text come from the UserDetail strings just saved; null or empty
            // shows zero.
            String followerNum = userDetail.getFollowerNum();

            if (followerNum != null && !followerNum.isEmpty()) {
                followerCountView.setText(AppUtils.formatCount(Float.valueOf(followerNum)));
            } else {
                followerCountView.setText(getString(R.string.common_num_zero));
            }

            followerFrame.setClickable(true);
            followerFrame.setEnabled(true);

            String userNum = userDetail.getMemberNum();

            if (userNum != null && !userNum.isEmpty()) {
                memberCountView.setText(AppUtils.formatCount(Float.valueOf(userNum)));
            } else {
                memberCountView.setText(getString(R.string.common_num_zero));
            }

            memberFrame.setClickable(true);
            memberFrame.setEnabled(true);

            // The image opens the viewer only when a profile image name is set and not blank.
            if (userDetail.getProfileImgName() != null && !userDetail.getProfileImgName().trim().isEmpty()) {
                profileImage.setClickable(true);
                profileImage.setEnabled(true);
            } else {
                profileImage.setClickable(false);
                profileImage.setEnabled(false);
            }

            visitTotalCountView.setText(visitTotalCount);
            visitTodayCountView.setText(visitTodayCount);
            footPrintTotalCountView.setText(footPrintTotalCount);
            footPrintTodayCountView.setText(footPrintTodayCount);

            visitTotalCountView.setVisibility(View.VISIBLE);
            visitTodayCountView.setVisibility(View.VISIBLE);
            footPrintTotalCountView.setVisibility(View.VISIBLE);
            footPrintTodayCountView.setVisibility(View.VISIBLE);

            profilePicButton.setVisibility(View.VISIBLE);
            profilePicButton.setClickable(true);
            profilePicButton.setEnabled(true);

            myAccountText.setVisibility(View.VISIBLE);
            oneVsOneChatText.setVisibility(View.VISIBLE);

            myAccountButton.setVisibility(View.VISIBLE);
            myAccountButton.setClickable(true);
            myAccountButton.setEnabled(true);

            // 1:1 채팅 버튼
            oneVsOneChatButton.setVisibility(View.VISIBLE);
            oneVsOneChatButton.setClickable(true);
            oneVsOneChatButton.setEnabled(true);

            // The own menu is shown and the other-user menu hidden.
            myMenuLayout.setVisibility(View.VISIBLE);
            friendMenuLayout.setVisibility(View.GONE);

            profileOptionButton.setClickable(true);
            profileOptionButton.setEnabled(true);

            // Passes true in the fifth position where bindProfile passes false, and false for all
            // three relation flags.
            callback.onMessageFlags(userInfo, false, false, false, true, false);

        } catch (Exception e) {
            // Any exception during binding stops the method silently; the finally block still
            // closes the dialog.
            return;
        } finally {
            // Runs on success and on exception, closing the dialog opened by loadMyProfileRequest.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Used by newInstance. It must be called before binding completes, because the bind methods
     * call the callback directly.
     */
    public void setCallback(MessageFlagsListener callback) {
        this.callback = callback;
    }

    /**
     * With the flag set, shows the bundled default icon. Otherwise loads the url with that icon as
     * placeholder. Both then center-crop and circle-crop into profileImage.
     */
    private void loadProfileImage(String url, boolean isNeedToSetDefaultImage) {
        (isNeedToSetDefaultImage
                ? Glide.with(getActivity()).load(Integer.valueOf(R.drawable.ico_myaccount))
                : Glide.with(getActivity()).load(url).apply(RequestOptions.placeholderOf(R.drawable.ico_myaccount)))
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }

    // 자신의 정보를 가져와서 바인딩한다.
    private HttpRequest.ResponseListener createMyInfoHandler(final UserManager userManager) {
        // Own-profile response: stores the counts in fields and in the saved UserDetail, then
        // binds the header.
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        UserInfo userInfo = (UserInfo) cmdParam.getParamMap().get("user_info");

                        // These fields feed the own-profile count text and the follower-list guard
                        // in onClick.
                        followingCount = userInfo.getFollowingCount();
                        followerCount = userInfo.getFollowerCount();

                        // Saved with the fresh counts first, so bindUserProfile reads the updated
                        // strings.
                        UserDetail userDetail = userManager.loadUserInfo(getActivity());
                        userDetail.setFollowingNum(String.valueOf(userInfo.getFollowingCount()));
                        userDetail.setFollowerNum(String.valueOf(userInfo.getFollowerCount()));
                        userDetail.setMemberNum(userInfo.getMemberCount());
                        userManager.saveUserInfo(getActivity(), userDetail);

                        // Binding runs last, after the stored UserDetail has been saved.
                        bindUserProfile(userDetail, userInfo);

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserByIdxForMyInfoHandler");
                    LogUtils.logException("FootPrintHeaderFragment", e);
                }
            }
        };
    }

    /**
     * Fills imageList from the response in reverse and opens the image viewer. Only the
     * profile-image request code yields a list; any other code returns early.
     */
    private HttpRequest.ResponseListener createImageViewerHandler(final int requestCode, final UserManager userManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ChatThread chatThread = (ChatThread) cmdParam.getParamMap().get("image_list");
                        List<ProfileInfo> profileImageList = null;

                        // Any other request code leaves the list null and returns early below.
                        if (requestCode == RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal()) {
                            profileImageList = chatThread.getImageList();
                        }

                        if (profileImageList == null) {
                            return;
                        }

                        // Cleared each time so repeated taps do not add the same images twice.
                        imageList.clear();

                        // 최신 이미지가 앞에 오도록 역순으로 담는다.
                        for (int i = profileImageList.size() - 1; i > -1; i--) {

                            // Walks from the last element to the first: a response of a, b, c
                            // fills imageList as c, b, a.
                            ProfileInfo imageInfo = profileImageList.get(i);

                            ImageItem item = new ImageItem();
                            // Every item gets the same base url from the response plus its own
                            // image name.
                            item.setImageUrl(chatThread.getImageUrl());
                            item.setImageName(imageInfo.getImageName());
                            item.setImageIdx(imageInfo.getImageIdx());
                            item.setRegDate(imageInfo.getRegDate());
                            imageList.add(item);
                        }

                        // The viewer opens only when at least one image was found.
                        if (imageList.size() > 0) {
                            Intent intent = new Intent(getActivity(), ImageViewPagerActivity.class);
                            // The list is passed as a Serializable extra together with this
                            // profile's idx.
                            intent.putExtra("IMGLIST", (Serializable) imageList);
                            intent.putExtra("SHOW_USER_IDX", userIdx);
                            intent.putExtra("SHOW_MODE", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getImageListHandler");
                }

            }
        };
    }

    /**
     * Asks for the given user's images; the request code decides how the handler uses them.
     */
    private void requestProfileImage(String userIdx, int requestCode) {
        ImageListRequest imageListRequest = new ImageListRequest();

        UserManager userManager = new UserManager();
        imageListRequest.setToken(userManager.getKey(getActivity()));
        imageListRequest.setUserIdx(userIdx);

        userManager.getImageList(imageListRequest, createImageViewerHandler(requestCode, userManager));
    }

    /**
     * After an upload, shows the new image, enables it, stores its name in the saved UserDetail,
     * and broadcasts the new url for other screens.
     */
    private HttpRequest.ResponseListener createProfileImageHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The uploaded image's url and name are joined to form the full address
                        // shown and broadcast.
                        ProfileImage profileImageUpload = (ProfileImage) cmdParam.getParamMap().get("profile_image");
                        String profileImageUrl = profileImageUpload.getImageUrl() + profileImageUpload.getImageName();
                        BitmapTransformation[] transforms = {new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new CircleCrop()};

                        Glide.with(getActivity())
                                .load(profileImageUrl)
                                .placeholder(R.drawable.ico_myaccount)
                                .transform(transforms)
                                .into(profileImage);

                        // The click is enabled only for a non-blank name. A blank name leaves the
                        // click state as it was.
                        if (profileImageUpload.getImageName() != null && !profileImageUpload.getImageName().trim().isEmpty()) {
                            profileImage.setClickable(true);
                            profileImage.setEnabled(true);
                        }

                        // Only the image name is written back to the saved user; the stored base
                        // url is kept.
                        UserDetail userDetail = userManager.loadUserInfo(getActivity());
                        userDetail.setProfileImgName(profileImageUpload.getImageName());
                        userManager.saveUserInfo(getActivity(), userDetail);

                        // This action differs from the refreshprofileimage action this fragment
                        // listens for, so this fragment's receiver does not handle it.
                        Intent intent = new Intent("norraren.app.futurepia.messenger.tab.myaccountinfotab.refreshuserprofileimage");
                        intent.putExtra("profile_image_is_need_set_default_image", false);
                        intent.putExtra("profile_image_user_idx", userIdx);
                        intent.putExtra("profile_image_url", profileImageUrl);
                        getActivity().sendBroadcast(intent);

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "registerProfileImageHandler");
                    LogUtils.logException("FootPrintHeaderFragment", e);
                }
            }
        };
    }

    /**
     * Stores the loaded user in the userInfo field, the only place that field is set, records the
     * counts and continues to the relation request.
     */
    private HttpRequest.ResponseListener createUserInfoHandler(final UserManager userManager) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(getActivity(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // From here on the follow, list and member clicks can use userInfo.
                        userInfo = (UserInfo) cmdParam.getParamMap().get("user_info");
                        followingCount = userInfo.getFollowingCount();
                        followerCount = userInfo.getFollowerCount();

                        // 해당 사용자와의 관계를 확인한다.
                        requestUserRelation(userInfo, userIdx);

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logError(getActivity(), "FootPrintHeaderFragment", e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Sends a follow request for the given user. The 3-second dismiss is posted before the dialog
     * is shown.
     */
    private void requestAddFriend(final UserInfo userInfo) {

        ChatReadState request = new ChatReadState();
        UserManager userManager = new UserManager();

        request.setToken(userManager.getKey(getActivity()));
        request.setFriendIdx(userInfo.getUserIdx());

        System.currentTimeMillis();
        // The dialog closes after 3000 ms even without a response; the handler also closes it when
        // the response arrives.
        handler.postDelayed(dismissRunnable, 3000);
        loadingDialog.show();

        userManager.registerFriendOfUser(request, createAddFriendHandler(userManager, userInfo));
    }

    /**
     * Clears view, dialog and list references so late responses and broadcasts meet their null
     * checks, then unregisters the receiver before the superclass call.
     */
    @Override
    public void onDestroy() {

        // Logs the teardown for debugging.
        LogUtils.debug("FootPrintHeaderFragment", "onDestory()");
        loadingDialog = null;
        profileImage = null;
        profilePicButton = null;

        followingCountView = null;
        followerCountView = null;
        memberCountView = null;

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

        invisibleUserLayout = null;
        bottomFollowingLayout = null;
        bottomBlockLayout = null;
        bottomReportLayout = null;

        bottomFollowingText = null;
        bottomBlockText = null;
        blockUserText = null;

        visitTotalCountView = null;
        visitTodayCountView = null;
        footPrintTotalCountView = null;
        footPrintTodayCountView = null;

        emptyLayout = null;
        resultLayout = null;

        visitCountLayout = null;

        writerMenuLayout = null;
        writerProfileImage = null;
        writerNicknameView = null;
        writerVisibilityButton = null;

        writeFootPrintButton = null;
        footPrintEditText = null;
        noFootPrintLayout = null;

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

        bottomSheetDialog = null;

        // Unregisters while the context is still reachable, before super.onDestroy, and clears the
        // field.
        unregisterReceiver2();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
