/*
 * Creates a public group chat room with a name, a join condition and an optional picture, then
 * hands off to the hashtag screen. Tapping the picture opens a bottom sheet whose gallery and
 * camera buttons start ImagePickHandler. The picked path becomes the single selected image and is
 * shown circle-cropped. Next validates the name, builds a MailEnvelope and calls createChatRoom;
 * on success the new room index is read from the "create" result, and either the image is uploaded
 * first or HashTagMenuActivity opens at once. The loading dialog is shared by both requests and
 * stays up from creation until the last response, and picker state is carried across recreation
 * through onSaveInstanceState, onCreate and onRestoreInstanceState.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.ImagePickHandler;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CodedText;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.MailEnvelope;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 * 채팅방 생성 화면
 */
public class CreateChatRoomActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Supplies the session key for the create request.
     */
    private UserManager accountInfo = null;
    /**
     * Sends the create request; its getRequest is read in the response handler to interpret that
     * response.
     */
    private ChatRoomManager apiClient = null;
    /**
     * One dialog spans the create request and the following image upload; each handler dismisses
     * it only where its part of the flow ends.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Parsed result of the last successful create response; only its "create" entry is read.
     */
    private ParamMap responseData = null;
    /**
     * Created lazily on the first gallery or camera tap, or in onCreate after recreation; every
     * method that forwards to it checks for null.
     */
    private ImagePickHandler mediaPicker;
    /**
     * Set to this activity in onCreate and cleared in onDestroy.
     */
    private Context context;

    private ImageView selectPicView = null;
    private FPEditText roomNameInput = null;
    private RadioGroup approvalGroup = null;

    private InfoDialog inputErrorDialog = null;
    private BottomSheetDialog bottomSheetDialog = null;

    /**
     * Holds at most one path because showSelectedImage clears it before adding; null or empty
     * means no picture was chosen.
     */
    private List<String> selectedImagePaths = null;
    private MailEnvelope createRequest = null;
    /**
     * Resized copy made for upload; null when no copy exists, e.g. for a GIF.
     */
    private File tempImageFile = null;

    private void sendCreateRequest(MailEnvelope requestData) {
        // Shown here and dismissed by whichever response handler finishes the flow.
        progressDialog.show();
        apiClient.createChatRoom(requestData, createResponseHandler());
    }

    private String getApprovalValue() {
        // The server receives the enum ordinal as a decimal string, so PublishTiming's declaration
        // order decides the value; any selection other than the delegate button means immediately.
        String immediateStr = String.valueOf(FeedTypes.PublishTiming.immediately.ordinal());
        if (approvalGroup.getCheckedRadioButtonId() == R.id.approval_delegate) {
            immediateStr = String.valueOf(FeedTypes.PublishTiming.after_approval.ordinal());
        }
        return immediateStr;
    }

    private HttpRequest.ResponseListener createResponseHandler() {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam cmdParam = apiClient.getRequest();
                    // A false result only dismisses the dialog, leaving the form as it was for
                    // another attempt.
                    boolean result = cmdParam.handleResponse(context, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (result) {
                        responseData = cmdParam.getResult();
                        // Holds the index of the newly created room.
                        CountHolder create = (CountHolder) responseData.get("create");
                        // With a picture, the dialog stays up and uploadRoomImage dismisses it
                        // after the upload response.
                        if (selectedImagePaths != null && !selectedImagePaths.isEmpty()) {
                            uploadRoomImage(create.getRoomIdx(), selectedImagePaths.get(0));
                        } else {
                            if (progressDialog != null) progressDialog.dismiss();
                            openHashTagMenu(create.getRoomIdx());
                        }
                    } else {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "CreateChatRoomActivity", e, "getCreateHandler");
                }
            }
        };
    }

    private void openHashTagMenu(int roomIdx) {
        // The origin extra tells HashTagMenuActivity it was opened from room creation; the new
        // room index goes under "chat_room_idx".
        Intent intentCreate = new Intent(context, HashTagMenuActivity.class);
        intentCreate.putExtra("from_activity", HashTagMenuActivity.ActivityOrigin.FROM_CREATE_CHAT_ROOM.name());
        intentCreate.putExtra("chat_room_idx", roomIdx);
        startActivity(intentCreate);
        // The result is set before finish so the caller sees RESULT_OK while the hashtag screen
        // takes over.
        setResult(RESULT_OK);
        finish();
    }

    private void bindViews() {
        selectPicView = findViewById(R.id.select_pic);
        roomNameInput = findViewById(R.id.chat_room_name);
        approvalGroup = findViewById(R.id.radio_grp_approval);
    }

    private void uploadRoomImage(int roomIdx, String imagePath) {
        // Example: "a.JPG" gives extension "JPG", resizeImage with 1024 writes a temp file named
        // from the current animation clock plus ".JPG", and that copy is uploaded; "b.gif" is
        // uploaded unchanged and leaves tempImageFile null.
        if (imagePath != null && !imagePath.isEmpty()) {
            String fileExt = AppUtils.getFileExtension(imagePath);
            if (!fileExt.equalsIgnoreCase("gif")) {
                String savePath = Prefs.getTempFilePath(getApplicationContext(),
                        AnimationUtils.currentAnimationTimeMillis() + "." + fileExt);
                AppUtils.resizeImage(imagePath, savePath, 1024);
                tempImageFile = new File(savePath);
                imagePath = savePath;
            }
        } else {
            // A null or empty path is sent as null.
            imagePath = null;
        }

        CodedText imageItem = new CodedText(roomIdx, imagePath,
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.registerProfileImage(imageItem, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog opened by sendCreateRequest ends here, before the response is
                // examined.
                if (progressDialog != null) progressDialog.dismiss();
                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    cmdParam.handleResponse(CreateChatRoomActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    // The room already exists at this point, so the hashtag screen opens even if
                    // the image upload failed.
                    openHashTagMenu(roomIdx);
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "CreateChatRoomActivity", e, "updateChatRoomTitle");
                } finally {
                    // Runs after success and after an exception, so the resized copy is removed
                    // once the upload response is handled, whatever its outcome.
                    deleteTempImage();
                }
            }
        });
    }

    private void deleteTempImage() {
        // The field is reset only when the file existed; a missing file leaves it set.
        if (tempImageFile != null && tempImageFile.exists()) {
            tempImageFile.delete();
            tempImageFile = null;
        }
    }

    private void submitCreateRoom() {
        // An empty name shows the error dialog and sends nothing.
        if (roomNameInput.getText().length() == 0) {
            showInputError(getString(R.string.chatroom_create_input_room_name));
            return;
        }
        createRequest = new MailEnvelope();
        createRequest.setApproval(getApprovalValue());
        // Rooms made here are always the public chat room type, sent as its ordinal string.
        createRequest.setRoomType(String.valueOf(FeedTypes.RoomType.public_chat_room.ordinal()));
        createRequest.setDescription(""); // 설명 없음
        createRequest.setTags(""); // 해시태그는 별도 화면에서
        createRequest.setRoomName(roomNameInput.getText());
        // The session key is read at submit time.
        createRequest.setSessionKey(accountInfo.getKey(context));
        sendCreateRequest(createRequest);
    }

    private void setupBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this);
        // Gallery, camera and cancel all route to this activity's onClick; touching outside does
        // not close the sheet.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_create_chatroom, null);
        bottomSheetView.findViewById(R.id.btn_bottom_gallery).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.btn_bottom_camera).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.btn_bottom_cancle).setOnClickListener(this);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setContentView(bottomSheetView);
    }

    private void setupClickListeners() {
        selectPicView.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    private void showSelectedImage(String path) {
        // Keeps the list to a single entry, so a second pick replaces the first; the first entry
        // is what gets uploaded and drawn circle-cropped into the picture view.
        if (selectedImagePaths == null) {
            selectedImagePaths = new ArrayList<>();
        } else {
            selectedImagePaths.clear();
        }
        selectedImagePaths.add(path);
        LogUtils.logInfo("CreateChatRoomActivity", "takeCameraPath : " + path);
        ((RequestBuilder) Glide.with(context).load(selectedImagePaths.get(0))
                .transform(new CircleCrop()))
                .into(selectPicView);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(params);

        TextView titleView = toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);
        titleView.setText(getString(R.string.chatroom_create));
        // The back button goes to onClick's R.id.back case, which finishes without creating
        // anything.
        backButton.setOnClickListener(this);
    }

    private void showBottomSheet() {
        bottomSheetDialog.show();
    }

    private void showInputError(String message) {
        // The confirm callback does nothing; the dialog is kept in a field so onDestroy can hide
        // it.
        inputErrorDialog = new InfoDialog(context, message, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() { /* do nothing */ }
        });
        inputErrorDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The language setting and refresh are applied on every result, before the picker sees it.
        AppUtils.applyLanguageSetting(CreateChatRoomActivity.this);
        AppUtils.refreshIfNeeded(context, requestCode);
        // The picker exists only after a gallery or camera button was pressed, or after recreation.
        if (mediaPicker != null) mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_bottom_camera:
            case R.id.btn_bottom_gallery:
                // 2: gallery, 3: camera
                int mediaSource = view.getId() == R.id.btn_bottom_gallery ? 2 : 3;
                // One picker is reused across taps; a new callback is passed on each start.
                if (mediaPicker == null) {
                    mediaPicker = new ImagePickHandler(this);
                }
                mediaPicker.start(mediaSource, new ImagePickHandler.ImagePickCallback() {
                    @Override
                    public void onPicked(String path) {
                        showSelectedImage(path);
                    }
                });
                // falls through: the bottom sheet is closed after starting the picker
            case R.id.btn_bottom_cancle:
                bottomSheetDialog.dismiss();
                break;
            case R.id.btn_next:
                submitCreateRoom();
                break;
            case R.id.select_pic:
                showBottomSheet();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the LoadingDialog is built from it.
        context = this;
        accountInfo = new UserManager();
        apiClient = new ChatRoomManager();
        progressDialog = new LoadingDialog(context);

        // The layout must be inflated before setupToolbar and bindViews look up views, and
        // setupClickListeners needs selectPicView from bindViews.
        setContentView(R.layout.activity_create_chat_room);
        setupToolbar();
        bindViews();
        setupClickListeners();
        setupBottomSheet();
        // A pick started before the activity was recreated returns to this instance, so the picker
        // exists for onRestoreInstanceState and its result still shows the picked image.
        if (savedInstanceState != null) {
            mediaPicker = new ImagePickHandler(this);
            mediaPicker.setCallback(new ImagePickHandler.ImagePickCallback() {
                @Override
                public void onPicked(String path) {
                    showSelectedImage(path);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        accountInfo = null;
        apiClient = null;
        bottomSheetDialog = null;
        createRequest = null;

        // Dismisses the loading dialog before dropping the reference, in case a request was still
        // running.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(inputErrorDialog != null){
            inputErrorDialog.hide();
            inputErrorDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the picker only when it exists.
        if (mediaPicker != null) {
            mediaPicker.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When savedInstanceState was non-null, onCreate created the picker, so the saved pick
        // state is restored into it here.
        if (mediaPicker != null) {
            mediaPicker.restoreState(savedInstanceState);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves picker state so onCreate and onRestoreInstanceState can rebuild it after
        // recreation.
        if (mediaPicker != null) {
            mediaPicker.saveState(outState);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // This overload only calls super; picker state is saved by the single-argument overload.
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
