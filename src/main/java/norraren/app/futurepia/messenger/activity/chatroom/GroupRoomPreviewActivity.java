/*
 * Shows a preview of a group chat room, identified by the "chat_room_idx" extra, so the user can
 * either join it or, in view_cover_type, change its cover image. onCreate reads the extras, sets a
 * random placeholder background and starts loadChatRoomInfo, which chains into loadChatRoomUsers;
 * only when that second call succeeds is the chatRoom field set and the views bound. The join
 * button then either runs JoinHandler or opens a bottom-sheet menu whose album and camera entries
 * pass a picked file to uploadCoverImage. The upload stores the returned image fields on the room,
 * saves it to the database and reloads the cover. Lifecycle and permission callbacks are forwarded
 * to the shared ImagePickHandler so a pick survives the round trip through other activities.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.handler.ImagePickHandler;
import norraren.app.futurepia.messenger.chatroom.action.JoinCallback;
import norraren.app.futurepia.messenger.chatroom.action.JoinHandler;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.CoverImageUpdateRequest;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class GroupRoomPreviewActivity extends AppCompatActivity {
    /**
     * Room whose data is on screen; it stays null until the user list has loaded, and the join and
     * upload callbacks read it, so they work only after binding.
     */
    private ChatRoomDetails chatRoom;
    /**
     * Created in onCreate and again on demand in the menu if null; it receives activity results,
     * permission results and saved state from this activity.
     */
    private ImagePickHandler coverPicker;
    private Random random = new Random();
    /**
     * Defaults to join_type; onCreate replaces it from the "group_room_preview_type" extra.
     */
    private PreviewType previewType = PreviewType.join_type;

    public enum PreviewType {
        join_type,
        view_cover_type
    }

    /**
     * File last sent for upload: either the original gif or a resized temp copy. After the
     * response it is compared with the original path to decide whether to delete it.
     */
    private String imagePath = null;

    /**
     * Requests the room's user list, passing getMaxMembers() as the room id, page 1 and a count of
     * getMemberCount(), or 10 when that is negative (-1 gives 10, 25 gives 25). The list is stored
     * on the room through setSendStatuses, and bindChatRoomInfo later scans it for the manager.
     */
    private void loadChatRoomUsers(final ChatRoomDetails _chatRoom) {
        int roomId = _chatRoom.getMaxMembers();
        String userId = new UserManager().getKey(getApplicationContext());
        RankedEntry request = new RankedEntry();
        request.setUserId(userId);
        request.setRoomId(roomId); //room idx
        request.setPage(1);
        request.setCount(_chatRoom.getMemberCount() < 0 ? 10 : _chatRoom.getMemberCount());
        request.setKeyword("");
        request.setFilter("");
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getChatRoomUserList(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam result = chatRoomManager.getRequest();
                    if (result.handleResponse(GroupRoomPreviewActivity.this, response,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList chatMessageList = (ArrayList) result.getResult().get("chat_room_user_list");
                        _chatRoom.setSendStatuses(chatMessageList);
                        // Only the first successful response binds the views; if chatRoom is
                        // already set, the new list is stored on the passed room but nothing is
                        // redrawn.
                        if (chatRoom == null) {
                            chatRoom = _chatRoom;
                            bindChatRoomInfo(chatRoom);
                        }
                    }
                } catch (Exception e) {
                    showRoomNotExist();
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomPreviewActivity", e, "chatRoomUser");
                }
            }
        });
    }

    /**
     * First step of loading: a non-null room goes on to loadChatRoomUsers and a null one shows the
     * missing-room state. When handleResponse returns false, nothing further happens here.
     */
    private void loadChatRoomInfo(int roomIdx) {
        UserManager userManager = new UserManager();
        ChatRoomInfoRequest request = new ChatRoomInfoRequest();
        request.setUserId(userManager.getKey(getApplicationContext()));
        request.setRoomIndex(roomIdx);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getChatRoomInfo(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam result = chatRoomManager.getRequest();
                    if (result.handleResponse(GroupRoomPreviewActivity.this, response,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatRoomDetails room = (ChatRoomDetails) result.getResult().get("chat_room_info");
                        if (room != null) {
                            // load chat room user
                            loadChatRoomUsers(room);
                        } else {
                            showRoomNotExist();
                        }
                    }
                } catch (Exception e) {
                    showRoomNotExist();
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomPreviewActivity", e, "ChatRoomInfo");
                }
            }
        });
    }

    /**
     * Only view_cover_type relabels the button; join_type keeps the layout's text.
     */
    private void updateJoinButtonText() {
        if (previewType == PreviewType.view_cover_type) {
            TextView btnJoin = findViewById(R.id.btn_join);
            btnJoin.setText(R.string.group_room_preview_change_cover_image);
        }
    }

    /**
     * JoinHandler runs the join itself. Its callback opens GroupRoomActivity only when the room's
     * visibility equals PublishTiming.immediately; otherwise the preview stays open and this code
     * does nothing more.
     */
    private void joinChatRoom() {
        JoinHandler handler = new JoinHandler(GroupRoomPreviewActivity.this, chatRoom, new JoinCallback() {
            @Override
            public void onResult(int roomIndex, String roomID) {
                if (chatRoom.getVisibility() == FeedTypes.PublishTiming.immediately) {
                    Intent intent = new Intent(GroupRoomPreviewActivity.this, GroupRoomActivity.class);
                    // The room page gets the getMaxMembers() value as its index, while the result
                    // intent below carries the roomIndex reported by the callback.
                    intent.putExtra("chat_room_idx", GroupRoomPreviewActivity.this.chatRoom.getMaxMembers());
                    // If a GroupRoomActivity is already in the task, the activities above it are
                    // cleared instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // The caller receives RESULT_OK with the joined index, and this preview
                    // closes.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("chat_room_idx", roomIndex);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
        handler.handleJoinClick();
    }

    /**
     * Shows a loading dialog, prepares the file and uploads it; the dialog is dismissed first
     * thing in the response handler.
     */
    private void uploadCoverImage(int roomIndex, String originPath) {
        final LoadingDialog loadingDialog = new LoadingDialog(GroupRoomPreviewActivity.this);
        loadingDialog.show();

        // gif is sent as is, other images are resized into a temp file first
        if (originPath != null && !originPath.isEmpty()) {
            String ext = AppUtils.getFileExtension(originPath);
            if (ext.equalsIgnoreCase("gif")) {
                imagePath = originPath;
            } else {
                // The temp name comes from the animation clock, so 52340 ms and "jpg" give
                // "52340.jpg" in the temp folder; resizeImage is passed 1024 as its size.
                final long time = AnimationUtils.currentAnimationTimeMillis();
                imagePath = Prefs.getTempFilePath(getApplicationContext(), time + "." + ext);
                AppUtils.resizeImage(originPath, imagePath, 1024);
            }
        }

        String userID = new UserManager().getKey(getApplicationContext());
        CoverImageUpdateRequest request = new CoverImageUpdateRequest(roomIndex, imagePath, userID);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.registerBackgroundImage(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                try {
                    CmdParam result = chatRoomManager.getRequest();
                    if (result.handleResponse(GroupRoomPreviewActivity.this, response,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ImageItem imageInfo = (ImageItem) result.getResult().get("register_background_image");

                        // Both domain and origin must be non-empty. Otherwise a toast is shown and
                        // the method returns, which also skips the temp-file deletion at the end.
                        if (imageInfo.getDomain() == null || imageInfo.getDomain().isEmpty() || imageInfo.getOrigin() == null || imageInfo.getOrigin().isEmpty()) {
                            AppUtils.showToast(GroupRoomPreviewActivity.this, getResources().getString(R.string.no_image_info));
                            return;
                        } else {
                            // The origin is kept in description and the domain in roomId;
                            // loadProfileImage joins them as roomId + description, so domain "D/"
                            // and origin "x.jpg" load "D/x.jpg".
                            chatRoom.setDescription(imageInfo.getOrigin());
                            chatRoom.setRoomId(imageInfo.getDomain());

                            // update db
                            saveChatRoomToDb(chatRoom);

                            loadProfileImage();

                            // Result code 2105 tells the caller the cover changed; the activity is
                            // not finished, so the user stays on the preview.
                            setResult(2105);
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, since the dialog has already been dismissed.
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomPreviewActivity", e, "updateChatRoomTitle");
                }

                // The file is deleted only when it is a resized temp copy. A gif upload points at
                // the original file, so that file is kept.
                if (imagePath != null && !imagePath.equals(originPath)) {
                    File tempFile = new File(imagePath);
                    if (tempFile.exists()) tempFile.delete();
                }
            }
        });
    }

    /**
     * Loads the cover from roomId + description with full disk caching; an empty description loads
     * nothing and leaves the random placeholder. The filter overlay appears only once the image is
     * ready, and both listener methods return false so Glide still sets the image and handles
     * failures itself.
     */
    private void loadProfileImage() {
        final ImageView profileImageView = findViewById(R.id.chat_room_profile_img);
        final FrameLayout profileFilter = findViewById(R.id.profile_img_filter);
        String bgImage = chatRoom.getDescription();
        if (bgImage != null && !bgImage.isEmpty()) {
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(this)
                    .load(chatRoom.getRoomId() + bgImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            drawableRequestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    profileFilter.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(profileImageView);
        }
    }

    private void setRandomBackground(ImageView imageView) {
        // nextInt(3) yields 0, 1 or 2, each mapped to one of the three preview drawables.
        int idx = random.nextInt(3);
        int img_drawable;
        if (idx == 0) {
            img_drawable = R.drawable.chat_room_preview_bg1;
        } else if (idx == 1) {
            img_drawable = R.drawable.chat_room_preview_bg2;
        } else {
            img_drawable = R.drawable.chat_room_preview_bg3;
        }
        imageView.setBackground(getResources().getDrawable(img_drawable));
    }

    /**
     * Fills the header from chatRoom's fields and the manager's name and avatar from the room's
     * user list, then wires the close and join buttons.
     */
    private void bindChatRoomInfo(ChatRoomDetails room) {
        FrameLayout btnClose = findViewById(R.id.close);
        TextView tvRoomName = findViewById(R.id.title);
        ImageView imageView = findViewById(R.id.profile_img);
        TextView tvUserName = findViewById(R.id.user_name);
        TextView tvMemberCount = findViewById(R.id.num_member_open_date);
        TextView btnJoin = findViewById(R.id.btn_join);
        TextView tvHashTag = findViewById(R.id.tv_hash_tag);
        loadProfileImage();

        tvRoomName.setText(chatRoom.getRoomName());
        // The first entry with the manager role supplies the name and avatar; if there is none,
        // those views keep their layout defaults.
        for(ChatMessage chatMessage : room.getSendStatuses()) {
            if (chatMessage.getType() == FeedTypes.RoomRole.manager) {
                tvUserName.setText(chatMessage.getRecipient());
                AppUtils.loadCircleImage(this, imageView, chatMessage.getContent(), chatMessage.getSubject(), R.drawable.ico_myaccount_rect);
                break;
            }
        }

        // getCreatedAt is multiplied by 1000L, so it is treated as seconds and converted to
        // milliseconds in long arithmetic. The member count is placed inside the pattern string
        // handed to formatDate, ahead of the date.
        tvMemberCount.setText(AppUtils.formatDate(chatRoom.getMemberCount() + " | MM.dd.yyyy", chatRoom.getCreatedAt() * 1000L));
        tvHashTag.setText(chatRoom.tagsToText());
        // In the normal state, closing reports RESULT_OK; showRoomNotExist replaces this listener
        // with one that reports RESULT_CANCELED.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        btnJoin.setEnabled(true);
        // The preview type is checked at click time, so the same button joins or opens the cover
        // menu.
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewType == PreviewType.join_type) {
                    joinChatRoom();
                } else if (previewType == PreviewType.view_cover_type) {
                    showChangeCoverMenu();
                }
            }
        });
    }

    /**
     * Called on failures from either load step: shows a toast, disables join and makes close
     * report RESULT_CANCELED, but leaves the activity open.
     */
    private void showRoomNotExist() {
        AppUtils.showToast(GroupRoomPreviewActivity.this, getString(R.string.chatroom_no_exist));
        TextView btnJoin = findViewById(R.id.btn_join);
        FrameLayout btnClose = findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        btnJoin.setEnabled(false);
    }

    /**
     * Builds a two-entry menu. The album entry calls start(2) and the camera entry start(3), and
     * both pass the picked path to uploadCoverImage with getMaxMembers() as the room index.
     */
    private void showChangeCoverMenu() {
        ArrayList<ClickableItem> itemArrayList = new ArrayList<>(2);

        ClickableItem item1 = new ClickableItem(R.drawable.ico_list_album, R.string.common_from_album, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recreated here if it is null when the menu item is tapped.
                if (coverPicker == null) coverPicker = new ImagePickHandler(GroupRoomPreviewActivity.this);
                coverPicker.start(2, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String s) {
                        LogUtils.logInfo("GroupRoomPreviewActivity", "showChangeCoverMenu : onComplete : " + s);
                        uploadCoverImage(chatRoom.getMaxMembers(), s);
                    }
                });
            }
        });
        itemArrayList.add(item1);

        ClickableItem item2 = new ClickableItem(R.drawable.ico_list_camera, R.string.common_from_taking_pic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (coverPicker == null) coverPicker = new ImagePickHandler(GroupRoomPreviewActivity.this);
                coverPicker.start(3, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String filePath) {
                        LogUtils.logInfo("GroupRoomPreviewActivity", "showChangeCoverMenu : onComplete : " + filePath);
                        uploadCoverImage(chatRoom.getMaxMembers(), filePath);
                    }
                });
            }
        });
        itemArrayList.add(item2);

        MenuBottomSheetDialog bottomSheetDialog = new MenuBottomSheetDialog(this, itemArrayList);
        bottomSheetDialog.show();
    }

    /**
     * A null room writes nothing; otherwise the stored row is updated from a RoomInfo built from
     * the details.
     */
    private void saveChatRoomToDb(ChatRoomDetails chatRoomDetails) {
        DatabaseService db = DatabaseService.getInstance(this);

        if(chatRoomDetails == null) {
            return;
        }

        db.updateContact(new RoomInfo(chatRoomDetails));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs refreshIfNeeded with the request code before the picker sees the result; the
        // picker's handling is how album and camera picks reach onPicked.
        AppUtils.refreshIfNeeded(GroupRoomPreviewActivity.this, requestCode);

        if (coverPicker != null) coverPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_room_preview);

        // Translucent status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing index defaults to 0. Only a positive index loads the room; any other value
            // falls through to the error toast and finish.
            int roomIdx = intent.getIntExtra("chat_room_idx", 0);

            try {
                // getStringExtra gives null when the extra is absent, so valueOf throws
                // NullPointerException; an unknown name throws IllegalArgumentException. Both fall
                // back to join_type.
                previewType = PreviewType.valueOf(intent.getStringExtra("group_room_preview_type"));
            } catch (NullPointerException | IllegalArgumentException e) {
                LogUtils.logException("GroupRoomPreviewActivity", e);
                previewType = PreviewType.join_type;
            }

            // Must run after previewType is set, since it reads the field.
            updateJoinButtonText();

            ImageView profileImage = findViewById(R.id.chat_room_profile_img);
            // The placeholder stays visible until loadProfileImage finds a cover.
            setRandomBackground(profileImage);
            coverPicker = new ImagePickHandler(GroupRoomPreviewActivity.this);

            if (roomIdx > 0) {
                loadChatRoomInfo(roomIdx);
                // Returning here skips the error path below.
                return;
            }
        }

        // Reached when there is no intent or the index is not positive.
        AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
        LogUtils.logDebug("GroupRoomPreviewActivity", "room id error");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the picker continue its request once the user answers a permission prompt.
        if (coverPicker != null)
            coverPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Hands the bundle back so the picker can read whatever it saved in onSaveInstanceState
        // after the activity is recreated.
        if (coverPicker != null) coverPicker.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the picker keep its state if the activity is destroyed while the camera or album is
        // open.
        if (coverPicker != null) coverPicker.saveState(outState);
    }
}
