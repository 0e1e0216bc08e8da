/*
 * Shows and edits the settings of one chat room, whose index arrives as the "chat_room_idx" extra.
 * onCreate loads the room from the local database into the shared chatRoom field and draws title,
 * avatars, cover, tags and toggles from it. It then fires three server requests (hash tags, the
 * user's own authority, and the invite link for group rooms) whose callbacks fill in the rest.
 * Edits made here or in child screens are written into chatRoom and saved back through
 * saveChatRoom, and setResult codes tell the calling screen what changed. A broadcast receiver
 * reloads chatRoom when another component reports a database update for this room.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.chatroom.adapter.TagAdapter;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.handler.ImagePickHandler;
import norraren.app.futurepia.messenger.chatroom.action.FavoriteHandler;
import norraren.app.futurepia.messenger.chatroom.action.LeaveHandler;
import norraren.app.futurepia.messenger.chatroom.action.LeaveListener;
import norraren.app.futurepia.messenger.chatroom.action.NotificationHandler;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CodedText;
import norraren.app.futurepia.messenger.network.api.request.CoverImageUpdateRequest;
import norraren.app.futurepia.messenger.network.chatroom.request.InviteLinkParams;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.network.api.request.OrderedText;
import norraren.app.futurepia.messenger.network.api.request.SetChatRoomTitleParams;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPairInt;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.ChatRoomCoverTargetHelper;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * Implements View.OnClickListener itself, so every settings row wired with
 * setOnClickListener(this) is routed through the single onClick switch on the view id.
 */
public class ChatRoomSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Local copy of the room. It is replaced wholesale by loadChatRoom after child screens or
     * broadcasts change the database, and it is mutated in place before each saveChatRoom call.
     */
    private ChatRoomDetails chatRoom;
    /**
     * Stays null until loadUserAuthority answers or an update broadcast carries one. Every
     * permission check treats null the same as "cannot manage".
     */
    private ReceiptNotificationSettings userAuthority;
    /**
     * Comes from the launching intent and stays fixed for the activity's life. A value of 0 or
     * below makes onCreate finish at once.
     */
    private int chatRoomIdx;
    /**
     * Kept in a field so its own listener can dismiss it and onDestroy can hide it if it is still
     * showing.
     */
    private InputDialog inputDialog;
    /**
     * Holds the single resized temporary upload file. Each upload callback deletes it, and
     * onDestroy deletes whatever is left.
     */
    private File tempImageFile = null;
    /**
     * Seeded from the launch intent, then updated by member-list and approval results.
     * setupAuthorityViews re-applies it every time it runs.
     */
    private boolean showNewApproveIcon = false;
    /**
     * Created in onCreate and lazily re-created by the image menus if it is missing. Lifecycle,
     * permission and activity-result calls are all forwarded to it.
     */
    private ImagePickHandler imagePicker;
    /**
     * Registered in onCreate only when a room was loaded. It is null otherwise, which is why
     * onResume and onDestroy check it before use.
     */
    private BlockMemberReceiver blockMemberReceiver;

    /**
     * Listens for the in-database update action registered in onCreate and refreshes this screen's
     * copy of the room.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logInfo("ChatRoomSettingActivity", "onReceive : " + ((action == null) ? "action is null" : action));
            if (action == null) return;

            // Any other action is ignored. Only the update action is in this receiver's filter,
            // but the check keeps the handler narrow.
            if (action.equals("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB")) {
                int roomIdx = intent.getIntExtra("chat_room_idx", 0);
                // 현재 화면에서 사용 중인 정보 업데이트
                if (chatRoom != null && roomIdx == chatRoom.getMaxMembers()) {
                    // Reached only when the broadcast's "chat_room_idx" matches
                    // chatRoom.getMaxMembers(), the same value loadChatRoom uses to fetch members
                    // and onCreate gives to BlockMemberReceiver. The views are not redrawn here;
                    // only the field is swapped.
                    chatRoom = loadChatRoom(roomIdx);
                    // The authority is optional in the broadcast. When it is absent, the
                    // previously loaded userAuthority is kept rather than cleared.
                    ReceiptNotificationSettings rs = (ReceiptNotificationSettings) intent.getParcelableExtra("chat_room_suer_authority");
                    if (rs != null) userAuthority = rs;
                }
            }
        }
    };

    /**
     * Lays out between one and four circular avatars by picking one of four pre-built layouts from
     * the size of subjects. Each entry is an image path joined to baseUrl by
     * AppUtils.loadCircleImage, with defImage as the fallback.
     */
    private void setProfileImages(String baseUrl, ArrayList<String> subjects, int defImage){
        ImageView mIV_Profile_img1 = (ImageView) findViewById(R.id.iv_profile_Image_1);
        FrameLayout mFL_Profile_img2 = (FrameLayout) findViewById(R.id.fl_profile_Image_2);
        ImageView mIV_Profile_img2_1 = (ImageView) findViewById(R.id.iv_profile_Image_2_1);
        ImageView mIV_Profile_img2_2 = (ImageView) findViewById(R.id.iv_profile_Image_2_2);
        FrameLayout mFL_Profile_img3 = (FrameLayout) findViewById(R.id.fl_profile_Image_3);
        ImageView mIV_Profile_img3_1 = (ImageView) findViewById(R.id.iv_profile_Image_3_1);
        ImageView mIV_Profile_img3_2 = (ImageView) findViewById(R.id.iv_profile_Image_3_2);
        ImageView mIV_Profile_img3_3 = (ImageView) findViewById(R.id.iv_profile_Image_3_3);
        FrameLayout mFL_Profile_img4 = (FrameLayout) findViewById(R.id.fl_profile_Image_4);
        ImageView mIV_Profile_img4_1 = (ImageView) findViewById(R.id.iv_profile_Image_4_1);
        ImageView mIV_Profile_img4_2 = (ImageView) findViewById(R.id.iv_profile_Image_4_2);
        ImageView mIV_Profile_img4_3 = (ImageView) findViewById(R.id.iv_profile_Image_4_3);
        ImageView mIV_Profile_img4_4 = (ImageView) findViewById(R.id.iv_profile_Image_4_4);
        // A null or empty list still shows the single-image layout, loading an empty path so
        // defImage appears.
        if (subjects == null || subjects.isEmpty()) {
            mIV_Profile_img1.setVisibility(View.VISIBLE);
            mFL_Profile_img2.setVisibility(View.GONE);
            mFL_Profile_img3.setVisibility(View.GONE);
            mFL_Profile_img4.setVisibility(View.GONE);
            AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img1, baseUrl, "",
                    defImage);
        } else {
            // Only the first four entries are used. For example, six other members give the
            // default branch, which fills four slots and ignores subjects.get(4) and
            // subjects.get(5).
            final int num = subjects.size();
            switch (num) {
                case 1:
                    mIV_Profile_img1.setVisibility(View.VISIBLE);
                    mFL_Profile_img2.setVisibility(View.GONE);
                    mFL_Profile_img3.setVisibility(View.GONE);
                    mFL_Profile_img4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img1, baseUrl,
                            subjects.get(0), defImage);
                    break;
                case 2:
                    mIV_Profile_img1.setVisibility(View.GONE);
                    mFL_Profile_img2.setVisibility(View.VISIBLE);
                    mFL_Profile_img3.setVisibility(View.GONE);
                    mFL_Profile_img4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img2_1, baseUrl,
                            subjects.get(0), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img2_2, baseUrl,
                            subjects.get(1), defImage);
                    break;
                case 3:
                    mIV_Profile_img1.setVisibility(View.GONE);
                    mFL_Profile_img2.setVisibility(View.GONE);
                    mFL_Profile_img3.setVisibility(View.VISIBLE);
                    mFL_Profile_img4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img3_1, baseUrl,
                            subjects.get(0), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img3_2, baseUrl,
                            subjects.get(1), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img3_3, baseUrl,
                            subjects.get(2), defImage);
                    break;
                // Covers every size of 4 or more. Sizes 1 to 3 have their own cases and 0 is
                // handled above, so index 3 always exists here.
                default:
                    mIV_Profile_img1.setVisibility(View.GONE);
                    mFL_Profile_img2.setVisibility(View.GONE);
                    mFL_Profile_img3.setVisibility(View.GONE);
                    mFL_Profile_img4.setVisibility(View.VISIBLE);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img4_1, baseUrl,
                            subjects.get(0), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img4_2, baseUrl,
                            subjects.get(1), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img4_3, baseUrl,
                            subjects.get(2), defImage);
                    AppUtils.loadCircleImage(getApplicationContext(), mIV_Profile_img4_4, baseUrl,
                            subjects.get(3), defImage);
                    break;
            }
        }
    }

    /**
     * Builds the avatar path list for the current room and hands it to setProfileImages.
     * getRoomId() is passed as the base URL that the image paths are appended to.
     */
    private void loadProfileImages() {
        if (chatRoom.getRoomType() == FeedTypes.ChatMode.group) {
            // image loading
            ArrayList<String> subjects = new ArrayList<>();
            // A group room always yields exactly one subject, even without an image, so the
            // single-image layout with the group placeholder is used.
            if (chatRoom.getImageUrl() == null) subjects.add("");
            else subjects.add(chatRoom.getImageUrl());

            setProfileImages(chatRoom.getRoomId(), subjects, R.drawable.img_group_default);
        } else {
            // For non-group rooms, each member except the current user contributes one avatar, in
            // getSendStatuses order.
            UserManager um = new UserManager();
            List<norraren.app.futurepia.messenger.chatroom2.ChatMessage> users;
            users = chatRoom.getSendStatuses();
            ArrayList<String> subjects = new ArrayList<>();

            for (int i = 0; i < users.size(); i++) {
                norraren.app.futurepia.messenger.chatroom2.ChatMessage member = users.get(i);
                // The current user is recognised by comparing the stored user index string with
                // the member's getMessageId() rendered as a string.
                if (!um.getUserIdx(this).equals(String.valueOf(member.getMessageId()))) {
                    // A null path is replaced with "" rather than skipped, so the avatar count
                    // always equals the number of other members.
                    if (member.getSubject() == null)
                        subjects.add("");
                    else
                        subjects.add(member.getSubject());
                }
            }

            setProfileImages(chatRoom.getRoomId(), subjects, R.drawable.ico_myaccount_rect);
        }
    }

    private void setHashTags(ArrayList<FlaggedText> tags) {
        // set hash tags
        RecyclerView rv_chat_room_tags = (RecyclerView) findViewById(R.id.rv_tag);
        // The adapter is installed in setupTagList, so tags arriving before that call are dropped
        // instead of causing a cast failure.
        if(rv_chat_room_tags.getAdapter() == null) return;
        ((TagAdapter) rv_chat_room_tags.getAdapter()).setTags(tags);
    }

    /**
     * Writes the header title. Group rooms use their name, "alone" rooms a fixed string, and other
     * rooms the comma-joined names of every member except the current user.
     */
    private void updateTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (chatRoom.getRoomType() == FeedTypes.ChatMode.group) {
            tvTitle.setText(chatRoom.getRoomName());
        } else if (chatRoom.getRoomType() == FeedTypes.ChatMode.alone) {
            tvTitle.setText(R.string.mypage_myprofile_one_vs_one_chatting);
        } else {
            StringBuilder sbUserNames = new StringBuilder();
            List<norraren.app.futurepia.messenger.chatroom2.ChatMessage> users = chatRoom.getSendStatuses();

            String myIdx = new UserManager().getUserIdx(this);

            // An empty member list, or a list holding only the current user, both fall back to the
            // no-members text.
            if (users.isEmpty()) {
                tvTitle.setText(R.string.chat_room_no_chat_members);
                return;
            }
            if (users.size() == 1) {
                String idx = String.valueOf(users.get(0).getMessageId());
                if (myIdx.equals(idx)) {
                    tvTitle.setText(R.string.chat_room_no_chat_members);
                    return;
                }
            }
            // The separator rule adds ", " after every name except the last name actually printed.
            // For example, [A, B, me]: A gets a comma (0 < 1), B does not because the next entry
            // is me, giving "A, B". [A, me, B] also gives "A, B".
            for (int i = 0; i < users.size(); ++i) {
                norraren.app.futurepia.messenger.chatroom2.ChatMessage member = users.get(i);
                if (!myIdx.equals(String.valueOf(member.getMessageId()))) {
                    sbUserNames.append(member.getRecipient());
                    // The second clause covers the next-to-last entry. It only needs a comma if
                    // the last entry will also be printed, that is, if it is not the current user.
                    if (i < users.size() - 2 || (i == users.size() - 2 && !myIdx.equals(String.valueOf(users.get(i + 1).getMessageId()))))
                        sbUserNames.append(", ");
                }
            }
            tvTitle.setText(sbUserNames.toString());
        }
    }

    /**
     * Installs the horizontal tag list and its adapter. This must run before setHashTags,
     * showAddTag or the tag result in onActivityResult, which all return early or cast based on
     * that adapter.
     */
    private void setupTagList() {
        // set hash tags
        RecyclerView rv_chat_room_tags = (RecyclerView) findViewById(R.id.rv_tag);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_chat_room_tags.setLayoutManager(llm);
        rv_chat_room_tags.setHasFixedSize(false);
        // Selecting a tag does nothing here. Only the add button leads anywhere, to the hash-tag
        // editor.
        rv_chat_room_tags.setAdapter(new TagAdapter(new TagAdapter.TagListener() {
            @Override
            public void onTagSelected(int pos, FlaggedText tag) {
                // nothing to do
            }

            @Override
            public void onAddClicked() {
                // The add button is silent for non-group rooms, and shows a no-permission toast
                // when the authority is missing or cannot manage.
                if (chatRoom.getRoomType() != FeedTypes.ChatMode.group) return;

                if (userAuthority == null || !userAuthority.canManage()) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), HashTagMenuActivity.class);
                intent.putExtra("from_activity", HashTagMenuActivity.ActivityOrigin.FROM_CHAT_ROOM_SETTING.name());
                intent.putExtra("chat_room_idx", chatRoomIdx);
                RecyclerView tagRv = (RecyclerView) findViewById(R.id.rv_tag);
                if (tagRv.getAdapter() != null) {
                    // The current tags are sent along so the editor starts from them. The edited
                    // list comes back under the same "hash_tag" key with request code 1101,
                    // handled in onActivityResult.
                    intent.putParcelableArrayListExtra("hash_tag", ((TagAdapter) tagRv.getAdapter()).getTags());
                }
                startActivityForResult(intent, 1101);
            }

        }, TagAdapter.TagMode.SETTING));
        // The divider decoration also widens the right offset of the last tag by
        // tag_chat_room_tag_start_margin, so the final chip does not touch the list edge.
        DividerItemDecoration didr = new DividerItemDecoration(getApplicationContext(), llm.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                          RecyclerView.State state) {

                super.getItemOffsets(outRect, view, parent, state);

                // getItemCount is read from the adapter, so a list without an adapter only gets
                // the default divider offsets.
                if (parent.getAdapter() == null) return;

                // 마지막 셀의 오른쪽 여백을 띄워준다.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
                    outRect.right = getResources()
                            .getDimensionPixelSize(R.dimen.tag_chat_room_tag_start_margin);
            }
        };
        didr.setDrawable(new ColorDrawable(getResources().getColor(R.color.grape_purple)));
        rv_chat_room_tags.addItemDecoration(didr);

    }

    /**
     * Replaces the action bar contents with the shared custom toolbar layout, sets the screen
     * title and makes the back view finish the activity.
     */
    private void setupToolbar() {
        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        // If setSupportActionBar left no action bar, the method returns early, so the title and
        // back button are never set.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        // The custom view's layout params are forced to fill the bar in both directions so the
        // inflated layout spans the whole toolbar.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        view.setLayoutParams(params);

        TextView text = (TextView) toolbar.findViewById(R.id.title);
        text.setText(R.string.chat_room_information);

        View backButton = toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Toggles both the add button inside the tag adapter and the visibility of the whole tag row.
     * A false argument therefore hides the tag row even in group rooms.
     */
    private void showAddTag(boolean show) {
        LogUtils.logInfo("ChatRoomSettingActivity", "[QRS] showAddTag : " + show);
        RecyclerView tagRv = (RecyclerView) findViewById(R.id.rv_tag);
        if (tagRv.getAdapter() == null) return;
        ((TagAdapter) tagRv.getAdapter()).setShowAddButton(show);
        // This overrides the VISIBLE that bindChatRoomInfo sets for group rooms. Because
        // setupAuthorityViews first runs with null authority, tags stay hidden until
        // loadUserAuthority reports a managing user.
        tagRv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Bottom sheet with two entries: view the group cover in GroupRoomPreviewActivity, or pick an
     * image and upload it as the cover.
     */
    private void showCoverImageMenu() {
        ArrayList<ClickableItem> items = new ArrayList<>(2);
        // 커버이미지 보기
        items.add(new ClickableItem(R.drawable.ico_list_coverpic, R.string.chat_room_setting_view_cover_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing the cover is refused for non-group rooms and for a room that failed to
                // load. Only a log line is written in that case.
                if (chatRoom == null || chatRoom.getRoomType() != FeedTypes.ChatMode.group) {
                    LogUtils.logInfo("ChatRoomSettingActivity", "This room isn't Group room");
                    return;
                }
                openGroupRoomPreview(chatRoomIdx);
            }
        }));

        // 커버이미지 업로드
        items.add(new ClickableItem(R.drawable.ico_list_picup, R.string.chat_room_setting_upload_cover_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePicker == null) imagePicker = new ImagePickHandler(ChatRoomSettingActivity.this);
                // Uses the same mode argument as the album entry in showProfileImageMenu. The
                // picked file path is delivered through onActivityResult or permission forwarding
                // into this callback.
                imagePicker.start(2, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String filePath) {
                        uploadCoverImage(chatRoomIdx, filePath);
                    }
                });
            }
        }));
        MenuBottomSheetDialog menu = new MenuBottomSheetDialog(this, items);
        menu.show();
    }

    /**
     * Reveals management controls according to two independent sources: the server-provided
     * userAuthority (canManage) and the room's own getContentKind() role. Apart from the tag row,
     * member_auth and the approve badge, views are only ever made visible here, so the second call
     * after loadUserAuthority can only widen what the first call showed.
     */
    private void setupAuthorityViews(ChatRoomDetails mchatRoom, ReceiptNotificationSettings userAuthority) {
        // Set when either block below applies, and it decides whether the divider above the
        // management section appears.
        boolean show = false;
        if (userAuthority != null && userAuthority.canManage()) {
            show = true;
            findViewById(R.id.set_basic_info).setVisibility(View.VISIBLE);
            findViewById(R.id.set_basic_info).setOnClickListener(this);

            // Only group rooms expose title, avatar and cover editing, each made clickable and
            // given the selector highlight.
            if (mchatRoom.getRoomType() == FeedTypes.ChatMode.group) {
                // 그룹채팅방에서 운영자나 관리자권한을 가진 사용자들
                findViewById(R.id.iv_camera).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_title).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_cover_image).setVisibility(View.VISIBLE);
                ((FrameLayout) findViewById(R.id.iv_profile)).setForeground(getResources().getDrawable(R.drawable.selector_bg));
                // View.setForeground exists only from API 23, so older devices get the selector as
                // a background instead. FrameLayout has its own setForeground, which is why
                // iv_profile is cast above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    findViewById(R.id.tv_title).setForeground(getDrawable(R.drawable.selector_bg));
                    findViewById(R.id.btn_title).setForeground(getDrawable(R.drawable.selector_bg));
                } else {
                    findViewById(R.id.tv_title).setBackground(getResources().getDrawable(R.drawable.selector_bg));
                    findViewById(R.id.btn_title).setBackground(getResources().getDrawable(R.drawable.selector_bg));
                }
                findViewById(R.id.iv_profile).setOnClickListener(this);
                findViewById(R.id.iv_camera).setOnClickListener(this);
                findViewById(R.id.tv_title).setOnClickListener(this);
                findViewById(R.id.btn_title).setOnClickListener(this);
                findViewById(R.id.btn_cover_image).setOnClickListener(this);

                // 운영자나 관리자권한이 있으면 해쉬태그관리가 가능하게 한다.
                showAddTag(true);
            } else {
                // 그룹채팅방이 아니면 해쉬태그관리가 불가능하게 한다.
                showAddTag(false);
            }
        } else {
            showAddTag(false);
        }
        // The manager role is read from the locally stored room, not from userAuthority. Write and
        // staff entries appear for any room type, while first-view and re-feed entries are
        // group-only.
        if (mchatRoom.getContentKind() == FeedTypes.RoomRole.manager) {
            show = true;
            if (mchatRoom.getRoomType() == FeedTypes.ChatMode.group) {
                findViewById(R.id.set_first_view).setVisibility(View.VISIBLE);
                findViewById(R.id.refeed_auth).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.write_auth).setVisibility(View.VISIBLE);
            findViewById(R.id.staff_auth).setVisibility(View.VISIBLE);
        }
        // The member-authority row is always hidden, whatever the role.
        findViewById(R.id.member_auth).setVisibility(View.GONE);
        // Re-applies the stored badge flag on each call, so a value set by onActivityResult
        // survives the later authority refresh.
        setNewApproveVisible(showNewApproveIcon);
        if (show)
            findViewById(R.id.v_manage_divider).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the new-approval badge. Callers keep showNewApproveIcon in step so later
     * redraws agree.
     */
    private void setNewApproveVisible(boolean visible) {
        findViewById(R.id.iv_new_approve).setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Bottom sheet for changing the group avatar, from the album (mode 2) or the camera (mode 3).
     * Both routes end in uploadProfileImage with the picked path.
     */
    private void showProfileImageMenu() {
        ArrayList<ClickableItem> items = new ArrayList<>(2);
        // 사진을 선택
        items.add(new ClickableItem(R.drawable.ico_list_album, R.string.common_from_album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePicker == null) imagePicker = new ImagePickHandler(ChatRoomSettingActivity.this);
                imagePicker.start(2, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String filePath) {
                        uploadProfileImage(chatRoomIdx, filePath);
                    }
                });
            }
        }));

        // 카메라로 찰영
        items.add(new ClickableItem(R.drawable.ico_list_camera, R.string.common_from_taking_pic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePicker == null) imagePicker = new ImagePickHandler(ChatRoomSettingActivity.this);
                imagePicker.start(3, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String filePath) {
                        uploadProfileImage(chatRoomIdx, filePath);
                    }
                });
            }
        }));

        // 버텀쉬트로 표시한다.
        MenuBottomSheetDialog menu = new MenuBottomSheetDialog(this, items);
        menu.show();
    }

    /**
     * Sends the new title to the server behind a loading dialog. Only after a successful response
     * are the local room, database row and header updated.
     */
    private void updateChatRoomTitle(int roomIdx, final String title) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        SetChatRoomTitleParams param = new SetChatRoomTitleParams(roomIdx, title, new UserManager().getKey(getApplicationContext()));
        final ChatRoomManager crm = new ChatRoomManager();
        crm.setChatRoomTitle(param, new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // The loading dialog is closed before parsing, so a malformed response that throws
                // still leaves the screen usable.
                loadingDialog.dismiss();
                try {
                    CmdParam cp = crm.getRequest();
                    // Unlike the other requests here, this one passes ResultTiming.WHEN_FAIL to
                    // handleResponse.
                    boolean success = cp.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_FAIL, true);
                    if (success) {
                        // The room is renamed in memory, then persisted, then the header redrawn.
                        // updateTitle reads chatRoom, so the rename must come first.
                        chatRoom.setRoomName(title);
                        saveChatRoom(chatRoom);
                        updateTitle();
                        // Tells the caller the room changed. A later setResult in this activity
                        // replaces this code, since only the last call counts.
                        setResult(2102);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(ChatRoomSettingActivity.this, "ChatRoomSettingActivity", e,
                            "updateChatRoomTitle");
                }
            }
        });
    }

    /**
     * Persists the room by converting it to a RoomInfo and updating the existing contact row. A
     * null room is skipped without writing.
     */
    private void saveChatRoom(ChatRoomDetails room) {
        DatabaseService dbs = DatabaseService.getInstance(this);
        if(room == null) return;
        RoomInfo room_db = new RoomInfo(room);
        dbs.updateContact(room_db);
    }

    /**
     * Prompts for a new group title prefilled with the current one. setDismissOnConfirm(false)
     * keeps the dialog open so an empty entry can be rejected with a toast and retried.
     */
    private void showChangeTitleDialog(String defTitle) {
        inputDialog = new InputDialog(this, R.string.change_group_title, R.string.input_group_title, null,
                new InputDialog.InputListener() {
                    @Override
                    public void onInput(final String text) {
                        if (text == null || text.isEmpty()) {
                            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_group_title));
                            return;
                        }
                        // The request is started before the dialog closes. The dialog's field
                        // reference is why the anonymous listener can dismiss it.
                        updateChatRoomTitle(chatRoomIdx, text);
                        inputDialog.dismiss();
                    }
                });
        inputDialog.setButtonLabels(R.string.common_cancel, R.string.common_save);
        inputDialog.setInputText(defTitle);
        inputDialog.placeCursorAtEnd();
        inputDialog.setDismissOnConfirm(false);
        inputDialog.show();
    }

    /**
     * Builds the room album from two sources: image messages stored locally come first, then the
     * server's "image_list" is appended. The combined list is opened in ImageViewPagerActivity, or
     * a toast says the album is empty.
     */
    private void openChatRoomAlbum(final int roomIdx) {
        final LoadingDialog lod = new LoadingDialog(this);
        lod.show();
        ChatRoomPairInt crp = new ChatRoomPairInt(roomIdx,
                new UserManager().getKey(getApplicationContext()));
        final FeedManager fm = new FeedManager();
        final ChatRoomSettingActivity self = this;
        fm.getChatRoomImageList(crp, new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                lod.dismiss();
                CmdParam cp = null;
                try {
                    cp = fm.getLastRequest();
                    boolean success = cp.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        ArrayList<ImageItem> imgList = new ArrayList<>();
                        DatabaseService ds = DatabaseService.getInstance(ChatRoomSettingActivity.this);
                        // Local messages found by the "image" keyword become ImageItems with the
                        // message uuid as domain and its content as origin path.
                        List<ChatMessage> items = ds.getChatInfoListByKeyword(roomIdx, "image");
                        for (ChatMessage item : items) {
                            // Messages with null or empty content are left out, so they never
                            // produce blank pages in the viewer.
                            if (item.getContent() != null && !item.getContent().isEmpty()) {
                                final ImageItem img = new ImageItem();
                                img.setDomain(item.getUuid());
                                img.setOrigin(item.getContent());
                                imgList.add(img);
                            }
                        }
                        imgList.addAll((List<ImageItem>) cp.getResult().get("image_list"));

                        // Zero images from both sources together gives the empty-album toast
                        // instead of opening the pager.
                        if (imgList.size() > 0) {
                            Intent intent = new Intent(self, ImageViewPagerActivity.class);
                            intent.putExtra("chat_room_idx", roomIdx);
                            intent.putExtra("IMGLIST", imgList);
                            intent.putExtra("SHOW_MODE", 0);
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(self, getString(R.string.mypage_chat_room_album_not_have_msg));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "getChatRoomImageList");
                }
            }
        });
    }

    // 채팅방에서 자기의 권한을 요청한다.
    private void loadUserAuthority(int roomId) {
        // Requests the current user's authority in this room. On success it stores the result and
        // re-runs setupAuthorityViews, which onCreate first ran with null.
        NumberedNote numberedNote = new NumberedNote(
                roomId,
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.checkUserAuthority(numberedNote, new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    CmdParam resultParam = manager.getRequest();
                    boolean success = resultParam.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        // The new authority is kept for later permission checks in onClick and the
                        // tag add button, not only for the redraw that follows.
                        userAuthority = (ReceiptNotificationSettings) resultParam.getResult().get("user_authority");
                        setupAuthorityViews(chatRoom, userAuthority);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "getCheckUserAuthority");
                }
            }
        });
    }

    /**
     * Reads the room row and its member rows from the local database and returns a ChatRoomDetails
     * with members attached. It returns null when no row exists for roomIdx.
     */
    private ChatRoomDetails loadChatRoom(int roomIdx) {
        DatabaseService dbs = DatabaseService.getInstance(this);
        RoomInfo chatRoom_db = dbs.getContact(roomIdx);
        // Callers react differently to null: onCreate finishes the screen, and the receiver simply
        // assigns it.
        if(chatRoom_db == null) return null;
        ChatRoomDetails room = new ChatRoomDetails(chatRoom_db);
        List<MessageRecord> users_db;
        // Members are looked up by room.getMaxMembers() of the loaded row rather than by the
        // roomIdx argument.
        users_db = dbs.getReactions(room.getMaxMembers());
        ArrayList<norraren.app.futurepia.messenger.chatroom2.ChatMessage> users = new ArrayList<>(users_db.size());
        for(MessageRecord mr:users_db){
            norraren.app.futurepia.messenger.chatroom2.ChatMessage crdm = new norraren.app.futurepia.messenger.chatroom2.ChatMessage(mr);
            users.add(crdm);
        }
        // Each MessageRecord is wrapped as a chatroom2.ChatMessage. This member list is what
        // updateTitle and loadProfileImages read through getSendStatuses.
        room.setSendStatuses(users);
        LogUtils.logInfo("ChatRoomSettingActivity", "getFromDB  chatRoom idx = " + chatRoom_db.getRoomCode() + ", users.size = " + users_db.size());
        if (room.getMaxMembers() == 502) {
            String fn = room.getDescription() == null ? "no there bg" : room.getDescription();
            LogUtils.logInfo("ChatRoomSettingActivity", "[QRS] getFromDB : " + fn);
        }
        return room;
    }

    /**
     * Fetches the room's hash tags and passes them to the tag adapter. A failure is logged and
     * leaves the existing tags unchanged.
     */
    private void loadHashTags(int roomIdx) {
        final ChatRoomManager crm = new ChatRoomManager();
        crm.getHashTag(new OrderedText(roomIdx,
                        new UserManager().getKey(getApplicationContext())),
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        CmdParam resultParam = null;
                        try {
                            resultParam = crm.getRequest();
                            boolean success = resultParam.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                            if (success) {
                                // The tags are shown only; chatRoom's own tag list is updated only
                                // when the tag editor returns in onActivityResult.
                                ArrayList<FlaggedText> hashTags = (ArrayList<FlaggedText>) resultParam.getResult().get("hashtag");
                                setHashTags(hashTags);
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "getHashTag");
                        }
                    }
                });
    }

    /**
     * Fetches the group invite link and shows it in tv_invite_link. That text view is the only
     * place the link is kept; the copy and share actions in onClick read it back from there.
     */
    private void loadInviteLink(int roomId) {
        InviteLinkParams inviteLinkParams = new InviteLinkParams(
                roomId,
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager crm = new ChatRoomManager();
        crm.getInviteLink(inviteLinkParams,
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            CmdParam cp = crm.getRequest();
                            boolean success = cp.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                            if (success) {
                                // An empty or missing link leaves the text view untouched, so
                                // onClick then reports that there is no invite link.
                                String inviteLink = (String) cp.getResult().get("invite_link");
                                if (inviteLink != null && !inviteLink.isEmpty()) {
                                    TextView tv = ((TextView) findViewById(R.id.tv_invite_link));
                                    tv.setText(inviteLink);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "updateChatRoomTitle");
                        }
                    }
                });
    }

    /**
     * Opens the cover preview for result code 1111. A result of 2105 makes onActivityResult reload
     * the room and its cover.
     */
    private void openGroupRoomPreview(int roomIdx) {
        Intent intent = new Intent(this, GroupRoomPreviewActivity.class);
        intent.putExtra("chat_room_idx", roomIdx);
        intent.putExtra("group_room_preview_type", GroupRoomPreviewActivity.PreviewType.view_cover_type.name());
        startActivityForResult(intent, 1111);
    }

    /**
     * Uploads a new cover image for the room. On success it stores the returned path and base URL
     * in the room, saves it and reloads the cover.
     */
    private void uploadCoverImage(int roomIdx, final String imgPath) {
        final LoadingDialog lod = new LoadingDialog(this);
        lod.show();
        String filePath = imgPath;
        // Non-GIF images are resized into a new temp file named by the animation clock plus the
        // original extension. A GIF is sent from its original path unchanged.
        if (imgPath != null && !imgPath.isEmpty()) {
            String ext = AppUtils.getFileExtension(imgPath);
            if (!ext.equalsIgnoreCase("gif")) {
                filePath = Prefs.getTempFilePath(getApplicationContext(),
                        String.valueOf(AnimationUtils.currentAnimationTimeMillis()) + "." + ext);
                AppUtils.resizeImage(imgPath, filePath, 1024);
                // Remembered so the response handler or onDestroy can delete the resized copy.
                tempImageFile = new File(filePath);
            }
        } else {
            // A null or empty path is still sent, as a null file path in the request.
            filePath = null;
        }

        CoverImageUpdateRequest info = new CoverImageUpdateRequest(
                roomIdx,
                filePath,
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager crm = new ChatRoomManager();
        crm.registerBackgroundImage(info,
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        lod.dismiss();

                        try {
                            CmdParam cp = crm.getRequest();
                            boolean success = cp.handleResponse(ChatRoomSettingActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                            if (success) {
                                ImageItem imgItem = (ImageItem) cp.getResult().get("register_background_image");
                                // A success without both a base URL (domain) and a path (origin)
                                // counts as missing image info. Returning here skips the temp-file
                                // cleanup below, leaving that file for onDestroy.
                                if (imgItem.getDomain() == null || imgItem.getDomain().isEmpty() ||
                                        imgItem.getOrigin() == null || imgItem.getOrigin().isEmpty()) {
                                    AppUtils.showToast(ChatRoomSettingActivity.this, getResources().getString(R.string.no_image_info));
                                    return;
                                } else {
                                    // The cover path lives in the room's description and the base
                                    // URL in its room id. loadCoverImage later concatenates them,
                                    // for example domain "D" and origin "/c.jpg" load "D/c.jpg".
                                    chatRoom.setDescription(imgItem.getOrigin());
                                    chatRoom.setRoomId(imgItem.getDomain());
                                    saveChatRoom(chatRoom);
                                    loadCoverImage(chatRoom);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "updateChatRoomTitle");
                        }
                        // Runs after both success and a caught exception, so the resized copy is
                        // removed once the server has answered.
                        if (tempImageFile != null && tempImageFile.exists()) {
                            tempImageFile.delete();
                            tempImageFile = null;
                        }
                    }
                });
    }

    /**
     * Same pipeline as uploadCoverImage, but for the group avatar. The result updates imageUrl and
     * room id, redraws a single avatar and reports the change to the caller.
     */
    private void uploadProfileImage(int roomIdx, final String path) {
        final LoadingDialog lod = new LoadingDialog(this);
        lod.show();
        String filePath = path;
        if (path != null && !path.isEmpty()) {
            String ext = AppUtils.getFileExtension(path);
            if (!ext.equalsIgnoreCase("gif")) {
                filePath = Prefs.getTempFilePath(getApplicationContext(),
                        String.valueOf(AnimationUtils.currentAnimationTimeMillis()) + "." + ext);
                AppUtils.resizeImage(path, filePath, 1024);
                tempImageFile = new File(filePath);
            }
        } else {
            filePath = null;
        }

        CodedText code = new CodedText(
                roomIdx,
                filePath,
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager crm = new ChatRoomManager();
        crm.registerProfileImage(code, new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                lod.dismiss();

                try {
                    CmdParam cp = crm.getRequest();
                    boolean success = cp.handleResponse(ChatRoomSettingActivity.this,
                            result,
                            CmdParam.ResultTiming.WHEN_SUCESS,
                            true);

                    if (success) {
                        ImageItem imgItem = (ImageItem) cp.getResult().get("register_profile_image");
                        if (imgItem.getDomain() == null || imgItem.getDomain().isEmpty() ||
                                imgItem.getOrigin() == null || imgItem.getOrigin().isEmpty()) {
                            AppUtils.showToast(ChatRoomSettingActivity.this, getResources().getString(R.string.no_image_info));
                            return;
                        } else {
                            // Both fields are saved together because setProfileImages and
                            // loadProfileImages treat room id as the base URL for imageUrl.
                            chatRoom.setImageUrl(imgItem.getOrigin());
                            chatRoom.setRoomId(imgItem.getDomain());
                            saveChatRoom(chatRoom);

                            ArrayList<String> subjects = new ArrayList<>();
                            subjects.add(imgItem.getOrigin());
                            // The fresh avatar is drawn directly from the response values instead
                            // of reloading the room from the database.
                            setProfileImages(imgItem.getDomain(), subjects, R.drawable.img_group_default);
                            setResult(2102);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ChatRoomSettingActivity", e, "updateChatRoomTitle");
                }
                if (tempImageFile != null && tempImageFile.exists()) {
                    tempImageFile.delete();
                    tempImageFile = null;
                }
            }
        });
    }

    /**
     * Deletes the room row. The index guard skips 0, the default used when no index was passed.
     */
    private void deleteRoomRecord(int roomIdx) {
        if(roomIdx <= 0) return;
        DatabaseService dbs = DatabaseService.getInstance(this);
        dbs.deleteChatRoom(roomIdx);
    }

    /**
     * Removes stored chat history and members but keeps the message at the index returned by
     * getChatCountSince, which is then marked read and updated.
     */
    private void removeChatInfo(int roomIdx) {
        DatabaseService dbs = DatabaseService.getInstance(this);
        // The same value is used as the cutoff for deleting earlier messages and as the id of the
        // message that is re-read below.
        int lastMsgIdx = dbs.getChatCountSince(roomIdx);
        dbs.deleteAllChatBeforeMsgIndex(roomIdx, lastMsgIdx);
        dbs.deleteChatItem(roomIdx);

        // The surviving message may be absent, for example for a room with no messages, in which
        // case only a log line notes it.
        ChatMessage lastMsg = dbs.getChatInfoByIds(roomIdx, lastMsgIdx);
        String result;
        if (lastMsg != null) {
            lastMsg.setRead(true);
            result = "## removeChatInfo lastMsgIdx : " + lastMsgIdx +
                    ", updating : " + dbs.updateChatInfo(lastMsg);
        } else {
            result = "## removeChatInfo null";
        }
        LogUtils.logInfo("ChatRoomSettingActivity", result);
    }

    private void deleteRoomHistory(int roomIdx) {
        if(roomIdx <= 0) return;
        DatabaseService dbs = DatabaseService.getInstance(this);
        // Integer.MAX_VALUE is the widest possible cutoff, so no message index escapes this
        // delete.
        dbs.deleteAllChatBeforeMsgIndex(roomIdx, Integer.MAX_VALUE);
    }

    /**
     * Removes the room's member rows, with the same index guard as the other delete helpers.
     */
    private void deleteRoomMembers(int roomIdx) {
        if(roomIdx <= 0) return;
        DatabaseService dbs = DatabaseService.getInstance(this);
        dbs.deleteChatItem(roomIdx);
    }

    /**
     * Draws everything that comes from the local room: title, avatars, cover, group-only rows and
     * the two toggles. Group rooms show the member count, tag row, invite link and share button,
     * and other rooms hide them.
     */
    private void bindChatRoomInfo(ChatRoomDetails chatRoom){
        updateTitle();
        loadProfileImages();
        loadCoverImage(chatRoom);

        // The tag row made visible here is hidden again by showAddTag(false) unless the user can
        // manage a group room.
        if(chatRoom.getRoomType() == FeedTypes.ChatMode.group){
            // show group room related info
            ((ImageView)findViewById(R.id.lock_icon)).setImageResource(R.drawable.ico_chatting_public);
            ((TextView)findViewById(R.id.group_room_type)).setText(getText(R.string.public_room));
            ((TextView)findViewById(R.id.member_count)).setText(String.valueOf(chatRoom.getMemberCount()));
            findViewById(R.id.cg_group_room).setVisibility(View.VISIBLE);

            findViewById(R.id.rv_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.invite_link).setVisibility(View.VISIBLE);
            findViewById(R.id.invite_link_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.send_invitation).setVisibility(View.VISIBLE);
            findViewById(R.id.send_invitation_divider).setVisibility(View.VISIBLE);
        }
        else{
            // group room related info is hidden.
            ((ImageView)findViewById(R.id.lock_icon)).setImageResource(R.drawable.ico_chatting_public);
            ((TextView)findViewById(R.id.group_room_type)).setText(getText(R.string.normal_chat));
            findViewById(R.id.cg_group_room).setVisibility(View.GONE);

            findViewById(R.id.rv_tag).setVisibility(View.GONE);
            findViewById(R.id.invite_link).setVisibility(View.GONE);
            findViewById(R.id.invite_link_divider).setVisibility(View.GONE);
            findViewById(R.id.send_invitation).setVisibility(View.GONE);
            findViewById(R.id.send_invitation_divider).setVisibility(View.GONE);
        }

        // initialize toggle buttons
        if (chatRoom.isLocked())
            ((ToggleButton) findViewById(R.id.toggle_alarm)).setChecked(true);
        // Toggles are only switched on, never off, and this runs before setupListeners attaches
        // their change listeners. That order stops the initial state from being sent back to the
        // server. toggle_alarm follows isLocked() and toggle_favorite follows isMuted().
        if (chatRoom.isMuted())
            ((ToggleButton) findViewById(R.id.toggle_favorite)).setChecked(true);
    }

    /**
     * Loads the group cover into iv_cover. Non-group rooms, a null room and an empty cover path
     * leave the view untouched.
     */
    private void loadCoverImage(ChatRoomDetails chatRoom) {
        if (chatRoom == null || chatRoom.getRoomType() != FeedTypes.ChatMode.group) return;

        String url = chatRoom.getDescription();
        if (url == null || url.isEmpty()) {
            LogUtils.logInfo("ChatRoomSettingActivity", "setCoverImage : don't has cover image");
            return;
        }
        LogUtils.logInfo("ChatRoomSettingActivity", "setCoverImage : " + chatRoom.getRoomId() + ", " + url);
        int toolbarSize = getResources().getDimensionPixelSize(R.dimen.customActionBar);
        int statusBarSize = AppUtils.getStatusBarHeight(this);
        // The combined toolbar and status-bar height is handed to the cover target helper, so the
        // bitmap is placed with that space taken into account.
        int size = toolbarSize + statusBarSize;
        ChatRoomCoverTargetHelper targetHelper = new ChatRoomCoverTargetHelper(getApplicationContext(),
                (ImageView) findViewById(R.id.iv_cover));
        // The URL is the room id (base URL) followed directly by the stored cover path, with no
        // separator added.
        Glide.with(this).asBitmap()
                .load(chatRoom.getRoomId() + url)
                .centerCrop()
                .into(targetHelper.newBitmapTarget(0, size));
    }

    /**
     * Wires the rows that are always clickable. Authority-dependent rows are wired in
     * setupAuthorityViews, and the toggles get listeners that push each change to the server.
     */
    private void setupListeners() {
        findViewById(R.id.show_member).setOnClickListener(this);
        findViewById(R.id.show_album).setOnClickListener(this);
        findViewById(R.id.invite_link).setOnClickListener(this);
        findViewById(R.id.delete_chat).setOnClickListener(this);
        findViewById(R.id.leave).setOnClickListener(this);
        findViewById(R.id.invite_link).setOnClickListener(this);
        findViewById(R.id.btn_send_invitation).setOnClickListener(this);

        // 그룹채팅방권한 변경을 위한 버튼처리기들
        findViewById(R.id.write_auth).setOnClickListener(this);
        findViewById(R.id.refeed_auth).setOnClickListener(this);
        findViewById(R.id.staff_auth).setOnClickListener(this);
        findViewById(R.id.set_first_view).setOnClickListener(this);

        ((ToggleButton) findViewById(R.id.toggle_alarm))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logInfo("ChatRoomSettingActivity", "set notification : isChecked = " + isChecked);
                        // The completion callback is empty, so the switch is not rolled back if
                        // the request fails.
                        NotificationHandler handler = new NotificationHandler(ChatRoomSettingActivity.this, new RoomIdCallback() {
                            @Override
                            public void onComplete(int roomIdx) {

                            }
                        });
                        // Every user change of toggle_alarm calls
                        // NotificationHandler.setFavoriteChatRoom with the new checked state.
                        handler.setFavoriteChatRoom(chatRoomIdx, isChecked);
                    }
                });

        ((ToggleButton) findViewById(R.id.toggle_favorite))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logInfo("ChatRoomSettingActivity", "set favorite : isChecked = " + isChecked);
                        FavoriteHandler handler = new FavoriteHandler(ChatRoomSettingActivity.this, new RoomIdCallback() {
                            @Override
                            public void onComplete(int roomIdx) {

                            }
                        });
                        // Every user change of toggle_favorite calls
                        // FavoriteHandler.toggleFavorite with the new checked state.
                        handler.toggleFavorite(chatRoomIdx, isChecked);
                    }
                });
    }

    /**
     * Handles results from the child screens by request code, reloading or updating chatRoom and
     * setting a result code for this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("ChatRoomSettingActivity", "## onActivityResult reqC : " + requestCode + ", resultC : " + resultCode);
        // Runs for every request code before the specific branches below.
        AppUtils.refreshIfNeeded(this, requestCode);
        // The image picker sees every result first, so album and camera picks reach the upload
        // callbacks no matter which branch matches.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }

        // Edited tags are shown, converted to their plain text and saved into the room. The tag
        // list itself must be present, since its size is read directly.
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<FlaggedText> hashTags = data.getParcelableArrayListExtra("hash_tag");
            setHashTags(hashTags);
            final ArrayList<String> tags = new ArrayList<>(hashTags.size());
            for (FlaggedText ft : hashTags) tags.add(ft.getText());
            chatRoom.setTags(tags);
            saveChatRoom(chatRoom);
        }
        // After basic settings change, the room is reloaded from the database and the returned
        // join condition overrides its visibility.
        if (requestCode == 1106 && resultCode == Activity.RESULT_OK) {
            chatRoom = loadChatRoom(chatRoomIdx);
            if (data != null) {
                final String strJoinCondi = data.getStringExtra("join_condition");
                LogUtils.logInfo("ChatRoomSettingActivity", "onActivityResult : " + strJoinCondi);
                if (strJoinCondi != null && !strJoinCondi.isEmpty()) {
                    // Enum valueOf needs the exact constant name and throws
                    // IllegalArgumentException for any other string.
                    chatRoom.setVisibility(FeedTypes.PublishTiming.valueOf(strJoinCondi));
                    saveChatRoom(chatRoom);
                }
            }
        }
        // The cover preview reported a cover change, so the room is reloaded and the cover
        // redrawn.
        if (requestCode == 1111 && resultCode == 2105) {
            chatRoom = loadChatRoom(chatRoomIdx);
            loadCoverImage(chatRoom);
        }
        // The first-view screen returns the chosen initial view by enum name, which becomes the
        // room mode and is saved.
        if (requestCode == 1117 && resultCode == Activity.RESULT_OK) {
            chatRoom = loadChatRoom(chatRoomIdx);
            if (data != null) {
                final String initView = data.getStringExtra("init_view");
                LogUtils.logInfo("ChatRoomSettingActivity", "onActivityResult : " + initView);
                if (initView != null && !initView.isEmpty()) {
                    chatRoom.setRoomMode(FeedTypes.ContentKind.valueOf(initView));
                    saveChatRoom(chatRoom);
                }
            }
        }
        // Result 2103 for request 1113 clears the new-approval badge and reports a change to the
        // caller.
        if (requestCode == 1113 && resultCode == 2103) {
            showNewApproveIcon = false;
            setNewApproveVisible(false);
            setResult(2102);
        }

        // The member list returns 2102 with the latest badge state. A missing extra keeps the
        // current flag, and the caller is told 2104.
        if(requestCode == 1115){
            if(resultCode == 2102){
                if(data != null) {
                    boolean newApprove = data.getBooleanExtra("show_new_approve_icon", showNewApproveIcon);
                    showNewApproveIcon = newApprove;
                    setNewApproveVisible(showNewApproveIcon);
                }
                setResult(2104);
            }
        }
    }

    /**
     * Dispatches every row wired to this listener. Rows that need permission re-check it here,
     * because visibility alone is not relied on.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Opens the member list for result code 1115, passing the current authority, which may
            // still be null if the request has not answered.
            case R.id.show_member:
                intent = new Intent(this, ChatRoomMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra("member_count", chatRoom.getMemberCount());
                intent.putExtra("chat_room_suer_authority", userAuthority);
                startActivityForResult(intent, 1115);
                break;
            case R.id.btn_title:
            case R.id.tv_title:
                // Title editing is allowed only in group rooms and only with canManage. Non-group
                // rooms return silently while missing permission shows a toast.
                if(chatRoom.getRoomType() != FeedTypes.ChatMode.group) return;
                if(userAuthority == null || !userAuthority.canManage()){
                    AppUtils.showToast(this, getString(R.string.chat_room_no_permission));
                    return;
                }

                showChangeTitleDialog(chatRoom.getRoomName());
                break;
            case R.id.iv_profile:
            case R.id.iv_camera:
                if(chatRoom.getRoomType() != FeedTypes.ChatMode.group) return;
                if(userAuthority == null || !userAuthority.canManage()){
                    AppUtils.showToast(this, getString(R.string.chat_room_no_permission));
                    return;
                }

                showProfileImageMenu();
                break;
            case R.id.show_album:
                openChatRoomAlbum(chatRoomIdx);
                break;
            case R.id.btn_cover_image:
                showCoverImageMenu();
                break;
            case R.id.invite_link:
                // The link is read back from the text view filled by loadInviteLink. An empty view
                // means the link never arrived.
                final CharSequence inviteLink = ((TextView) findViewById(R.id.tv_invite_link)).getText();
                if (inviteLink != null && inviteLink.length() > 0) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("invite_link", inviteLink);
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.invite_link_copied));
                }else{
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_invite_link));
                }
                break;
            case R.id.btn_send_invitation:
                final CharSequence inviteLink1 = ((TextView) findViewById(R.id.tv_invite_link)).getText();
                if (inviteLink1 != null && inviteLink1.length() > 0) {
                    String nick = new UserManager().getUserNickname(getApplicationContext());
                    String title = ((TextView) findViewById(R.id.tv_title)).getText().toString();
                    // The formatted invitation text takes the user's nickname and the displayed
                    // room title, and the link is appended after it.
                    String shareMsg = String.format(getString(R.string.group_room_info_menu_invitation_msg),
                            nick, title) + inviteLink1;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, (CharSequence) shareMsg);
                    Intent chooser = Intent.createChooser(sendIntent, shareMsg);
                    // The chooser is started only if some app can handle a plain-text send.
                    // Otherwise nothing happens and no toast is shown.
                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                }else{
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_invite_link));
                }
                break;
            case R.id.delete_chat:
                // After confirmation, local history, the room row and its members are deleted, the
                // caller is told 2102 and a deleted notice is shown. The screen stays open.
                new ConfirmDialog(this, R.string.common_ask_whether_delete_all_chat, null,
                        new ConfirmDialog.RightClickListener() {
                            @Override
                            public void onRightClick() {
                                // removeChatInfo runs first because it relies on the member and
                                // message rows that the later deletes remove.
                                removeChatInfo(chatRoomIdx);
                                deleteRoomRecord(chatRoomIdx);
                                deleteRoomMembers(chatRoomIdx);
                                deleteRoomHistory(chatRoomIdx);

                                setResult(2102);
                                new InfoDialog(ChatRoomSettingActivity.this, R.string.common_deleted, 0, null).show();
                            }
                        }).show();
                break;
            case R.id.leave:
                // LeaveHandler owns the leave dialog. A plain leave reports 2101 and closes this
                // screen.
                LeaveHandler leaveHandler = new LeaveHandler(this, new LeaveListener() {
                    @Override
                    public void onLeft(int roomIdx) {
                        setResult(2101);
                        finish();
                    }

                    @Override
                    public void onOwnerConfirmed(int roomIdx) {
                        // When the owner confirms leaving, a member picker opens in
                        // delegate-manager mode for request code 1105.
                        Intent selectIntent = new Intent(ChatRoomSettingActivity.this, SelectMemberListActivity.class);
                        selectIntent.putExtra("chat_room_idx", roomIdx);
                        selectIntent.putExtra("member_select_type", SelectMemberListActivity.SelectType.delegate_manager.name());
                        startActivityForResult(selectIntent, 1105);
                    }
                });
                leaveHandler.showLeaveDialog(chatRoom);
                break;

            // 그룹채팅방권한작업
            case R.id.write_auth:
                // The four role rows require the room's manager role and a group room. staff_auth
                // and write_auth are visible to managers of any room type, but a non-group click
                // ends in the no-permission toast.
                if (chatRoom.getContentKind() != FeedTypes.RoomRole.manager ||
                        chatRoom.getRoomType() != FeedTypes.ChatMode.group) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                intent = new Intent(this, WriteFeedAuthActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra("write_feed_auth", chatRoom.getPermission().name());
                startActivity(intent);
                break;
            case R.id.refeed_auth:
                if (chatRoom.getContentKind() != FeedTypes.RoomRole.manager ||
                        chatRoom.getRoomType() != FeedTypes.ChatMode.group) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                intent = new Intent(this, RefeedManageActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                startActivity(intent);
                break;
            case R.id.staff_auth:
                if (chatRoom.getContentKind() != FeedTypes.RoomRole.manager ||
                        chatRoom.getRoomType() != FeedTypes.ChatMode.group) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                intent = new Intent(this, StaffManageActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra("member_count", chatRoom.getMemberCount());
                startActivity(intent);
                break;
            case R.id.set_first_view:
                if (chatRoom.getContentKind() != FeedTypes.RoomRole.manager ||
                        chatRoom.getRoomType() != FeedTypes.ChatMode.group) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                intent = new Intent(this, ChatRoomFirstViewSettingActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                startActivityForResult(intent, 1117);
                break;
            // Basic settings need canManage and send the current join condition by enum name. The
            // edited value returns through request code 1106.
            case R.id.set_basic_info:
                if (userAuthority == null || !userAuthority.canManage()) {
                    AppUtils.showToast(ChatRoomSettingActivity.this, getString(R.string.chat_room_no_permission));
                    return;
                }
                intent = new Intent(ChatRoomSettingActivity.this, ChatRoomBasicSettingActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra("join_condition",
                        chatRoom.getVisibility().name());
                startActivityForResult(intent, 1106);
                break;
        }
    }

    /**
     * Set-up order matters. The room must load before any view binding, the tag adapter must exist
     * before tags or authority touch it, and toggles get their initial state before their
     * listeners. After that the asynchronous requests and receivers start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo("ChatRoomSettingActivity", "## onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_setting);

        if (getIntent() != null) {
            // Index 0 is the default when the extra is missing and is treated as invalid by the
            // check below.
            chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
            showNewApproveIcon = getIntent().getBooleanExtra("show_new_approve_icon", false);
            if (chatRoomIdx > 0) {
                chatRoom = loadChatRoom(chatRoomIdx);
                // The toolbar is set up before the null check, so the title and back button are in
                // place even for the brief moment before finish.
                setupToolbar();
                if(chatRoom == null) {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
                    LogUtils.logDebug("ChatRoomSettingActivity", "room id error");
                    finish();
                    return;
                }
                setupTagList();
                bindChatRoomInfo(chatRoom);
                // The first pass uses null authority, so only role-based rows appear until
                // loadUserAuthority answers and calls this again.
                setupAuthorityViews(chatRoom, null);
                setupListeners();

                // These three requests answer in any order. Each callback only touches its own
                // views, apart from the authority callback, which re-runs setupAuthorityViews.
                loadHashTags(chatRoomIdx);
                loadUserAuthority(chatRoomIdx);
                if (chatRoom.getRoomType() == FeedTypes.ChatMode.group) {
                    loadInviteLink(chatRoomIdx);
                }

                // Receivers are registered only on this successful path, which is why onDestroy
                // guards both unregister calls.
                IntentFilter filter = new IntentFilter();
                filter.addAction("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB");
                registerReceiver(updateReceiver, filter);

                // The block receiver is keyed by the same getMaxMembers() value the update
                // receiver compares against.
                blockMemberReceiver = new BlockMemberReceiver(chatRoom.getMaxMembers());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
                registerReceiver(blockMemberReceiver, intentFilter);

                imagePicker = new ImagePickHandler(this);
                return;
            }
        }
        // Reached when the intent is missing or the index is not positive. The screen closes with
        // a generic error toast.
        AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
        LogUtils.logDebug("ChatRoomSettingActivity", "room id error");
        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo("ChatRoomSettingActivity", "## onDestroy");

        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when onCreate finished early. The exception is logged and
        // ignored.
        try {
            unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("ChatRoomSettingActivity", e);
        }
        try {
            if (blockMemberReceiver != null)
                unregisterReceiver(blockMemberReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("ChatRoomSettingActivity", e);
        }
        // A still-visible title dialog is hidden so it is not left attached to a destroyed window.
        Dialog dialog = inputDialog;
        if (dialog != null && dialog.isShowing()) inputDialog.hide();
        // Deletes any resized upload file that no response handler removed, such as after the
        // missing-image-info return.
        if (tempImageFile != null) tempImageFile.delete();
    }

    /**
     * Permission results are forwarded so the image picker can continue an album or camera pick
     * that needed permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restores the picker's saved state after the activity is re-created, so a pick that was in
     * progress can still finish.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (imagePicker != null) {
            imagePicker.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        LogUtils.logInfo("ChatRoomSettingActivity", "## onResume");
        super.onResume();
        // Re-attaches this activity to the block receiver every time the screen comes back to the
        // foreground.
        if (blockMemberReceiver != null) blockMemberReceiver.attachContext(this);
    }

    /**
     * Saves the picker state so a camera or album flow survives the activity being recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagePicker != null) {
            imagePicker.saveState(outState);
        }
    }
}
