/*
 * Provides a reply input bar: a text field plus toggleable panels for attaching one photo or video
 * from the gallery or camera and for picking emoticons, and a strip showing the item being replied
 * to. Clicks on the inflated child views open and close these panels. They also launch gallery,
 * camera and permission requests through the host Activity or Fragment given to setParentObject,
 * using request codes 2, 6, 3, 7, 210 and 220. Gallery results come back through
 * handleActivityResult, while addCameraPicture and addCapturedVideo read the path that the capture
 * methods stored in capturedPath before launching. Staged media sits in imageInfo and is reported
 * through OnMessageBarListener, which also carries send, mining, reply-clear and emoticon events
 * and is called without a null check, so it must be registered first. Reply target, mining mode
 * and location stay in fields the host reads back through getters.
 */
package norraren.app.futurepia.messenger.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.emoticon.EmoticonPagerAdapter;
import norraren.app.futurepia.messenger.emoticon.EmoticonTabAdapter;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.emoticons.EmoticonManager;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class MessageBarLayout extends LinearLayout
        implements
        EmoticonPagerAdapter.OnEmoticonSelectedListener,
        EmoticonTabAdapter.OnEmoticonTabClickListener {

    /**
     * Stays null until setEmoticonEnabled(true) builds it; toggleEmoticonLayout and
     * onEmoticonSelected call into it directly.
     */
    private EmoticonManager emoticonManager = null;
    /**
     * Shared by the tab strip and the pager's page-change listener, so swiping to a page
     * highlights the tab with the same index.
     */
    private EmoticonTabAdapter emoticonAdapter = null;

    private Context context;
    /**
     * Host that launches activities and asks for permissions; only an Activity or an androidx
     * Fragment is acted on, and with any other value the gallery, camera and permission calls do
     * nothing.
     */
    private Object parentObject;

    /**
     * Set together with videoEnabled by setAttachOptions; showCameraOptions uses the pair to
     * choose between a chooser sheet and a direct capture.
     */
    private boolean photoEnabled = false;
    private boolean videoEnabled = false;

    /**
     * First-open flag, so the initial tab selection in toggleEmoticonLayout runs once and later
     * opens keep the tab the user left.
     */
    private boolean emoticonsLoaded = false;

    /**
     * Decides whether the cancel button on the reply strip shows the mining button again.
     */
    private boolean isMiningFeed = false;
    /**
     * True while a reply target is set; while it holds, the file and emoticon buttons only show a
     * toast instead of opening their panels.
     */
    private boolean isReComment = false;
    private boolean isMiningComment = false;

    private MediaGroup replyInfo = null;
    private ImageItem imageInfo = null;
    /**
     * Position of the reply target in the host's list, -1 meaning no target; reset by both
     * clearReplyTarget and clearReplyState.
     */
    private int adapterPosition = -1;

    /**
     * Output file path of the last camera launch, set by startCameraCapture or startVideoCapture
     * and read by addCameraPicture or addCapturedVideo.
     */
    private String capturedPath = null;

    /**
     * Kept as strings set by the host; cleared together with longitude when mining mode is
     * switched off or clearLocation is called.
     */
    private String latitude = null;
    private String longitude = null;

    private OnMessageBarListener listener;

    public MessageBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The only constructor takes attributes, the form used when the bar is inflated from XML.
        initialize(context);
    }

    /** 내부 초기화 */
    private void initialize(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children descendants of the bar, so every
        // findViewById in this class resolves; this must happen before setupClickListeners looks
        // the views up.
        inflater.inflate(R.layout.view_message_bar, this, true);

        setupClickListeners();
    }

    /** 명시적으로 클릭 설정 */
    private void setupClickListeners() {
        findViewById(R.id.btn_add_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isReComment) {
                    toggleFileLayout();
                } else {
                    AppUtils.showToast(context, context.getString(R.string.event_reply_add_file_error));
                }
            }
        });

        findViewById(R.id.edit_reply_msg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift in the text field both panels close and the file icon is
                // deselected, so a panel does not stay open under the keyboard; returning false
                // lets the EditText still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageView) findViewById(R.id.iv_add_file)).setSelected(false);
                    findViewById(R.id.option_menu_layout).setVisibility(View.GONE);
                    findViewById(R.id.layout_emoticon).setVisibility(View.GONE);
                 }
                return false;
            }
        });

        findViewById(R.id.btn_emoticon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReComment) {
                    toggleEmoticonLayout();
                } else {
                    AppUtils.showToast(MessageBarLayout.this.context, MessageBarLayout.this.context.getString(R.string.event_reply_add_file_error));
                }
            }
        });

        findViewById(R.id.option_photo).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openPhotoGallery();
            }
        });

        findViewById(R.id.option_video).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openVideoGallery();
            }
        });

        findViewById(R.id.option_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraOptions();
            }
        });

        findViewById(R.id.btn_send_target_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Cancelling a reply restores the mining button according to isMiningFeed, then
                // clears the target and the typed text.
                boolean visible = MessageBarLayout.this.isMiningFeed;
                setMiningButtonVisible(visible);
                clearReplyTarget();
            }
        });

        findViewById(R.id.btn_mining).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reports the current selected state of iv_mining without changing it; the icon is
                // only switched by setMiningMode.
                listener.onMiningChanged(findViewById(R.id.iv_mining).isSelected());
            }
        });

        findViewById(R.id.btn_reply_send).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                listener.onSendReply();
            }
        });
    }

    /** 카메라 옵션 표시 (사진 + 동영상) */
    private void showCameraOptions() {
        // With both capture kinds enabled a bottom sheet offers both; each item goes through
        // setPermissions with 210 for a picture or 220 for a video. With neither enabled nothing
        // happens.
        if (photoEnabled && videoEnabled) {
            List<ClickableItem> list = new ArrayList<>();

            list.add(new ClickableItem(R.drawable.btn_picture_m, R.string.homepage_write_feed_take_picture, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPermissions(210);
                }
            }));

            list.add(new ClickableItem(R.drawable.btn_video_m, R.string.homepage_write_feed_take_video, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPermissions(220);
                }
            }));

            if (list.size() > 0) {
                MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(context, list);
                dialog.show();
            }
        } else if (photoEnabled) {
            setPermissions(210); // 사진 촬영
        } else if (videoEnabled) {
            setPermissions(220); // 동영상
        }
    }

    /** 파일 옵션 영역 토글 */
    private void toggleFileLayout() {
        // The selected state of iv_add_file doubles as the open flag of the file panel. Opening
        // hides the keyboard first, and the emoticon panel is closed in either case, so at most
        // one panel is visible. Any exception is only logged.
        try {
            ImageView ivFile = (ImageView) findViewById(R.id.iv_add_file);
            ConstraintLayout llFile = (ConstraintLayout) findViewById(R.id.option_menu_layout);

            if (ivFile.isSelected()) {
                ivFile.setSelected(false);
                llFile.setVisibility(GONE);
            } else {
                hideSoftInput();
                ivFile.setSelected(true);
                llFile.setVisibility(VISIBLE);
            }

            findViewById(R.id.layout_emoticon).setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.logDebug("MessageBarLayout", "showFileLayout() : " + e.getMessage());
        }
    }

    /** 키보드 표시 */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up; setReplyTarget calls this right after focusing the text field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /** 이모티콘 레이어 토글 */
    private void toggleEmoticonLayout() {
        // The file panel is always closed first, so opening emoticons never leaves both panels
        // visible.
        findViewById(R.id.option_menu_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_add_file).setSelected(false);

        LinearLayout llytEmoticon = (LinearLayout) findViewById(R.id.layout_emoticon);
        RecyclerView rvEmoticon = (RecyclerView) findViewById(R.id.rv_emoticon);

        if (llytEmoticon.getVisibility() == View.GONE) {
            hideSoftInput();
            llytEmoticon.setVisibility(View.VISIBLE);

            if (!emoticonsLoaded) {
                // On the first open the set at index 1 is selected through onTabClick, which moves
                // both tab strip and pager to that set's getUnread value; the list must therefore
                // hold at least two sets or get(1) throws.
                onTabClick(emoticonManager.getEmoticonSets().get(1));
                rvEmoticon.scrollToPosition(0);
                emoticonsLoaded = true;
            }
        } else {
            llytEmoticon.setVisibility(View.GONE);
        }
    }

    /**
     * Stages a gallery photo into the imageInfo that handleActivityResult has just created. A null
     * or empty path does nothing. A file over 104857600 bytes (100 × 1024 × 1024) shows a dialog
     * and drops imageInfo; otherwise origin and type "image" are recorded and the path is reported
     * with isVideo false. Exceptions are only logged.
     */
    private void addPicture4(String selectedPath) {
        try {
            if (selectedPath != null && !selectedPath.isEmpty()) {
                LogUtils.logDebug("MessageBarLayout", "selectedPath : " + selectedPath);

                File f = new File(selectedPath);
                if (f.length() > 104857600L) {
                    InfoDialog infoDialog = new InfoDialog(context, getResources().getString(R.string.gallery_large_size_file), 1, null);
                    infoDialog.show();
                    imageInfo = null;
                } else {
                    imageInfo.setOrigin(selectedPath);
                    imageInfo.setType("image");
                    listener.onMediaSelected(selectedPath, false);
                }
            }

        } catch (Exception e){
            LogUtils.logDebug("MessageBarLayout", "addPicture() : " + e.getMessage());
        }
    }

    /**
     * Stages a gallery video using the same 104857600-byte limit. A thumbnail is saved to a temp
     * file named by the current time in milliseconds, such as 123456.jpg, and the listener
     * receives that thumbnail path, not the video path, with isVideo true. Since File.length()
     * returns 0 for a missing file, such a path passes the size check. Any exception clears
     * imageInfo.
     */
    private void addVideo(String result) {
        if (result == null) return;

        try {
            File f = new File(result);
            LogUtils.logDebug("MessageBarLayout", "[EUN] File size : " + f.length());

            if (f.length() > 104857600L) {
                InfoDialog infoDialog = new InfoDialog(context, getResources().getString(R.string.gallery_large_size_file), 1, null);
                infoDialog.show();
                imageInfo = null;
            } else {
                String thumbnailPath = Prefs.getTempFilePath(context, System.currentTimeMillis() + ".jpg");

                Bitmap videoThumbnail = AppUtils.getVideoThumbnail(result);
                AppUtils.saveBitmap(videoThumbnail, thumbnailPath);
                imageInfo.setThumbnail(thumbnailPath);

                imageInfo.setOrigin(result);
                imageInfo.setType("media");
                listener.onMediaSelected(thumbnailPath,true);

                LogUtils.logDebug("MessageBarLayout", "path : " + result);
                LogUtils.logDebug("MessageBarLayout", "thumbnail path = " + thumbnailPath);
            }
        } catch (Exception e){
            imageInfo = null;
            LogUtils.logConnectError(context, "MessageBarLayout", e, "addVideo");
        }
    }

    private void setPermissions(int requestCode) {
        // When AppUtils.isApiAbove22 returns true, permissions are requested under the given code
        // and nothing in this class reacts to the result; otherwise capture starts at once, 210
        // for a photo and 220 for a video, with any other code ignored.
        if (AppUtils.isApiAbove22()) {
            requestStoragePermissions(requestCode);
        } else {
            if (requestCode == 210) {
                startCameraCapture();
            } else if (requestCode == 220) {
                startVideoCapture();
            }
        }
    }

    /** 이모티콘용 리사이클러뷰 및 탭 레이아웃 설정 */
    private void setupEmoticonRecyclerViewTabLayout(List<Conversation> emoticonGroups) {
        // Builds the horizontal tab strip from the same list the pager uses, with this bar as the
        // tab click listener; without an item animator, selection changes redraw with no
        // animation.
        RecyclerView rvEmoticon = findViewById(R.id.rv_emoticon);
        emoticonAdapter = new EmoticonTabAdapter();

        rvEmoticon.setAdapter(emoticonAdapter);
        emoticonAdapter.setTabs(emoticonGroups); // 이모티콘 그룹 리스트
        emoticonAdapter.setOnTabClickListener(this);

        rvEmoticon.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvEmoticon.setAdapter(emoticonAdapter);
        rvEmoticon.setHasFixedSize(false);
        rvEmoticon.setItemAnimator(null);
    }

    /** 이모티콘 탭과 뷰페이저 설정 */
    private void setupEmoticonViewPagerEmoticon(List<Conversation> emoticonGroups) {
        ViewPager vpEmoticon = findViewById(R.id.vp_emoticon);
        RecyclerView rvEmoticonTab = findViewById(R.id.rv_emoticon);

        // Pages are built from the same list as the tabs, so page index and tab index refer to the
        // same set, which onTabClick relies on by using one value for both.
        EmoticonPagerAdapter pagerAdapter = new EmoticonPagerAdapter(emoticonGroups);
        vpEmoticon.setAdapter(pagerAdapter);
        pagerAdapter.setOnEmoticonSelectedListener(this);

        vpEmoticon.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                emoticonAdapter.selectTab(position); // 해당 포지션 선택
                rvEmoticonTab.scrollToPosition(position);   // 해당 탭으로 스크롤
            }
        });
    }

    /**
     * Unlike clearReplyState, this also empties the typed text but neither notifies the listener
     * nor deletes staged files.
     */
    private void clearReplyTarget() {
        EditText edtMsg = findViewById(R.id.edit_reply_msg);
        TextView tvTarget = findViewById(R.id.tv_send_target);
        LinearLayout llReplyTarget = findViewById(R.id.linear_reply_target);

        edtMsg.setText("");
        tvTarget.setText("");
        llReplyTarget.setVisibility(View.GONE);

        adapterPosition = -1;
        replyInfo = null;
        isReComment = false;
    }

    /**
     * Reads the "GALLERY" string list extra and returns its first entry; a null Intent or an empty
     * list gives null.
     */
    private String getGalleryPath(Intent data) {
        if (null != data) {
            ArrayList<String> arrayList = data.getStringArrayListExtra("GALLERY");
            if (arrayList.size() <= 0) {
                return null;
            }
            return arrayList.get(0);
        }
        return null;
    }

    /**
     * Opens the gallery for a single pick with type 2 and request code 2; handleActivityResult
     * maps code 2 back to addPicture4.
     */
    private void openPhotoGallery() {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("GALLERY_MAX_SELECT", 1);
        intent.putExtra("GALLERY_TYPE", 2);

        if (parentObject instanceof Activity) {
            ((Activity) parentObject).startActivityForResult(intent, 2);
        } else if (parentObject instanceof Fragment) {
            ((Fragment) parentObject).startActivityForResult(intent, 2);
        }
    }

    /**
     * Same as the photo gallery but with type 6 and request code 6, which handleActivityResult
     * routes to addVideo.
     */
    private void openVideoGallery() {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("GALLERY_NAME", context.getString(R.string.homepage_write_feed_all_videos));
        intent.putExtra("GALLERY_MAX_SELECT", 1);
        intent.putExtra("GALLERY_TYPE", 6);

        if (parentObject instanceof Activity) {
            ((Activity) parentObject).startActivityForResult(intent, 6);
        } else if (parentObject instanceof Fragment) {
            ((Fragment) parentObject).startActivityForResult(intent, 6);
        }
    }

    /** 키보드 숨기기 */
    public void hideSoftInput() {
        // Hides the keyboard through the text field's window token and clears its focus; with a
        // null context nothing happens.
        if (context != null) {
            EditText editText = findViewById(R.id.edit_reply_msg);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }

    /** 마이닝 버튼 상태 확인용 메소드 */
    public boolean isMiningSelected() {
        return findViewById(R.id.iv_mining).isSelected();
    }

    @Override
    public void onEmoticonSelected(String tag) {
        // A null tag is ignored. A tag the manager does not know triggers onReplyCleared; a known
        // one reports the emoticon's getSender value through onEmoticonInserted and is then stored
        // as the manager's selected emoticon.
        if (tag == null) return;

        Message2 emoticon = emoticonManager.findEmoticon(tag);
        if (emoticon == null) {
            listener.onReplyCleared();
        } else {
            listener.onEmoticonInserted(emoticon.getSender());
            if (emoticonManager != null) {
                emoticonManager.setSelectedEmoticon(emoticon);
            }
        }
    }

    /** 현재 메시지바 내부에 열려있는 레이어가 있는지 확인 */
    public boolean hasOpenPanel() {
        LinearLayout llytEmoticon = findViewById(R.id.layout_emoticon);
        ConstraintLayout llytFile = findViewById(R.id.option_menu_layout);

        // True if either the emoticon panel or the file option panel is visible.
        return llytEmoticon.getVisibility() == View.VISIBLE || llytFile.getVisibility() == View.VISIBLE;
    }

    /** 리플 타겟 레이아웃의 가시성 상태 반환 */
    public int getReplyTargetVisibility() {
        return findViewById(R.id.linear_reply_target).getVisibility();
    }

    /** 갤러리 결과 처리 */
    public void handleActivityResult(Intent data, int requestCode) {
        imageInfo = null;
        // A fresh ImageItem is created before dispatch because addPicture4 and addVideo only fill
        // the existing one; a code other than 2 or 6 leaves this empty item staged.
        imageInfo = new ImageItem();

        if (requestCode == 2) {
            addPicture4(getGalleryPath(data));

        } else if (requestCode == 6) {
            addVideo(getGalleryPath(data));
        }
    }

    /** 마이닝 모드 설정 및 UI 변경 */
    public void setMiningMode(boolean isEnable) {
        ImageView ivMining = findViewById(R.id.iv_mining);

        // Does nothing if iv_mining is absent or the context is null. Enabling selects the icon
        // and uses the mining hint in Color_02; disabling also drops the stored location and uses
        // the plain hint in cool_grey.
        if (ivMining != null && context != null) {
            String hint;
            int color;

            if (isEnable) {
                isMiningComment = true;
                ivMining.setSelected(true);
                hint = context.getString(R.string.homepage_feed_hint_enable_mining);
                color = context.getResources().getColor(R.color.Color_02);
            } else {
                isMiningComment = false;
                latitude = null;
                longitude = null;
                ivMining.setSelected(false);
                hint = context.getString(R.string.homepage_feed_reply_input);
                color = context.getResources().getColor(R.color.cool_grey);
            }

            setHintText(hint, color);
        }
    }

    /** 메시지 입력창의 힌트 텍스트 설정 */
    public void setHintText(String hint, int color) {
        final EditText edtMsg = findViewById(R.id.edit_reply_msg);
        edtMsg.setHint(hint);
        edtMsg.setHintTextColor(color);
    }

    /** 댓글 타겟 설정 */
    public void setReplyTarget(MediaGroup mediaGroup, int position) {
        // clearReplyState runs first and notifies the listener, deletes app-owned staged files and
        // resets isReComment, so the new target fields must be set after it. The strip shows
        // mediaGroup.getModifiedAt() formatted into homepage_feed_leave_reply; typed text is kept,
        // and the field is focused before the keyboard is shown.
        clearReplyState();

        replyInfo = mediaGroup;
        adapterPosition = position;
        isReComment = true;

        LinearLayout llReplyTarget = findViewById(R.id.linear_reply_target);
        TextView tvReplyTarget = findViewById(R.id.tv_send_target);
        String name = mediaGroup.getModifiedAt();

        llReplyTarget.setVisibility(VISIBLE);
        tvReplyTarget.setText(String.format(context.getString(R.string.homepage_feed_leave_reply), name));

        EditText edtMsg = findViewById(R.id.edit_reply_msg);
        edtMsg.requestFocus();

        showSoftInput();
    }

    /** 파일 첨부 옵션 설정 */
    public void setAttachOptions(boolean enableFile, boolean enablePhoto, boolean enableVideo) {
        // Each enabled option and its label become visible, the camera label shows when photo or
        // video is enabled, and the two flags are saved for showCameraOptions.
        if (enableFile) {
            findViewById(R.id.btn_add_file).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.btn_add_file).setVisibility(GONE);
        }

        View vPhoto = findViewById(R.id.option_photo);
        if (enablePhoto) {
            vPhoto.setVisibility(VISIBLE);
            findViewById(R.id.tv_option_photo).setVisibility(View.VISIBLE);
        } else {
            vPhoto.setVisibility(GONE);
            findViewById(R.id.tv_option_photo).setVisibility(View.GONE);
        }

        View vVideo = findViewById(R.id.option_video);
        if (enableVideo) {
            vVideo.setVisibility(VISIBLE);
            findViewById(R.id.tv_option_video).setVisibility(View.VISIBLE);
        } else {
            vVideo.setVisibility(GONE);
            findViewById(R.id.tv_option_video).setVisibility(View.GONE);
        }

        if (enablePhoto || enableVideo) {
            findViewById(R.id.tv_option_camera).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_option_camera).setVisibility(View.GONE);
        }

        photoEnabled = enablePhoto;
        videoEnabled = enableVideo;
    }

    /** 이모티콘 기능 활성화 여부 설정 */
    public void setEmoticonEnabled(boolean enabled) {
        // Enabling builds a new manager, checks its database and loads the sets, then hands the
        // same list to both setup methods so tabs and pages line up. The text field keeps a 16dp
        // left padding in both cases and gets 16dp on the right only when the emoticon button is
        // hidden.
        if (enabled) {
            emoticonManager = new EmoticonManager();
            emoticonManager.checkEmoticonDb(context);
            emoticonManager.loadEmoticonSets(context);

            setupEmoticonRecyclerViewTabLayout(emoticonManager.getEmoticonSets()); // 리사이클러뷰와 탭 설정
            setupEmoticonViewPagerEmoticon(emoticonManager.getEmoticonSets());       // 뷰페이저와 탭 리스너 설정

            findViewById(R.id.edit_reply_msg).setPadding(AppUtils.dpToPx(context, 16.0F), 0, 0, 0);
            findViewById(R.id.btn_emoticon).setVisibility(VISIBLE);

        } else {
            findViewById(R.id.edit_reply_msg).setPadding(AppUtils.dpToPx(context, 16.0F), 0, AppUtils.dpToPx(context, 16.0F), 0);
            findViewById(R.id.btn_emoticon).setVisibility(GONE);
        }
    }

    /** 채굴 버튼의 가시성 설정 */
    public void setMiningButtonVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.btn_mining).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.btn_mining).setVisibility(GONE);
        }
    }


    /**
     * getUnread is used as the index for both the tab strip and the pager. Always returns 0; a
     * null set is only logged.
     */
    @Override
    public int onTabClick(Conversation emoticonSet) {
        if (emoticonSet == null) {
            LogUtils.logInfo("MessageBarLayout", "## onSelectEmoticonTabItemListener emoticonInfo null");
            return 0;
        }

        // The adapter stays null until setEmoticonEnabled(true) builds it; before then only the
        // pager is moved.
        if(emoticonAdapter != null) {
            emoticonAdapter.selectTab(emoticonSet.getUnread());
        }

        // 뷰페이저 동기화
        ViewPager vpEmoticon = findViewById(R.id.vp_emoticon);
        if (vpEmoticon != null) {
            vpEmoticon.setCurrentItem(emoticonSet.getUnread()); // 카테고리 이동
        }
        return 0;
    }

    /**
     * Returns -1 whenever no reply target is set.
     */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** Getter */
    public ImageItem getImageInfo() {
        // Null when nothing is staged, after an oversized file or a failure, or after
        // clearReplyState.
        return imageInfo;
    }

    public boolean getIsMiningComment() {
        return isMiningComment;
    }

    public boolean getIsReComment() {
        return isReComment;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMessageText() {
        return ((EditText)findViewById(R.id.edit_reply_msg)).getText().toString();
    }

    public MediaGroup getReplyInfo() {
        return replyInfo;
    }

    /**
     * Stages the photo written to capturedPath by the camera launched in startCameraCapture: a new
     * ImageItem of type "image" is filled, the file is passed to AppUtils.scanMediaFile, and the
     * path is reported with isVideo false. No size limit is checked here, and a null or empty path
     * does nothing.
     */
    public void addCameraPicture() {
        LogUtils.logDebug("MessageBarLayout", "[Eun] takeCameraPath = " + capturedPath);

        if(capturedPath != null && !capturedPath.isEmpty()){
            imageInfo = new ImageItem();
            imageInfo.setOrigin(capturedPath);
            imageInfo.setType("image");

            AppUtils.scanMediaFile(context, capturedPath);

            listener.onMediaSelected(capturedPath,false);
        }
    }

    public void addCapturedVideo() {
        try {
            // The temp thumbnail name comes from the current time in milliseconds, like
            // 123456.jpg, in the directory given by Prefs.getTempFilePath.
            String thumbnailPath = Prefs.getTempFilePath(context, System.currentTimeMillis() + ".jpg");
            String videoPath = capturedPath;

            if (videoPath == null || videoPath.isEmpty()) {
                return;
            }

            Bitmap videoThumbnail = AppUtils.getVideoThumbnail(videoPath);
            AppUtils.saveBitmap(videoThumbnail, thumbnailPath);

            // Fallback when AppUtils gives no thumbnail: MediaMetadataRetriever grabs the frame at
            // 1,000,000 microseconds, one second into the video, and it is saved in the temp
            // directory under the video's base name.
            if (videoThumbnail == null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);

                videoThumbnail = retriever.getFrameAtTime(1000000L);
                // The base name is the text between the last separator and the last dot, so
                // /dir/123456.mp4 gives 123456; a path without a dot makes substring throw, which
                // the catch below handles.
                String name = videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.lastIndexOf("."));
                String dir = new File(thumbnailPath).getParent();
                String path = new File(dir, name + ".jpg").getPath();

                int count = 2;
                File f = new File(path);
                // Avoids overwriting an existing thumbnail: if 123456.jpg exists the loop tries
                // 123456(2).jpg, then 123456(3).jpg, until a free name is found.
                while (f.exists()) {
                    path = new File(dir, name + "(" + count++ + ").jpg").getPath();
                    f = new File(path);
                }

                AppUtils.saveBitmap(videoThumbnail, path);
                thumbnailPath = path;

            }

            // Both thumbnail attempts failed, so a toast is shown and nothing is staged.
            if (videoThumbnail == null) {
                Toast.makeText(context, R.string.homepage_write_feed_take_video_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            File f = new File(videoPath);
            // Same 104857600-byte limit as the gallery; an oversized capture only shows the dialog
            // and leaves imageInfo as it was.
            if (f.length() > 104857600L) {
                InfoDialog infoDialog = new InfoDialog(context, getResources().getString(R.string.gallery_large_size_file), 1, null);
                infoDialog.show();
            } else {
                imageInfo = new ImageItem();

                AppUtils.scanMediaFile(context, videoPath);

                imageInfo.setThumbnail(thumbnailPath);
                imageInfo.setOrigin(videoPath);
                imageInfo.setType("media");
                // As with gallery videos, the listener gets the thumbnail path with isVideo true,
                // while the video path is kept in imageInfo's origin.
                listener.onMediaSelected(thumbnailPath,true);

                LogUtils.logDebug("MessageBarLayout", "path : " + videoPath);
                LogUtils.logDebug("MessageBarLayout", "thumbnail path = " + thumbnailPath);
            }
        } catch (Exception e) {
            imageInfo = null;
            LogUtils.logConnectError(context, "MessageBarLayout", e, "addTakeVideo");
        }
    }

    /**
     * Asks for storage write, storage read and camera together under the caller's code;
     * requestPermissions exists from API 23 on, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermissions(int requestCode) {
        final String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA"
        };

        if (parentObject instanceof Activity) {
            ((Activity) parentObject).requestPermissions(permissions, requestCode);
        } else if (parentObject instanceof Fragment) {
            ((Fragment) parentObject).requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Notifies the listener first, then hides the strip and leaves reply mode. A staged origin or
     * thumbnail is deleted only when its path contains the app's package name, so files elsewhere
     * are left in place. Typed text is not cleared.
     */
    public void clearReplyState() {
        listener.onReplyCleared();
        findViewById(R.id.linear_reply_target).setVisibility(GONE);
        isReComment = false;

        if(imageInfo != null){
            String origin = imageInfo.getOrigin();
            String thumb = imageInfo.getThumbnail();

            if(origin != null) {
                if (origin.contains(context.getPackageName())) {
                    AppUtils.deleteLocalFile(origin);
                }
            }
            if(thumb != null) {
                if (thumb.contains(context.getPackageName())) {
                    AppUtils.deleteLocalFile(thumb);
                }
            }
        }

        imageInfo = null;
        replyInfo = null;
        adapterPosition = -1;
    }

    public void clearLocation() {
        latitude = null;
        longitude = null;
    }

    public void setIsMiningFeed(boolean miningFeed) {
        isMiningFeed = miningFeed;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOnMessageBarListener(OnMessageBarListener listener) {
        this.listener = listener;
    }

    /**
     * Must be an Activity or an androidx Fragment for any gallery, camera or permission launch to
     * happen.
     */
    public void setParentObject(Object object) {
        this.parentObject = object;
    }

    public void clearMessageText() {
        EditText editText = findViewById(R.id.edit_reply_msg);
        editText.setText("");
    }

    /** 메시지바의 모든 기능 레이어 닫기 */
    public void hideAllPanels() {
        // Closes both panels and deselects the file icon without touching the keyboard.
        findViewById(R.id.layout_emoticon).setVisibility(GONE);
        findViewById(R.id.option_menu_layout).setVisibility(GONE);
        findViewById(R.id.iv_add_file).setSelected(false);
    }

    public void startCameraCapture() {
        capturedPath = "";
        // The output file lives in the directory chosen by AppUtils.getDcimFilePath and is named
        // by the current time in milliseconds; it is stored before launching so addCameraPicture
        // can read it later.
        capturedPath = AppUtils.getDcimFilePath(getContext(), System.currentTimeMillis() + ".jpg");

        LogUtils.logDebug("MessageBarLayout", "takeCameraPath = " + capturedPath);

        File file = new File(capturedPath);
        // The camera app gets a content Uri rather than a file path; the authority, package name
        // plus ".fileprovider", must match a FileProvider declared by the app or getUriForFile
        // throws.
        Uri takePhotoUri = FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider", file);

        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
        // Request code 3 identifies a photo capture.
        if (parentObject instanceof Activity) {
            ((Activity) parentObject).startActivityForResult(intent, 3);
        } else if (parentObject instanceof Fragment) {
            ((Fragment) parentObject).startActivityForResult(intent, 3);
        }
    }

    /**
     * capturedPath is emptied first, so if building the Uri throws, addCapturedVideo finds an
     * empty path and returns instead of using an older capture.
     */
    public void startVideoCapture() {
        capturedPath = "";

        String takeVideoPath = AppUtils.getDcimFilePath(getContext(), System.currentTimeMillis() + ".mp4");
        File mTakePhotoFile = new File(takeVideoPath);

        Uri mTakePhotoUri = FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider", mTakePhotoFile);

        Intent takeVideoIntent = new Intent();
        takeVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recorder is capped at 104857600 bytes, the same limit addCapturedVideo checks
        // afterward.
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 104857600L);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,mTakePhotoUri);

        if (parentObject instanceof  Activity) {
            ((Activity)parentObject).startActivityForResult(takeVideoIntent, 7);
        } else if (parentObject instanceof Fragment) {
            ((Fragment)parentObject).startActivityForResult(takeVideoIntent, 7);
        }
        // Stored after the launch; startActivityForResult only queues the request, so the path is
        // in place before the result can arrive. Request code 7 identifies a video capture.
        capturedPath = takeVideoPath;
        LogUtils.logDebug("MessageBarLayout", "## goTakeVideo takeVideoPath = " + capturedPath);
    }

    /** 메시지바 리스너 인터페이스 */
    public interface OnMessageBarListener {
        void onSendReply();                 /// 메시지 전송

        /**
         * For a photo the path is the image file itself; for a video it is the generated
         * thumbnail, with the video path kept in getImageInfo's origin.
         */
        void onMediaSelected(String path, boolean isVideo);     /// 사진/비디오 선택
        void onMiningChanged(boolean enabled);                  /// 마이닝 상태 변경
        void onReplyCleared();                                  /// 리플 모드 취소
        void onEmoticonInserted(String tag);                    /// 이모티콘 입력
    }
}
