/*
 * Runs one chat room screen: it shows the room's stored messages in a reversed RecyclerView, keeps
 * them in step with the server and queues outgoing text, reply, sticker, image and video messages
 * for ChatUploadService. A load chains two requests, hidden counts in loadChatList and then
 * messages in getMessage, whose handler passes the rows to insertChatInfo to store, merge and mark
 * read. Outgoing rows are saved as pending ChatRoomSettings first, and the service's broadcasts
 * come back through chatReceiver to convertAndShowChatWriteInfo, uploadSuccess or uploadFail.
 * Shared flags such as isFirstLoad, isLoadMore and the search fields tie lifecycle callbacks,
 * paging and search together.
 */
package norraren.app.futurepia.messenger.keyboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chat.ShowAllActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.chatroom.SelectMemberListActivity;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.activity.setting.SendCoinToFriendActivity;
import norraren.app.futurepia.messenger.activity.share.SelectRelayChatActivity;
import norraren.app.futurepia.messenger.chat.adapter.ChatAdapter;
import norraren.app.futurepia.messenger.emoticon.EmoticonPagerAdapter;
import norraren.app.futurepia.messenger.emoticon.EmoticonTabAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.ConversationDetail;
import norraren.app.futurepia.messenger.network.message.request.FileInfo;
import norraren.app.futurepia.messenger.network.message.request.GroupInfo;
import norraren.app.futurepia.messenger.network.message.request.ProfileSummary;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;
import norraren.app.futurepia.messenger.network.message.request.NonReadMessageRequest;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.network.api.request.SlotDetail;
import norraren.app.futurepia.messenger.network.api.request.SlotState;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatArchive;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.dto.Token;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.LabelPriority;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chat.ChatLastInput;
import norraren.app.futurepia.messenger.chat.ChatLastRead;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomAction;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.chat.MessageCounter;
import norraren.app.futurepia.messenger.chat.MessageStats;
import norraren.app.futurepia.messenger.chat.MessageType;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.network.handler.ResponseHandler;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.service.ChatUploadService;
import norraren.app.futurepia.messenger.emoticons.EmoticonManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.FeedTypes.ChatMode;
import norraren.app.futurepia.messenger.util.FeedTypes.DeliveryMode;
import norraren.app.futurepia.messenger.util.FeedTypes.JoinState;
import norraren.app.futurepia.messenger.util.FeedTypes.Language;
import norraren.app.futurepia.messenger.util.FeedTypes.RoomRole;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class ChatFragment extends Fragment implements ChatAdapter.ChatEventListener, Refreshable, EmoticonPagerAdapter.OnEmoticonSelectedListener, EmoticonTabAdapter.OnEmoticonTabClickListener {
    private static final String TAG = "ChatFragment";

    /**
     * Picks which picker or capture flow runs next. The option buttons and the camera dialog set
     * it before calling checkPermissionAndPick, and onRequestPermissionsResult reads it again once
     * permission is answered, so it must be set before the permission request starts.
     */
    private MediaSource mediaSource = null;
    /**
     * Pages older rows in through loadMore while the user scrolls up. Its onLoadMore does nothing
     * while isLoadMore is set, and onLoadStart resets it after a fresh loadData.
     */
    private EndlessScrollListener chatScrollListener = null;
    /**
     * Set in onCreateView when getLatestIndex reports a count above 0. insertChatInfo, on an empty
     * first load, uses it to mark the stored new rows read and then clears it.
     */
    private boolean hasNewMessage = false;
    /**
     * Set when a search hit or a reply's origin has been placed and scrolled to. The global layout
     * listener then rebinds the row at foundPos once and clears the flag, unless isLoadMore is
     * still set.
     */
    private boolean isSearchFound;
    /**
     * Adapter position of the last found message; the layout listener reads it after isSearchFound
     * is set.
     */
    private int foundPos;
    /**
     * Room row read from the database by chatRoomIdx. It is null until loadChatRoomInfo or
     * onLoadStart fills it, and every send path refuses to queue anything while it is null or its
     * status isn't JoinState.join.
     */
    private RoomInfo chatRoom = null;
    /**
     * Room key from the fragment arguments. Each broadcast branch compares the idx it carries with
     * this value, so events for other rooms are only logged.
     */
    private int chatRoomIdx = 0;
    private View rootView = null;
    private LinearLayout inputLayout = null;
    private RecyclerView rvChat = null;
    private ChatAdapter chatAdapter = null;
    private EmoticonTabAdapter emoticonTabAdapter = null;
    private EmoticonPagerAdapter emoticonPagerAdapter = null;
    private LinearLayoutManager chatLayoutManager = null;
    private LinearLayoutManager emoticonLayoutManager = null;
    private EditText inputEdit = null;
    private View addContentButton = null;
    private View addEmoticonButton = null;
    private ImageView optionImage = null;
    private ImageView optionVideo = null;
    private ImageView optionCamera = null;
    private ImageView optionGift = null;
    private ImageView optionRemittance = null;
    private TextView optionRemittanceText = null;
    private ImageView optionMusic = null;
    private View bottomLayout = null;
    private boolean isEmoticonShown = false;
    private boolean isEmoticonTabSelected = false;
    private ViewPager vpEmoticon = null;
    private RecyclerView rvEmoticon = null;
    private View userMenu = null;
    private View userAdd = null;
    private View userBlock = null;
    private TextView userBlockText = null;
    private View previewEmoticonLayout = null;
    private ImageView previewEmoticon = null;
    private View optionMenu = null;
    private View closePreview = null;
    private View chatDown = null;
    private View replyOrigin = null;
    private TextView originUser = null;
    private TextView originMessage = null;
    private ImageView originImage = null;
    private ImageView originImageCover = null;
    /**
     * Origin message of the reply being written. The send button reads it in reply mode, and
     * resetInputMode clears it.
     */
    private ChatMessage replyChatInfo = null;
    private View sendButton = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Watches inputLayout for the soft keyboard opening and closing. It is built in onCreateView
     * after bindViews has set inputLayout, and stopped in onDestroy.
     */
    private KeyboardVisibilityWatcher keyboardWatcher = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Built in the constructor, so it already exists when onCreateView loads the sticker sets and
     * when the send button asks it for the selected emoticon. onDestroy clears its sets and drops
     * it.
     */
    private EmoticonManager stickerManager = null;
    /**
     * message or reply. In reply mode the send button builds a reply row from replyChatInfo, and
     * the add-content button cancels the reply instead of opening the option menu.
     */
    private InputMode inputMode = InputMode.message;
    /**
     * True until the first message response arrives, because createMessageHandler clears it in its
     * finally block. It decides whether onResume calls loadData, whether loadData uses
     * LoadMode.first, and whether onLoadStart clears the new flags.
     */
    private boolean isFirstLoad = true;
    /**
     * True while loadMore keeps paging older rows to reach a target message. While it is set the
     * scroll listener starts no page of its own, and the layout listener leaves the found row
     * alone.
     */
    private boolean isLoadMore = false;
    private View chatDownBar = null;
    private ImageView profileImage = null;
    private TextView userName = null;
    private TextView messageText = null;
    private RoomRole roomRole = RoomRole.member;
    /**
     * Output path handed to the camera app. sendTakenPicture or sendTakenVideo read it when the
     * capture result returns.
     */
    private String takeCameraPath = null;
    /**
     * Set in onPause, so the next onResume also calls loadDataFromDB to pull in rows that were
     * stored while the receiver was unregistered.
     */
    private boolean isPaused = false;
    /**
     * Adapter position of the current search hit, -1 before the first. searchToMessage searches
     * upward from one past it and downward from one before it.
     */
    private int searchPos = -1;
    private SearchListener searchListener = null;

    /**
     * Routes room events. Every branch acts only for this room. The upload actions carry the room
     * inside the ChatRoomSettings extra, read through getMemberCount, because each send path
     * stores chatRoomIdx with setMemberCount.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logInfo(TAG, "## chatBroadcastReceiver onReceive action : " + action);
            // A pushed message for this room starts a receiveChat load, which ends in showDownBar.
            if ("norraren.app.futurepia.CHAT_RECEIVED".equals(action)) {
                int cRI = intent.getIntExtra("idx", -1);
                if (cRI == chatRoomIdx) {
                    loadChatList(LoadMode.receiveChat, chatRoomIdx);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_RECEIVED");
            } else if ("norraren.app.futurepia.TALK_READ".equals(action)) {
                int cRI = intent.getIntExtra("idx", -1);
                if (cRI == chatRoomIdx) {
                    getUnReadMessageCount(chatRoomIdx);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_TALK_READ");
            } else if ("norraren.app.futurepia.TALK_READ_HIDDEN".equals(action)) {
                int cRI = intent.getIntExtra("idx", -1);
                if (cRI == chatRoomIdx) {
                    loadChatList(LoadMode.onlyHidden, chatRoomIdx);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_TALK_READ_HIDDEN");
            } else if ("norraren.app.futurepia.CHAT_SHOW_CHAT".equals(action)) {
                int cUT = intent.getIntExtra("chat_upload_type", -1);
                ChatRoomSettings chatWriteInfo = (ChatRoomSettings) intent.getSerializableExtra("chat_write_info");
                if (chatWriteInfo != null && chatWriteInfo.getMemberCount() == chatRoomIdx) {
                    LogUtils.logInfo(TAG, "## ACTION_CHAT_SHOW_CHAT cUT : " + cUT);
                    if (cUT != DeliveryMode.resend.ordinal()) {
                        convertAndShowChatWriteInfo(chatWriteInfo);
                    }
                    sendUploadStartBroadcast(chatWriteInfo);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_SHOW_CHAT");
            } else if ("norraren.app.futurepia.CHAT_UPLOAD_SUCCESS".equals(action)) {
                ChatRoomSettings chatWriteInfo = (ChatRoomSettings) intent.getSerializableExtra("chat_write_info");
                if (chatWriteInfo != null && chatWriteInfo.getMemberCount() == chatRoomIdx) {
                    List<ChatMessage> chatInfoList = AppUtils.castList(intent.getSerializableExtra("chat_info"), ChatMessage.class);
                    LogUtils.logInfo(TAG, "## chatWriteInfo : " + (chatWriteInfo == null ? "null" : chatWriteInfo.getRoomImage()));
                    LogUtils.logInfo(TAG, "## chatInfoList : " + (chatInfoList == null || chatInfoList.isEmpty() ? "null" : chatInfoList.size()));
                    uploadSuccess(chatWriteInfo, chatInfoList);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_UPLOAD_SUCCESS");
            } else if ("norraren.app.futurepia.CHAT_UPLOAD_FAIL".equals(action)) {
                ChatRoomSettings chatWriteInfo = (ChatRoomSettings) intent.getSerializableExtra("chat_write_info");
                if (chatWriteInfo != null && chatWriteInfo.getMemberCount() == chatRoomIdx) {
                    uploadFail(chatWriteInfo);
                    return;
                }
                LogUtils.logInfo(TAG, "## chatBroadcastReceiver cRI mismatched ACTION_CHAT_UPLOAD_FAIL");
            }
        }
    };

    /**
     * Fragments are recreated through this no-argument constructor, so the room idx travels
     * through newInstance's arguments rather than a constructor parameter.
     */
    public ChatFragment() {
        LogUtils.logInfo(TAG, "## ChatFragment()");
        stickerManager = new EmoticonManager();
    }

    /**
     * Looks up every view of fragment_chat and puts the optional panels into their closed state.
     * onCreateView calls it before the keyboard watcher, initChatAdapter and setupListeners, which
     * all use these fields.
     */
    private void bindViews(View view) {
        userMenu = view.findViewById(R.id.user_menu);
        userAdd = view.findViewById(R.id.user_add);
        userBlock = view.findViewById(R.id.user_block);
        userBlockText = view.findViewById(R.id.user_block_text);

        inputLayout = view.findViewById(R.id.input_chat_layout);

        rvChat = view.findViewById(R.id.rv_chat);
        inputEdit = view.findViewById(R.id.input_chat);
        sendButton = view.findViewById(R.id.send);
        addContentButton = view.findViewById(R.id.add_content);
        addEmoticonButton = view.findViewById(R.id.add_emoticon);

        bottomLayout = view.findViewById(R.id.bottom_layout);
        rvEmoticon = view.findViewById(R.id.rv_emoticon);
        vpEmoticon = view.findViewById(R.id.vp_emoticon);
        previewEmoticonLayout = view.findViewById(R.id.preview_emoticon_layout);
        previewEmoticon = view.findViewById(R.id.preview_emoticon);
        closePreview = view.findViewById(R.id.close_preview);
        chatDown = view.findViewById(R.id.chat_down);

        replyOrigin = view.findViewById(R.id.reply_origin);
        originUser = view.findViewById(R.id.origin_user);
        originMessage = view.findViewById(R.id.origin_message);
        originImage = view.findViewById(R.id.origin_image);
        originImageCover = view.findViewById(R.id.origin_image_cover);

        optionMenu = view.findViewById(R.id.option_menu);
        optionImage = view.findViewById(R.id.option_image);
        optionVideo = view.findViewById(R.id.option_video);
        optionCamera = view.findViewById(R.id.option_camera);
        optionGift = view.findViewById(R.id.option_gift);
        optionRemittance = view.findViewById(R.id.option_remittance);
        optionRemittanceText = view.findViewById(R.id.tv_option_remittance);

        chatDownBar = view.findViewById(R.id.chat_down_bar);
        profileImage = view.findViewById(R.id.profile);
        userName = view.findViewById(R.id.user_name);
        messageText = view.findViewById(R.id.message);

        // The remittance option is hidden only for a room whose type name equals ChatMode.alone.
        // While chatRoom is still null, as it is before loadChatRoomInfo has run, the option stays
        // visible.
        if (chatRoom != null && chatRoom.getRoomTypeName().equals(ChatMode.alone.name())) {
            optionRemittance.setVisibility(View.GONE);
            optionRemittanceText.setVisibility(View.GONE);
        } else {
            optionRemittance.setVisibility(View.VISIBLE);
            optionRemittanceText.setVisibility(View.VISIBLE);
        }
        optionMusic = view.findViewById(R.id.option_music);
        // Every panel starts closed. The add-content, emoticon and reply actions open them later.
        bottomLayout.setVisibility(View.GONE);
        rvEmoticon.setVisibility(View.GONE);
        vpEmoticon.setVisibility(View.GONE);
        replyOrigin.setVisibility(View.GONE);
        previewEmoticonLayout.setVisibility(View.GONE);
        optionMenu.setVisibility(View.GONE);
        userMenu.setVisibility(View.GONE);
    }

    /**
     * Bounces the row at the given adapter position so a search hit or reply origin stands out
     * after scrolling.
     */
    private void highlightMessage(int position) {
        chatAdapter.setViewBounce(position);
    }

    /**
     * Stores a message response and merges it into the list by mode, then marks the new range
     * read. uploadSuccess calls it with rows from the service; the other modes reach it through
     * createMessageHandler.
     */
    private void insertChatInfo(List<ChatMessage> chatInfoList, LoadMode mode) {
        // An empty response still matters on the first load. Rows already stored and flagged new
        // are reported read, from the oldest unread idx found by getStartNewMessageIdx up to the
        // room's getChatCountSince value.
        if (chatInfoList == null || chatInfoList.isEmpty()) {
            LogUtils.logInfo(TAG, "## insertChatInfo setReadMessage resultData no, mode : " + mode + ", haveNewMsg : " + hasNewMessage);
            if (mode == LoadMode.first && hasNewMessage) {
                DatabaseService dbService = DatabaseService.getInstance(getContext());
                int lastReadMessageIdx = getStartNewMessageIdx(dbService);
                int size = dbService.getChatCountSince(chatRoomIdx);
                setReadMessage(lastReadMessageIdx, size);
                hasNewMessage = false;
            }
            return;
        }

        LogUtils.logInfo(TAG, "## insertChatInfo mode " + mode + ", isLoadMore : " + isLoadMore + ", size : " + chatInfoList.size());

        // The rows are written to the database first and the list is cleared. What reaches the
        // adapter is read back from the database, so the screen shows stored rows, not the raw
        // response.
        DatabaseService.getInstance(getContext()).insertChatInfos(chatInfoList);
        chatInfoList.clear();
        // init shows the newest 20 stored rows, as a room opened with stored rows does. The modes
        // listed next add only rows newer than the adapter's current front. onlyHidden and
        // talkRead fall to default and leave the list empty, so nothing below runs for them.
        switch (mode) {
            case init:
                chatInfoList = loadChatInfoListFromDbInit();
                chatAdapter.addChatInfoListFront(chatInfoList);
                break;
            case first:
            case normal:
            case receiveChat:
            case uploadSuccess:
            case uploadFail:
                chatInfoList = this.loadNewChatList();
                chatAdapter.addChatInfoListFront(chatInfoList);
                break;
            default:
                break;
        }

        // Tells the room list to refresh its last-message preview. The extra is taken from the
        // first row's getPriority, the field chatInfoFromWriteInfo fills with the room idx.
        if (getActivity() != null && chatInfoList != null && !chatInfoList.isEmpty()) {
            Intent intent = new Intent("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
            intent.putExtra("chat_room_idx", chatInfoList.get(0).getPriority());
            getActivity().sendBroadcast(intent);
        }

        // Marks the merged range read, from the first row's getEditCount to the last row's, in
        // list order. For example, rows with idx 41, 42 and 43 in that order send
        // setReadMessage(41, 43).
        if (chatInfoList != null && chatInfoList.size() > 0) {
            if (mode == LoadMode.uploadFail || mode == LoadMode.uploadSuccess) {
                // After an upload only rows from others need marking. Rows whose getRetryCount
                // equals the user idx, the field chatInfoFromWriteInfo fills with it, are removed
                // first. A single-row result marks nothing, and uploadFail never marks.
                if (mode == LoadMode.uploadSuccess && chatInfoList.size() > 1) {
                    LogUtils.logInfo(TAG, "## same time");
                    Iterator<ChatMessage> i = chatInfoList.iterator();
                    int meId = Integer.valueOf(new UserManager().getUserIdx(getContext()));
                    while (i.hasNext()) {
                        ChatMessage chatItem = i.next();
                        if (chatItem.getRetryCount() == meId) {
                            LogUtils.logInfo(TAG, "## removed ");
                            i.remove();
                        }
                    }
                    // If every row was the user's own, the list is empty after removal and no read
                    // request goes out.
                    if (chatInfoList.size() >= 1) {
                        int readPos = chatInfoList.get(0).getEditCount();
                        int size = chatInfoList.get(chatInfoList.size() - 1).getEditCount();
                        setReadMessage(readPos, size);
                    }
                }
            } else {
                int readPos = chatInfoList.get(0).getEditCount();
                int size = chatInfoList.get(chatInfoList.size() - 1).getEditCount();
                setReadMessage(readPos, size);
            }
        }

        // A pushed message either scrolls down or shows the preview bar, depending on where the
        // user is in the list.
        if (mode == LoadMode.receiveChat) {
            showDownBar();
        }
    }

    /**
     * Why a load runs; the value is carried through both response handlers into insertChatInfo.
     * init sends 0 as the last idx; first and normal also re-attach failed sends afterwards;
     * onlyHidden stops after the hidden counts; receiveChat ends in showDownBar.
     */
    private enum LoadMode {
        init, first, normal, receiveChat, talkRead, uploadSuccess, uploadFail, onlyHidden
    }

    /**
     * Reverse layout with stack-from-end puts adapter position 0 at the bottom. That is why new
     * rows go to the adapter front, and why scrolling to the bottom means scrolling to position 0.
     */
    private void initChatAdapter() {
        chatAdapter = new ChatAdapter();
        chatAdapter.setMyUserIdx(Integer.valueOf(new UserManager().getUserIdx(getContext())));
        chatAdapter.setChatEventListener(this);
        chatAdapter.setChatInfoList(new ArrayList<>());
        // Loads the room row now, so the adapter receives it through setRoomInfo before any rows
        // are bound.
        loadChatRoomInfo();
        chatLayoutManager = new LinearLayoutManager(getContext());
        chatLayoutManager.setReverseLayout(true);
        chatLayoutManager.setStackFromEnd(true);
        rvChat.setLayoutManager(chatLayoutManager);
        rvChat.setAdapter(chatAdapter);
        rvChat.setHasFixedSize(false);
        // No item animator, so the frequent front inserts and notifyItemChanged rebinds don't
        // animate.
        rvChat.setItemAnimator(null);
        // Keeps up to 15 recycled views of view type 0 in the pool.
        rvChat.getRecycledViewPool().setMaxRecycledViews(0, 15);
    }

    /**
     * Re-shows sends that failed. These live as ChatRoomSettings rows with FAIL status, not as
     * received messages. With isAll, every failed row of the room is read and the adapter's
     * temporary rows are removed first, so repeated calls don't duplicate them. Otherwise the
     * single row from getChatItemByIds is added without removing anything.
     */
    private void attachSendFailMessages(boolean isAll) {
        LogUtils.logInfo(TAG, "## attachSendFailMessages isAll " + isAll);

        List<ChatRoomSettings> chatWriteInfoList;
        if (isAll) {
            chatWriteInfoList = DatabaseService.getInstance(getContext()).getChatItemList(chatRoomIdx, SendStatus.FAIL.ordinal());
            this.removeFailedMessages();
        } else {
            chatWriteInfoList = new ArrayList<>();
            ChatRoomSettings chatWriteInfo = DatabaseService.getInstance(getContext()).getChatItemByIds(chatRoomIdx, SendStatus.FAIL.ordinal());
            if (chatWriteInfo != null) {
                chatWriteInfoList.add(chatWriteInfo);
            }
        }

        // getChatItemList may return null, in which case nothing is shown. The single-row branch
        // always builds a list.
        if (chatWriteInfoList == null) {
            LogUtils.logInfo(TAG, "## attachSendFailMessages list null");
            return;
        }

        LogUtils.logInfo(TAG, "## attachSendFailMessages list size : " + chatWriteInfoList.size());

        for (final ChatRoomSettings chatWriteInfo : chatWriteInfoList) {
            LogUtils.logInfo(TAG, "attachSendFailMessages chatWriteInfo sendStatus : " + chatWriteInfo.getFlags());
            convertAndShowChatWriteInfo(chatWriteInfo);
        }
    }

    /**
     * Horizontal strip of sticker set tabs. A tap comes back to onTabClick, which moves the pager
     * to the same index.
     */
    private void setupEmoticonTabs(List<Conversation> emoticonSet) {
        emoticonTabAdapter = new EmoticonTabAdapter();
        rvEmoticon.setAdapter(emoticonTabAdapter);
        emoticonTabAdapter.setTabs(emoticonSet);
        emoticonTabAdapter.setOnTabClickListener(this);
        emoticonLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvEmoticon.setLayoutManager(emoticonLayoutManager);
        rvEmoticon.setAdapter(emoticonTabAdapter);
        rvEmoticon.setHasFixedSize(false);
        rvEmoticon.setItemAnimator(null);
    }

    /**
     * Keeps the pager and the tab strip in step. Swiping to page i selects and scrolls to tab i,
     * the reverse of onTabClick, so tab i and page i must stand for the same sticker set.
     */
    private void setupEmoticonPager(List<Conversation> emoticonSet) {
        emoticonPagerAdapter = new EmoticonPagerAdapter(emoticonSet);
        vpEmoticon.setAdapter(emoticonPagerAdapter);
        emoticonPagerAdapter.setOnEmoticonSelectedListener(this);
        vpEmoticon.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                emoticonTabAdapter.selectTab(position);
                rvEmoticon.scrollToPosition(position);
            }
        });
    }

    /**
     * Copies a server user into the local dto2.UserInfo row, updating or inserting by seq. The
     * mapping follows the code: domain goes to setNickname, profile image to setEmail, userId to
     * setAddress and nickname to setPhone. Any reader of that row has to use the same pairing.
     */
    private void saveFriendInfo(UserInfo userInfo) {
        DatabaseService dbService = DatabaseService.getInstance(getActivity());
        if (userInfo != null) {
            norraren.app.futurepia.messenger.dto2.UserInfo user = new norraren.app.futurepia.messenger.dto2.UserInfo();
            user.setNickname(userInfo.getDomain());
            user.setEmail(userInfo.getProfileImage());
            user.setAddress(userInfo.getUserId());
            user.setAge(Integer.valueOf(getString(R.string.common_num_one)));
            user.setGender(userInfo.getGender());
            user.setPhone(userInfo.getNickname());
            user.setRank(userInfo.getRank());

            // A seq equal to the zero numeral string falls back to the user idx. A seq that isn't
            // a number leaves seq unset and is only logged.
            String strSeq = userInfo.getSeq();
            if (getString(R.string.common_num_zero).equals(strSeq)) {
                strSeq = userInfo.getUserIdx();
            }

            if (strSeq != null && !strSeq.isEmpty()) {
                try {
                    user.setSeq(Integer.valueOf(strSeq));
                } catch (NumberFormatException e) {
                    LogUtils.logDebug(TAG, e.getMessage());
                }
            }

            // points becomes 0, 1 or 2 from the language AppUtils detects in the nickname stored
            // as phone: ko gives 0, en gives 1, anything else 2. The values come from the
            // common_num string resources.
            String point = AppUtils.getLanguageType(getActivity(), user.getPhone()) == Language.ko ? getString(R.string.common_num_zero) : (AppUtils.getLanguageType(getActivity(), user.getPhone()) == Language.en ? getString(R.string.common_num_one) : getString(R.string.common_num_two));
            user.setPoints(Integer.valueOf(point));

            // The row's existence, looked up by seq, decides between update and insert, so a
            // second save of the same friend updates the first.
            if (dbService.getMessage(user.getSeq()) != null) {
                dbService.updateMessage(user);
            } else {
                dbService.insertMessage(user);
            }
        }
    }

    /**
     * True only when the input holds at least one non-whitespace character. Three spaces give
     * false, so blank text is never sent.
     */
    private boolean hasInputText() {
        String inputMsg = inputEdit.getText().toString();
        return inputMsg != null && !inputMsg.isEmpty() && !inputMsg.trim().isEmpty();
    }

    private enum InputMode {
        message, reply
    }

    /**
     * Downloads the message image as a bitmap with Glide, saves it under a timestamped temp name
     * and shares it through the app's FileProvider authority. Other apps can't open the private
     * file path directly. submit() has no view target, so the listener is where the result is
     * used.
     */
    private void shareImage(ChatMessage chatInfo) {
        Glide.with(getContext())
                .asBitmap()
                .load(chatInfo.getText())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        String cacheBitmapPath = Prefs.getTempFilePath(getContext(), System.currentTimeMillis() + ".jpg");
                        AppUtils.saveBitmap(resource, cacheBitmapPath);

                        File file = new File(cacheBitmapPath);
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                        // Returning false lets Glide finish the request normally.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtils.logInfo(TAG, e.getMessage());
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Saves the room's current getChatCountSince value as its last-read position. onDestroy calls
     * it, and restoreLastReadIdx later hands the value to the adapter so loadData can jump back to
     * it.
     */
    private void saveChatLastReadIdx() {
        DatabaseService dbService = DatabaseService.getInstance(getContext());
        int readIdx = dbService.getChatCountSince(chatRoomIdx);
        LogUtils.logInfo(TAG, "## saveChatLastReadIdx lastIdx : " + readIdx);
        ChatLastRead chatLastRead = new ChatLastRead();
        chatLastRead.setRoomIdx(chatRoomIdx);
        chatLastRead.setLastReadIdx(readIdx);
        dbService.insertReadInfo(chatLastRead);
    }

    /**
     * Fills the list for the room and decides where to scroll and which load mode to run. onResume
     * calls it on the first load, and onLoadStart and refresh2 call it again later.
     */
    private void loadData() {
        if (chatAdapter == null) {
            LogUtils.logInfo(TAG, "## loadData adapter null");
            return;
        }

        // The saved last-read idx is restored first, because the branch below decides from it
        // whether to jump or go to the bottom.
        restoreLastReadIdx();
        int lastReadIdx = chatAdapter.getChatLastReadIdx();
        LogUtils.logInfo(TAG, "## loadData lastReadIdx : " + lastReadIdx);
        // The newest stored page and the stored hidden counts are shown at once, before any
        // network answer arrives.
        List<ChatMessage> chatInfoList = loadChatInfoListFromDbInit();
        loadHiddenMessages();
        chatAdapter.setChatInfoList(chatInfoList);
        LoadMode mode;
        // There are three cases. A saved idx inside the shown page scrolls there and loads first
        // or normal. A saved idx outside it sets isLoadMore and pages older rows until loadMore
        // finds it. With no saved idx (0) the list goes to the bottom.
        if (lastReadIdx != 0) {
            if (hasMessageInList(chatInfoList, chatAdapter.getChatLastReadIdx())) {
                int pos = chatAdapter.getPositionByMessageIdx(chatAdapter.getChatLastReadIdx());
                if (pos != -1) {
                    scrollToPosWithOffset(pos);
                } else {
                    scrollToBottom(false);
                }
                if (chatInfoList == null || chatInfoList.isEmpty()) {
                    mode = LoadMode.init;
                } else {
                    // On the first load the first mode starts here and isFirstLoad is cleared. The
                    // early return keeps the common call at the end from starting a second load.
                    if (isFirstLoad) {
                        loadChatList(LoadMode.first, chatRoomIdx);
                        isFirstLoad = false;
                        return;
                    }
                    mode = LoadMode.normal;
                }
            } else {
                // loadMore with no target uses the adapter's last-read idx as its target outside
                // search mode, and keeps paging until that row is loaded.
                isLoadMore = true;
                loadMore(null);
                return;
            }
        } else {
            scrollToBottom(false);
            if (chatInfoList == null || chatInfoList.isEmpty()) {
                mode = LoadMode.init;
            } else {
                if (isFirstLoad) {
                    mode = LoadMode.first;
                } else {
                    mode = LoadMode.normal;
                }
            }
        }

        loadChatList(mode, chatRoomIdx);
    }

    /**
     * Second step of the remittance flow, run after the account check succeeds. It asks the wallet
     * service about OTP registration with the user id and stored password hash; the handler then
     * either starts remittance or offers registration.
     */
    private void requestOtpCheck() {
        UserDetail userDetail = new UserManager().loadUserInfo(getActivity());

        UserManager userManager = new UserManager();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUserId(userDetail.getUserId());
        apiRequest.setPwCrypto(userManager.getPwCrypto(getActivity()));

        WalletManager walletManager = new WalletManager();
        walletManager.checkOtpRegister(apiRequest, createOtpCheckHandler(walletManager));
    }

    /**
     * Catches up after a pause without a network call. If the database's count has moved past the
     * adapter's front idx, the newer rows are added, the range is marked read and the down bar
     * logic runs. For example, a front of 150 and a count of 153 add the rows after 150.
     */
    private void loadDataFromDB() {
        if (chatAdapter == null) {
            LogUtils.logInfo(TAG, "## loadDataFromDB chatAdapter null");
            return;
        }

        int lastMsgIdx = chatAdapter.getFirstMessageIdx();
        int lastMsgIdxFromDB = DatabaseService.getInstance(getContext()).getChatCountSince(chatRoomIdx);
        LogUtils.logInfo(TAG, "## loadDataFromDB lastMsgIdx : " + lastMsgIdx + ", lastMsgIdxFromDB : " + lastMsgIdxFromDB);
        if (lastMsgIdxFromDB > lastMsgIdx) {
            LogUtils.logInfo(TAG, "## loadDataFromDB has more data");
            List<ChatMessage> chatInfoList = loadNewChatList();
            chatAdapter.addChatInfoListFront(chatInfoList);

            DatabaseService dbService = DatabaseService.getInstance(getContext());
            int lastReadMessageIdx = getStartNewMessageIdx(dbService);
            int size = dbService.getChatCountSince(chatRoomIdx);
            setReadMessage(lastReadMessageIdx, size);
            hasNewMessage = false;
            // showDownBar scrolls down when the user is near the bottom and otherwise shows the
            // preview of the newest message from someone else.
            showDownBar();
        } else {
            LogUtils.logInfo(TAG, "## loadDataFromDB has no more data");
        }
    }

    /**
     * Adds the next older page of up to 20 rows below the adapter's oldest row. While isLoadMore
     * is set it keeps paging until a target message turns up. It returns false when nothing can be
     * loaded: no view, no adapter, an oldest idx of 0 or less, or no more stored rows than adapter
     * items.
     */
    private boolean loadMore(final ChatMessage chatInfo) {
        if (chatInfo == null) {
            LogUtils.logInfo(TAG, "## loadMore chatInfo null");
        }

        if (rvChat == null) {
            LogUtils.logInfo(TAG, "## loadMore rvChat null");
            return false;
        }

        if (chatAdapter == null) {
            LogUtils.logInfo(TAG, "## loadMore chatAdapter null");
            return false;
        }

        int bottomPos = chatAdapter.getLastMessageIdx();

        if (bottomPos <= 0) {
            LogUtils.logInfo(TAG, "## loadMore toIdx 0");
            return false;
        }

        // Paging stops once the adapter holds at least as many items as the room has stored rows.
        int count = DatabaseService.getInstance(getContext()).getChatCount(chatRoomIdx);

        int chatIndex = bottomPos;

        int pageSize = 20;
        // The slice runs from the oldest idx minus 20 up to the oldest idx, clamped at 0. An
        // oldest idx of 35 gives 15 to 35; an oldest idx of 12 gives 0 to 12.
        int fromIdx = chatIndex - pageSize;
        int toIdx = chatIndex;
        if (fromIdx < 0) {
            fromIdx = 0;
        }

        LogUtils.logInfo(TAG, "## loadMore isLoadMore : " + isLoadMore + ", pageSize : " + pageSize + ", count : " + count + ", adapter size : " + chatAdapter.getItemCount() + ", fromIdx : " + fromIdx + ", toIdx : " + toIdx);

        if (count > chatAdapter.getItemCount()) {
            final List<ChatMessage> list = DatabaseService.getInstance(getContext()).getChatInfoList(chatRoomIdx, fromIdx, toIdx);
            // The rows are added on a later UI pass via post. Each repeated page posts again, so a
            // long search runs one frame at a time instead of nesting calls.
            rvChat.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.addChatInfoListBack(list);
                        if (isLoadMore) {
                            // A given target, such as a reply's origin or a search hit, is matched
                            // by getEditCount in search mode and by getPosition otherwise.
                            if (chatInfo != null) {
                                int messageIdx;
                                if (isSearchMode()) {
                                    messageIdx = chatInfo.getEditCount();
                                } else {
                                    messageIdx = chatInfo.getPosition();
                                }

                                // When found, paging stops, the row is scrolled to and bounced,
                                // and a normal load picks up anything new. Otherwise the next
                                // older page is requested with the same target.
                                if (hasMessageInList(list, messageIdx)) {
                                    isLoadMore = false;
                                    isSearchFound = true;
                                    int pos = chatAdapter.getPositionByMessageIdx(messageIdx);
                                    if (pos != -1) {
                                        foundPos = pos;
                                        scrollToPos(pos);
                                        highlightMessage(pos);
                                    }
                                    loadChatList(LoadMode.normal, chatRoomIdx);
                                } else {
                                    loadMore(chatInfo);
                                }
                            } else {
                                // Without a given target, search mode looks for the keyword in the
                                // new page, and outside search mode the adapter's last-read idx is
                                // the target. The last-read case scrolls without the bounce.
                                int messageIdx = -1;
                                if (isSearchMode()) {
                                    ChatMessage savedChatInfo = chatAdapter.findChatInfoWithKeyword(list);
                                    if (savedChatInfo != null) {
                                        messageIdx = savedChatInfo.getEditCount();
                                    }
                                } else {
                                    messageIdx = chatAdapter.getChatLastReadIdx();
                                }

                                if (messageIdx != -1 && hasMessageInList(list, messageIdx)) {
                                    isLoadMore = false;
                                    isSearchFound = true;
                                    int pos = chatAdapter.getPositionByMessageIdx(messageIdx);
                                    if (pos != -1) {
                                        foundPos = pos;
                                        scrollToPos(pos);
                                    }
                                    loadChatList(LoadMode.normal, chatRoomIdx);
                                } else {
                                    loadMore(null);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            LogUtils.logInfo(TAG, "## loadMore ret false");
            return false;
        }
        LogUtils.logInfo(TAG, "## loadMore ret true");
        return true;
    }

    /**
     * Asks before accepting a manager handover. The message text is set for MANDATE_MANAGER items;
     * other owners pass a null message. Only the right button sends the request.
     */
    private void showAcceptDialog(final ConversationDetail item) {
        String message = null;

        if (item.getOwner() == ChatRoomAction.MANDATE_MANAGER) {
            message = getString(R.string.chat_system_mandate_confirm_accept);
        }

        new ConfirmDialog(getContext(), message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        sendAcceptRequest(item);
                    }
                })
                .show();
    }

    /**
     * Counterpart of showAcceptDialog for refusing. The right button sends the refusal.
     */
    private void showRefuseDialog(final ConversationDetail item) {
        String message = null;

        if (item.getOwner() == ChatRoomAction.MANDATE_MANAGER) {
            message = getString(R.string.chat_system_mandate_confirm_refuse);
        }

        new ConfirmDialog(getContext(), message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        sendRefuseRequest(item);
                    }
                })
                .show();
    }

    /**
     * Handles the OTP check answer. A positive count field starts remittance for the current room.
     * A count of zero or less offers to open PasswordInputActivity in OTP mode. A missing or
     * non-Integer count throws, and the catch below logs it.
     */
    private ResponseHandler createOtpCheckHandler(final WalletManager walletManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam call = walletManager.getRequest();
                    if (call.checkResult(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        if (((Integer) call.getData().getField("count")).intValue() > 0) {
                            if (chatRoom != null) {
                                ChatRoomDetails chatRoomDetails = new ChatRoomDetails(chatRoom);
                                // 송금요청
                                startRemittance(chatRoomDetails);
                            }
                        } else {
                            new ConfirmDialog(getContext(), getContext().getString(R.string.mypage_account_otp_register_info),
                                    ConfirmDialog.Visibility.VISIBLE,
                                    new ConfirmDialog.LeftClickListener() {
                                        @Override
                                        public void onLeftClick() {
                                        }
                                    },
                                    new ConfirmDialog.RightClickListener() {
                                        @Override
                                        public void onRightClick() {
                                            Intent intent = new Intent(getContext(), PasswordInputActivity.class);
                                            intent.putExtra("action_type", "OTP");
                                            startActivity(intent);
                                        }
                                    })
                                .show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "checkOTPRegisterHandler");
                }
            }
        };
    }

    /**
     * First step of the remittance flow started by the remittance option. A success status applies
     * the response to the call and moves on to requestOtpCheck. Any other status shows a
     * coming-soon toast.
     */
    private ResponseHandler createAccountCheckHandler(final WalletManager walletManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam call = walletManager.getRequest();
                    String status = response.getString("status");
                    if ("success".equals(status)) {
                        call.setJson(response);
                        call.applySuccess();
                        call.getData();
                        requestOtpCheck();
                    } else {
                        AppUtils.showToast(getContext(), getResources().getString(R.string.common_transter_coming_soon));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "checkAccountHandler");
                }
            }
        };
    }

    /**
     * Camera option: a bottom sheet for taking a photo or a video. Each choice sets mediaSource
     * before checkPermissionAndPick, because that method and the permission callback both read it,
     * then closes the option panel.
     */
    private void showMediaPickerDialog() {
        List<ClickableItem> dialogList = new ArrayList<>();

        ClickableItem picture = new ClickableItem(
                R.drawable.btn_picture_m,
                R.string.homepage_write_feed_take_picture,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaSource = MediaSource.taken_image;
                        checkPermissionAndPick();

                        bottomLayout.setVisibility(View.GONE);
                        optionMenu.setVisibility(View.GONE);
                    }
                });
        dialogList.add(picture);

        ClickableItem video = new ClickableItem(
                R.drawable.btn_video_m,
                R.string.homepage_write_feed_take_video,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaSource = MediaSource.taken_video;
                        checkPermissionAndPick();

                        bottomLayout.setVisibility(View.GONE);
                        optionMenu.setVisibility(View.GONE);
                    }
                });
        dialogList.add(video);

        MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(getContext(), dialogList);
        dialog.show();
    }

    /**
     * Turns a pending send into a row at the adapter front, the bottom of the reversed list, and
     * jumps there so the user sees it at once. A null adapter skips the add but still scrolls.
     */
    private void convertAndShowChatWriteInfo(ChatRoomSettings chatSettings) {
        if (chatSettings == null) {
            LogUtils.logInfo(TAG, "## convertAndShowChatWriteInfo chatWriteInfo null");
            return;
        }

        ChatMessage chatInfo = chatInfoFromWriteInfo(chatSettings);
        LogUtils.logInfo(TAG, "## convertAndShowChatWriteInfo");
        if (chatAdapter != null) {
            chatAdapter.addChatInfoFront(chatInfo);
        }
        scrollToBottom(false);
    }

    /**
     * Checks a video's size and builds its cover. An empty path returns null. A file over 100 MiB
     * (104,857,600 bytes, the same limit takeVideo gives the camera) shows a dialog and returns
     * null, so callers skip it. Otherwise the thumbnail is saved under a temp jpg name, and its
     * path, width and height come back as label, priority and weight.
     */
    private LabelPriority makeVideoMediaInfo(String filePath) {
        LogUtils.logInfo(TAG, "## makeCoverArtImage");
        LabelPriority shortMediaInfo = null;

        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        File file = new File(filePath);
        long fileSize = file.length();
        if (fileSize > 1024 * 1024 * 100) {
            InfoDialog dialog = new InfoDialog(getContext(), getResources().getString(R.string.gallery_large_size_file), 1, null);
            dialog.show();
        } else {
            String cacheBitmapPath = Prefs.getTempFilePath(getContext(), System.currentTimeMillis() + ".jpg");
            shortMediaInfo = new LabelPriority();
            Bitmap coverBitmap = AppUtils.getVideoThumbnail(filePath);
            AppUtils.saveBitmap(coverBitmap, cacheBitmapPath);
            shortMediaInfo.setLabel(cacheBitmapPath);
            shortMediaInfo.setPriority(coverBitmap.getWidth());
            shortMediaInfo.setWeight(coverBitmap.getHeight());
        }

        return shortMediaInfo;
    }

    /**
     * Fills the new-message preview bar with the sender's picture and name. The text names the
     * kind for image, media and sticker messages and shows the message text otherwise. The bar is
     * shown only when the host is GroupRoomActivity on its chat tab; on another tab it is filled
     * but stays hidden.
     */
    private void showChatDown(ChatMessage chatInfo) {
        if (chatInfo == null) {
            LogUtils.logInfo(TAG, "## showChatDown chatInfo null");
            return;
        }

        AppUtils.loadCircleImage(getContext(), profileImage, chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.img_group_default);
        userName.setText(chatInfo.getMessageId());
        if ("image".equals(chatInfo.getSenderIcon())) {
            messageText.setText(getString(R.string.chat_down_image));
        } else if ("media".equals(chatInfo.getSenderIcon())) {
            messageText.setText(getString(R.string.chat_down_video));
        } else if ("sticker".equals(chatInfo.getSenderIcon())) {
            messageText.setText(getString(R.string.chat_down_sticker));
        } else {
            messageText.setText(chatInfo.getThumbnail());
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof GroupRoomActivity && ((GroupRoomActivity) activity).getSelectedTabPosition() == GroupRoomActivity.Tab.CHAT.ordinal()) {
            if (chatDownBar != null) {
                chatDownBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After a successful upload, deletes the local file whose path the row carries in getOwnerId,
     * for image and media rows only. For media that is the temp cover jpg written by
     * makeVideoMediaInfo.
     */
    private void deleteMediaCoverImage(ChatRoomSettings chatWriteInfo) {
        if (chatWriteInfo == null) {
            return;
        }

        LogUtils.logInfo(TAG, "## deleteMediaCoverImage chatWriteInfo : " + chatWriteInfo.getOwnerId());

        if ("image".equals(chatWriteInfo.getRoomImage()) || "media".equals(chatWriteInfo.getRoomImage())) {
            String filePath = chatWriteInfo.getOwnerId();
            if (filePath == null || filePath.isEmpty()) {
                return;
            }
            File file = new File(filePath);
            file.delete();
        }
    }

    private enum MediaSource {
        image, video, taken_image, taken_video, remittance
    }

    /**
     * The room idx goes through the arguments bundle, which survives fragment recreation. onCreate
     * reads it back under the same key.
     */
    public static ChatFragment newInstance(int chatRoomIdx) {
        LogUtils.logInfo(TAG, "## newInstance()");
        ChatFragment chatFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chat_room_idx", chatRoomIdx);
        chatFragment.setArguments(args);
        return chatFragment;
    }

    /**
     * Decides what a new incoming message does to the view. When the adapter position of the first
     * attached child is 0 or 1, the user is taken to be at or next to the newest row (position 0
     * is the bottom here), and the list scrolls down. Further up, the bar previews the newest
     * message from someone else, except for system messages.
     */
    private void showDownBar() {
        if (rvChat == null || chatAdapter == null) {
            LogUtils.logInfo(TAG, "## showDownBar invalid arg");
            return;
        }

        View child0 = rvChat.getChildAt(0);
        if (child0 == null) {
            LogUtils.logInfo(TAG, "## showDownBar getChildAt 0 is null");
            return;
        }

        int pos = rvChat.getChildAdapterPosition(child0);
        LogUtils.logInfo(TAG, "## showDownBar pos : " + pos);
        if (pos <= 1) {
            scrollToBottomDelayed(false);
        } else {
            // showChatDown ignores a null row, so a room without messages from others shows no
            // bar.
            ChatMessage opponentChatInfo = chatAdapter.getFirstOpponentChatInfo();
            if (chatAdapter.getChatType(opponentChatInfo) != MessageType.SYSTEM) {
                // The bar is hidden before it is refilled, and the small down button is hidden
                // while the bar takes its place.
                hideChatDown();
                showChatDown(opponentChatInfo);
                if (chatDown != null)
                    chatDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the adapter's temporary rows; attachSendFailMessages(true) calls it before re-adding
     * the failed ones.
     */
    private void removeFailedMessages() {
        if (chatAdapter != null) {
            chatAdapter.deleteAllTempChatInfo();
        }
    }

    /**
     * Builds a gallery of every image message in the room, found by a database search for image
     * rows, and opens ImageViewPagerActivity at the tapped one. URLs are compared with /thumbnail
     * removed, so a tapped thumbnail matches its full image.
     */
    private void openImageViewer(ChatMessage clickedChatInfo) {
        if (clickedChatInfo == null) {
            return;
        }

        String clickedImageUrl = clickedChatInfo.getText().replace("/thumbnail", "");
        ArrayList<ImageItem> imageList = new ArrayList<>();
        DatabaseService dbService = DatabaseService.getInstance(getContext());
        final List<ChatMessage> chatInfoList = dbService.getChatInfoListByKeyword(chatRoomIdx, "image");
        for (ChatMessage chatInfo : chatInfoList) {
            if (chatInfo.getText() != null && !chatInfo.getText().isEmpty()) {
                ImageItem imageItem = new ImageItem();
                imageItem.setDomain(chatInfo.getUuid());
                imageItem.setOrigin(chatInfo.getText());
                imageList.add(imageItem);
            }
        }
        // currentPage starts at 1 and stays 1 when nothing matches. A match sets it to the entry's
        // zero-based index: the third entry gives 2.
        int currentPage = 1;
        int i = 0;
        Iterator<ImageItem> iterator = imageList.iterator();
        while (iterator.hasNext()) {
            ImageItem item = iterator.next();
            // i counts iterations, so imageList.get(i) is the same item the iterator just
            // returned. Its origin is rewritten before the comparison.
            String origin = imageList.get(i).getOrigin();
            if (origin != null && !origin.isEmpty()) {
                String replaced = origin.replace("/thumbnail", "");
                imageList.get(i).setOrigin(replaced);
            }
            if (item.getOrigin().equals(clickedImageUrl)) {
                currentPage = i;
            }
            i++;
        }

        if (imageList.size() > 0) {
            Intent intent = new Intent(getContext(), ImageViewPagerActivity.class);
            intent.putExtra("IMGLIST", imageList);
            intent.putExtra("SHOW_MODE", 0);
            intent.putExtra("SHOW_PAGE", currentPage);
            startActivity(intent);
        }
    }

    private void hideChatDown() {
        if (chatDownBar != null) {
            chatDownBar.setVisibility(View.GONE);
        }
    }

    /**
     * item.getCount is sent as the slot and also given to the handler as the room code for its
     * follow-up CHAT_RECEIVED broadcast.
     */
    private void sendRefuseRequest(ConversationDetail item) {
        SlotDetail slotDetail = new SlotDetail();
        slotDetail.setTag(new UserManager().getKey(getContext()));
        slotDetail.setRank(item.getLimit());
        slotDetail.setSlot(item.getCount());

        ChatRoomManager manager = new ChatRoomManager();
        manager.refuseManager(slotDetail, createRefuseHandler(manager, item.getCount()));
    }

    private void showMessageDialog(String message) {
        InfoDialog dialog = new InfoDialog(getContext(), message, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
        dialog.show();
    }

    /**
     * Sends the block request with the user's key. On success the handler switches the block menu
     * to Unblock and disables input.
     */
    private void blockUser(String targetUserIdx) {
        UserManager userManager = new UserManager();
        BlockUserRequest request = new BlockUserRequest();
        request.setUserKey(userManager.getKey(getContext()));
        request.setTargetIdx(targetUserIdx);
        userManager.registerBlockUser(request, createRegisterBlockHandler(userManager));
    }

    /**
     * Focus goes to the input before showSoftInput, since the keyboard opens only for the focused
     * view.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputEdit != null) {
            inputEdit.requestFocus();
            if (imm != null) {
                imm.showSoftInput(inputEdit, 0);
            }
        }
    }

    /**
     * On success it notifies others of the acceptance, broadcasts CHAT_RECEIVED for roomCode,
     * which chatReceiver turns into a receiveChat load when roomCode is this room, and sends a
     * push command for the room.
     */
    private ResponseHandler createAcceptManagerHandler(final ChatRoomManager manager, final int roomCode) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getAcceptManagerHandler");

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        sendAcceptNotification();

                        Intent intent = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                        intent.putExtra("idx", roomCode);
                        LogUtils.logInfo(TAG, "## sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                        getContext().sendBroadcast(intent);
                        MqttPushService.sendPushCommand(getContext(), 11, roomCode);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getAcceptManagerHandler");
                }
            }
        };
    }

    /**
     * Second step of the add-friend flow after requestUserInfo. On success the handler stores the
     * friend, refreshes the friend lists and raises the saved friend count.
     */
    private void registerFriend(UserInfo userInfo) {
        LogUtils.logInfo(TAG, "## registerFriend");
        UserManager userManager = new UserManager();
        ChatReadState request = new ChatReadState();
        request.setUserKey(userManager.getKey(getContext()));
        request.setTargetIdx(userInfo.getUserIdx());
        userManager.registerFriendOfUser(request, createRegisterFriendHandler(userManager, userInfo));
    }

    /**
     * Opens the video player with the row's getUserId, getMediaType and getLineCount. For rows
     * built by chatInfoFromWriteInfo, media type and line count carry the cover's width and
     * height.
     */
    private void openMedia(ChatMessage chatInfo) {
        if (chatInfo == null) {
            return;
        }
        AppUtils.openVideoPlayer(getContext(), chatInfo.getUserId(), chatInfo.getMediaType(), chatInfo.getLineCount(), false, -1, -1);
    }

    /**
     * Multi-notification with subject accept_manager and timestamp field room. The room idx is set
     * as both status and type.
     */
    private void sendAcceptNotification() {
        LogUtils.logInfo(TAG, "## sendAcceptManagerNotification");
        ReqSendMultiNotification notiData = new ReqSendMultiNotification();
        notiData.setSender(new UserManager().getKey(getContext()));
        notiData.setContent("");
        notiData.setSubject("accept_manager");
        notiData.setTimestamp("room");
        notiData.setStatus(chatRoomIdx);
        notiData.setType(chatRoomIdx);
        NotificationManager2 notiManager = new NotificationManager2();
        notiManager.sendMultiNotification(notiData, createNotificationHandler(notiManager));
    }

    /**
     * Same notification as sendAcceptNotification, with subject refuse_manager.
     */
    private void sendRefuseNotification() {
        LogUtils.logInfo(TAG, "## sendRefuseManagerNotification");
        ReqSendMultiNotification notiData = new ReqSendMultiNotification();
        notiData.setSender(new UserManager().getKey(getContext()));
        notiData.setContent("");
        notiData.setSubject("refuse_manager");
        notiData.setTimestamp("room");
        notiData.setStatus(chatRoomIdx);
        notiData.setType(chatRoomIdx);
        NotificationManager2 notiManager = new NotificationManager2();
        notiManager.sendMultiNotification(notiData, createNotificationHandler(notiManager));
    }

    /**
     * Builds the on-screen row for a pending send. getEditCount is -1, so showPopupMenu gives it
     * no menu. getRetryCount is the user idx, so it counts as the user's own. getTimestamp carries
     * getLastReadTime, which startChatUploadService sends as chat_write_info_id on a resend.
     */
    private ChatMessage chatInfoFromWriteInfo(ChatRoomSettings chatSettings) {
        LogUtils.logInfo(TAG, "## getChatInfoFromChatWriteInfo");
        ChatMessage chatInfo = new ChatMessage();
        chatInfo.setPriority(chatRoomIdx);
        chatInfo.setRetryCount(Integer.valueOf(new UserManager().getUserIdx(getContext())));
        chatInfo.setEditCount(-1);
        chatInfo.setTimestamp(chatSettings.getLastReadTime());
        chatInfo.setStatus(chatSettings.getFlags());

        // getRoomImage holds the message kind: text, image, media, sticker or reply. Any other
        // value yields a row with only the common fields.
        switch (chatSettings.getRoomImage()) {
            case "text":
                chatInfo.setSenderIcon("text");
                chatInfo.setThumbnail(chatSettings.getRoomName());
                break;
            case "image":
                chatInfo.setSenderIcon("image");
                chatInfo.setText(chatSettings.getOwnerId());
                LogUtils.logInfo(TAG, "## getChatInfoFromChatWriteInfo chatImage : " + chatInfo.getText());
                chatInfo.setMediaType(chatSettings.getRole());
                chatInfo.setLineCount(chatSettings.getVisibility());
                // An empty thumbnail text for images; popup copy and share read getThumbnail for
                // text rows only.
                chatInfo.setThumbnail("");
                break;
            case "media":
                chatInfo.setSenderIcon("media");
                chatInfo.setText(chatSettings.getOwnerId());
                chatInfo.setMediaType(chatSettings.getRole());
                chatInfo.setLineCount(chatSettings.getVisibility());
                break;
            case "sticker":
                chatInfo.setSenderIcon("sticker");
                chatInfo.setThumbnail(chatSettings.getRoomName());
                // A sticker row resolves the emoticon id kept in getNotice to its drawable and
                // stores it with setContent. An unknown id leaves content unset.
                Message2 emoticonSet = stickerManager.findEmoticon(chatSettings.getNotice());
                if (emoticonSet != null) {
                    LogUtils.logInfo(TAG, "## emoticonSet resId : " + emoticonSet.getSender());
                    chatInfo.setContent(emoticonSet.getSender());
                }
                break;
            // A reply row copies the origin's fields that the send button stored in the settings,
            // so the bubble can show the quoted message before the upload finishes.
            case "reply":
                chatInfo.setSenderIcon("reply");
                chatInfo.setThumbnail(chatSettings.getRoomName());
                chatInfo.setWidth(chatSettings.getMaxMembers());
                chatInfo.setSender(chatSettings.getGreeting());
                chatInfo.setTitle(chatSettings.getTopic());
                chatInfo.setUnreadCount(chatSettings.getSortOrder());
                chatInfo.setAttachmentUrl(chatSettings.getAccessCode());
                chatInfo.setWidth(chatSettings.getMaxMembers());
                chatInfo.setRanking(chatSettings.getMemberLimit());
                chatInfo.setReplyTo(chatSettings.getLastMessage());
                chatInfo.setExtra(chatSettings.getTag());
                break;
            default:
                break;
        }
        return chatInfo;
    }

    /**
     * Called from onResume and undone in onPause, so events arrive only while the fragment is
     * resumed. RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. Rows stored during a pause
     * are picked up by loadDataFromDB.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_RECEIVED");
        filter.addAction("norraren.app.futurepia.TALK_READ");
        filter.addAction("norraren.app.futurepia.TALK_READ_HIDDEN");
        filter.addAction("norraren.app.futurepia.CHAT_UPLOAD_SUCCESS");
        filter.addAction("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
        filter.addAction("norraren.app.futurepia.CHAT_SHOW_CHAT");
        ContextCompat.registerReceiver(getContext(), chatReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads the newest page from the database: bottom is count + 1 and top is bottom - 20. A count
     * of 150 asks for 131 to 151; a count of 5 asks for -14 to 6. A count of -1 or less returns an
     * empty list.
     */
    private List<ChatMessage> loadChatInfoListFromDbInit() {
        int bottomIdx = DatabaseService.getInstance(getContext()).getChatCountSince(chatRoomIdx) + 1;
        int topIdx = bottomIdx - 20;
        LogUtils.logInfo(TAG, "getChatInfoListFromDBInit chatRoom size : " + DatabaseService.getInstance(getContext()).getChatCount(chatRoomIdx));
        if (bottomIdx <= 0) {
            LogUtils.logInfo(TAG, "## getChatInfoListFromDBInit toIdx 0");
            return new ArrayList<>();
        }
        List<ChatMessage> chatInfoList = DatabaseService.getInstance(getContext()).getChatInfoList(chatRoomIdx, topIdx, bottomIdx);
        if (chatInfoList != null) {
            LogUtils.logInfo(TAG, "## getChatInfoListFromDBInit fromIdx : " + topIdx + ",toIdx : " + bottomIdx + ", list size : " + chatInfoList.size());
        }
        return chatInfoList;
    }

    /**
     * Shown when the user taps one of their own rows that isn't SUCCESS. The left button, labelled
     * resend, restarts the upload for that row. The right button, labelled delete, removes it from
     * the adapter.
     */
    private void showSendFailDialog(final ChatMessage chatInfo) {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), getContext().getString(R.string.chat_fail_msg),
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        startChatUploadService(DeliveryMode.resend, chatInfo);
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        if (chatAdapter != null) {
                            chatAdapter.deleteSendFailedChatInfo(getContext(), chatInfo);
                        }
                    }
                });
        dialog.setButtonTexts(getContext().getString(R.string.chat_fail_msg_opt_resend),
                getContext().getString(R.string.chat_fail_msg_opt_delete));
        dialog.show();
    }

    /**
     * Reads the rows after the adapter's front idx. It returns null, not an empty list, when the
     * front idx isn't below the database's count, for example a front of 150 and a count of 150.
     */
    private List<ChatMessage> loadNewChatList() {
        int fromIdx = chatAdapter.getFirstMessageIdx();
        DatabaseService dbService = DatabaseService.getInstance(getContext());
        int lastIdxFromDB = dbService.getChatCountSince(chatRoomIdx);
        LogUtils.logInfo(TAG, "## getChatInfoListFromIdx fromIdx : " + fromIdx + ", lastIdxFromDB : " + lastIdxFromDB);
        List<ChatMessage> chatInfoList = null;
        if (fromIdx < lastIdxFromDB) {
            chatInfoList = dbService.getChatInfoListFromIdx(chatRoomIdx, fromIdx);
            if (chatInfoList == null || chatInfoList.isEmpty()) {
                LogUtils.logInfo(TAG, "## getChatInfoListFromIdx list null or empty");
            }
        }
        LogUtils.logInfo(TAG, chatInfoList != null ? "## getChatInfoListFromIdx list size : " + chatInfoList.size() : "## getChatInfoListFromIdx list null");
        return chatInfoList;
    }

    /**
     * Sends the unblock request. A null target returns before any request; on success the handler
     * sets the menu back to Block.
     */
    private void removeBlockUser(String targetUserIdx) {
        LogUtils.logInfo(TAG, "## removeBlockUser");
        if (targetUserIdx == null) {
            LogUtils.logInfo(TAG, "## removeBlockUser blockUserIdx : " + targetUserIdx);
            return;
        }
        UserManager userManager = new UserManager();
        ChatArchive request = new ChatArchive();
        request.setUserKey(userManager.getKey(getContext()));
        request.setTargetIdx(targetUserIdx);
        userManager.removeBlockUser(request, createRemoveBlockHandler(userManager));
    }

    /**
     * Maps the room's type name to a ChatMode ordinal: single, chat, group or alone. A null room
     * or an unknown name gives -1. Each send path stores the result with setMaxMembers, and
     * getUnReadMessageCount and setupPopupMenu compare it with group.
     */
    private int getChatRoomType(RoomInfo roomInfo) {
        int type = -1;
        if (roomInfo == null) {
            LogUtils.logInfo(TAG, "## getChatRoomType : -1");
            return type;
        }
        if (roomInfo.getRoomTypeName().equals(ChatMode.single.toString())) {
            type = ChatMode.single.ordinal();
        } else if (roomInfo.getRoomTypeName().equals(ChatMode.chat.toString())) {
            type = ChatMode.chat.ordinal();
        } else if (roomInfo.getRoomTypeName().equals(ChatMode.group.toString())) {
            type = ChatMode.group.ordinal();
        } else if (roomInfo.getRoomTypeName().equals(ChatMode.alone.toString())) {
            type = ChatMode.alone.ordinal();
        }
        LogUtils.logInfo(TAG, "## getChatRoomType : " + type);
        return type;
    }

    /**
     * Switches input to reply mode. The origin row is kept in replyChatInfo for the send button.
     * The bar shows the sender and either the text or a picture preview with a word for the kind.
     * The add button is rotated 45 degrees while the reply lasts; resetInputMode turns it back.
     */
    private void setReplyMode(ChatMessage chatInfo) {
        inputMode = InputMode.reply;
        replyChatInfo = chatInfo;
        replyOrigin.setVisibility(View.VISIBLE);
        originUser.setText(chatInfo.getMessageId());
        originImage.setVisibility(View.GONE);
        final boolean isImage = "image".equals(chatInfo.getSenderIcon());
        final boolean isSticker = "sticker".equals(chatInfo.getSenderIcon());
        final boolean isMedia = "media".equals(chatInfo.getSenderIcon());
        if (!isImage && !isSticker && !isMedia) {
            originMessage.setText(chatInfo.getThumbnail());
        } else {
            Glide.with(getContext())
                    .load(chatInfo.getText())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3F)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo(TAG, "## glide onResourceReady");
                            // A GIF preview loops three times instead of forever.
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).setLoopCount(3);
                            }
                            // The cover overlay marks a video preview.
                            if (isMedia) {
                                originImageCover.setVisibility(View.VISIBLE);
                            } else {
                                originImageCover.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo(TAG, "## glide onLoadFailed");
                            return false;
                        }
                    })
                    .into(originImage);
            if (isImage) {
                originMessage.setText(getString(R.string.common_picture));
            } else if (isSticker) {
                originMessage.setText(getString(R.string.common_sticker));
            } else if (isMedia) {
                originMessage.setText(getString(R.string.common_video));
            }
            originImage.setVisibility(View.VISIBLE);
        }
        inputEdit.setHint(getString(R.string.chat_reply_hint));
        addContentButton.setRotation(45.0F);
        scrollToBottomDelayed(false);
    }

    /**
     * Fetches the room's member list, then picks who to pay. More than two entries opens member
     * selection under request 1121, whose result onActivityResult turns into
     * SendCoinToFriendActivity. Otherwise the entry whose getMessageId differs from the user idx
     * becomes the friend.
     */
    private void startRemittance(ChatRoomDetails item) {
        RankedEntry request = new RankedEntry();
        request.setUserId(new UserManager().getKey(getContext()));
        request.setChatRoomIdx(item.getMaxMembers());

        request.setMode(1);
        // A negative member count falls back to a limit of 10.
        request.setLimit(item.getMemberCount() < 0 ? 10 : item.getMemberCount());
        request.setStartDate("");
        request.setEndDate("");

        final ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomUserList(request, new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam call = manager.getRequest();

                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<norraren.app.futurepia.messenger.chatroom2.ChatMessage> list = AppUtils.castList(call.getData().getField("chat_room_user_list"), norraren.app.futurepia.messenger.chatroom2.ChatMessage.class);
                        if (list.size() > 2) {
                            Intent intent = new Intent(getContext(), SelectMemberListActivity.class);
                            intent.putExtra("chat_room_idx", chatRoom.getRoomCode());
                            intent.putExtra("member_select_type", SelectMemberListActivity.SelectType.remittance.name());
                            startActivityForResult(intent, 1121);
                        } else {
                            String strMyUserIdx = new UserManager().getUserIdx(getContext());
                            int friendIdx = -1;
                            // If the user idx is blank or every entry is the user, friendIdx stays
                            // -1 and is passed as the string -1.
                            for (int i = 0; i < list.size(); i++) {
                                if (strMyUserIdx != null && !strMyUserIdx.trim().equals("") && Integer.parseInt(strMyUserIdx.trim()) != list.get(i).getMessageId()) {
                                    friendIdx = list.get(i).getMessageId();
                                }
                            }
                            Intent intent = new Intent(getContext(), SendCoinToFriendActivity.class);
                            intent.putExtra("friend_Idx", String.valueOf(friendIdx));
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "chatRoomUser");
                }
            }
        });
    }

    /**
     * Sets the saved last-read position to 0, in the database and in the adapter, once the user
     * taps a message. restoreLastReadIdx ignores 0, so the next loadData goes to the bottom
     * instead of jumping back.
     */
    private void resetChatLastReadIdx() {
        LogUtils.logInfo(TAG, "## resetChatLastReadIdx");
        ChatLastRead chatLastRead = new ChatLastRead();
        chatLastRead.setRoomIdx(chatRoomIdx);
        chatLastRead.setLastReadIdx(0);
        DatabaseService.getInstance(getContext()).insertReadInfo(chatLastRead);
        if (chatAdapter != null)
            chatAdapter.setChatLastReadIdx(0);
    }

    /**
     * Text goes out as plain text. Images go through shareImage. Media falls into an empty branch;
     * the popup hides share for media anyway.
     */
    private void shareMessage(ChatMessage chatInfo) {
        if ("text".equals(chatInfo.getSenderIcon())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, chatInfo.getThumbnail());
            startActivity(intent);
        } else if ("image".equals(chatInfo.getSenderIcon())) {
            shareImage(chatInfo);
        } else if ("media".equals(chatInfo.getSenderIcon())) {
        }
    }

    /**
     * Answer to the first load step. It stores and applies the hidden counts, then either only
     * redraws the visible rows (onlyHidden) or goes on to getMessage with the same mode. A failed
     * result check skips the store but still continues. An exception re-attaches failed sends for
     * first and normal, since the message step that would do it doesn't run.
     */
    private ResponseHandler createHiddenMessageHandler(final ChatManager manager, final LoadMode mode, final int roomIdx) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getGetHiddenMessageHandler mode : " + String.valueOf(mode));

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<MessageStats> hitCounts = AppUtils.castList(call.getData().getField("message_list"), MessageStats.class);
                        if (hitCounts != null && !hitCounts.isEmpty()) {
                            DatabaseService.getInstance(getContext()).insertEmoticons(hitCounts);
                            chatAdapter.putHitCounts(hitCounts);
                        }
                    }

                    if (mode == LoadMode.onlyHidden) {
                        refreshVisibleRows();
                    } else {
                        getMessage(mode, roomIdx);
                    }
                } catch (Exception e) {
                    if (mode == LoadMode.first) {
                        attachSendFailMessages(true);
                    } else if (mode == LoadMode.normal) {
                        attachSendFailMessages(false);
                    }
                    LogUtils.logConnectError(getContext(), TAG, e, "getGetHiddenMessageHandler");
                }
            }
        };
    }

    /**
     * Puts the draft that onPause saved back into the input, then stores a row with only the room
     * idx. Each draft is restored once.
     */
    private void restoreChatLastInput() {
        LogUtils.logInfo(TAG, "## restoreChatLastInput");
        ChatLastInput chatLastInput = DatabaseService.getInstance(getContext()).getWriteInfo(chatRoomIdx);
        if (chatLastInput != null) {
            inputEdit.setText(chatLastInput.getInput());
            ChatLastInput chatLastInput1 = new ChatLastInput();
            chatLastInput1.setRoomIdx(chatRoomIdx);

            DatabaseService.getInstance(getContext()).insertWriteInfo(chatLastInput1);
        }
    }

    /**
     * Only a resend carries an id: the pending row's key, which chatInfoFromWriteInfo put into
     * getTimestamp. A direct start carries none; each send path calls it right after inserting
     * NOT_SEND_YET rows.
     */
    private void startChatUploadService(DeliveryMode chatUploadType, ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## startChatUploadService");
        Intent intent = new Intent(getContext(), ChatUploadService.class);
        intent.putExtra("chat_upload_type", chatUploadType.ordinal());
        intent.putExtra("chat_room_idx", chatRoomIdx);
        switch (chatUploadType) {
            case resend:
                intent.putExtra("chat_write_info_id", chatInfo.getTimestamp());
                LogUtils.logInfo(TAG, "## startChatUploadService chatWriteInfo id : " + chatInfo.getTimestamp());
                break;
            default:
                break;
        }
        getContext().startService(intent);
    }

    /**
     * Starts the two-step load: hidden counts first (createHiddenMessageHandler), then messages
     * (getMessage, createMessageHandler, insertChatInfo). The request sends the highest hidden idx
     * stored for the room, so only the hidings after it come back.
     */
    private void loadChatList(LoadMode mode, int chatRoomIdx) {
        LogUtils.logInfo(TAG, "## getHiddenMesssage mode : " + mode + ", cRI : " + chatRoomIdx);

        ProfileSummary summary = new ProfileSummary();
        summary.setLabel(new UserManager().getKey(getContext()));
        summary.setCode(chatRoomIdx);
        summary.setSize(DatabaseService.getInstance(getContext()).countChatInfo(chatRoomIdx));

        // A new ChatManager for each request; the handler reads the call state through getRequest
        // of the same manager that sent it. The other requests here follow the same pattern.
        ChatManager manager = new ChatManager();
        manager.requestHiddenMessage(summary, createHiddenMessageHandler(manager, mode, chatRoomIdx));
    }

    /**
     * Non-empty text is upserted as the room's draft. Empty or null text writes a row with only
     * the room idx, which clears the draft.
     */
    private void saveChatLastInput(String input) {
        ChatLastInput chatLastInput = new ChatLastInput();
        chatLastInput.setRoomIdx(chatRoomIdx);
        if (input != null && !input.isEmpty()) {
            LogUtils.logInfo(TAG, "## saveChatLastInput insert");
            chatLastInput.setInput(input);
            DatabaseService.getInstance(getContext()).upsertWriteInfo(chatLastInput);
        } else {
            LogUtils.logInfo(TAG, "## saveChatLastInput delete");
            DatabaseService.getInstance(getContext()).insertWriteInfo(chatLastInput);
        }
    }

    /**
     * normal shows the menu with a Block label and tag_block. block shows Unblock with tag_unlock
     * and disables input. Any other value, such as friend, hides the menu. The block button and
     * the popup read the tag later, so text and tag have to change together.
     */
    private void updateBlockUi(String userRelation) {
        if (userRelation == null) {
            LogUtils.logInfo(TAG, "## updateBlockUI userRelation null");
            return;
        }

        if ("normal".equals(userRelation)) {
            if (userMenu != null)
                userMenu.setVisibility(View.VISIBLE);
            if (userBlockText != null) {
                userBlockText.setText(R.string.chat_user_block);
                userBlockText.setTag("tag_block");
            }
        } else if ("block".equals(userRelation)) {
            if (userMenu != null)
                userMenu.setVisibility(View.VISIBLE);
            if (userBlockText != null) {
                userBlockText.setText(R.string.chat_user_unblock);
                userBlockText.setTag("tag_unlock");
            }
            // Returns early so the setInputEnabled(true) at the end doesn't undo the disable.
            setInputEnabled(false);
            return;
        } else {
            if (userMenu != null)
                userMenu.setVisibility(View.GONE);
        }

        setInputEnabled(true);
    }

    /**
     * Applies the hidden counts already stored for the room, so hidden rows show correctly before
     * the network answer.
     */
    private void loadHiddenMessages() {
        List<MessageStats> totHitList = DatabaseService.getInstance(getContext()).getEmoticonsByRoom(chatRoomIdx);
        if (chatAdapter != null) {
            chatAdapter.putHitCounts(totHitList);
        }
    }

    /**
     * Reads the room row and passes it to the adapter. onResume calls it each time, so status
     * changes made while away are seen.
     */
    private void loadChatRoomInfo() {
        chatRoom = DatabaseService.getInstance(getContext()).getContact(chatRoomIdx);
        if (chatAdapter != null) {
            chatAdapter.setRoomInfo(chatRoom);
        }
    }

    /**
     * Position 0 is the newest row in this reversed layout. An empty adapter does nothing.
     */
    private void scrollToBottom(boolean isSmooth) {
        LogUtils.logInfo(TAG, "## scrollToBottom smooth : " + isSmooth);

        if (rvChat == null || chatAdapter == null || chatAdapter.getItemCount() <= 0) {
            return;
        }

        if (isSmooth) {
            rvChat.smoothScrollToPosition(0);
        } else {
            rvChat.scrollToPosition(0);
        }
    }

    /**
     * Disabling also closes every open panel, so nothing stays usable while input is off. The
     * input background switches between two colors to match.
     */
    private void setInputEnabled(boolean enabled) {
        if (!enabled) {
            if (optionMenu != null) {
                optionMenu.setVisibility(View.GONE);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (rvEmoticon != null) {
                rvEmoticon.setVisibility(View.GONE);
            }
            if (vpEmoticon != null) {
                vpEmoticon.setVisibility(View.GONE);
            }
            if (previewEmoticonLayout != null) {
                previewEmoticonLayout.setVisibility(View.GONE);
            }
        }
        if (addContentButton != null) {
            addContentButton.setEnabled(enabled);
        }
        if (inputEdit != null) {
            inputEdit.setEnabled(enabled);
        }
        if (addEmoticonButton != null) {
            addEmoticonButton.setEnabled(enabled);
        }
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
        if (inputLayout != null) {
            inputLayout.setBackground(enabled ? getResources().getDrawable(R.color.c_ccdaf3) : getResources().getDrawable(R.color.Color_04));
        }
    }

    /**
     * Waits 300 ms so a keyboard or panel change has been laid out before scrolling. The fields
     * are checked again when it runs, in case onDestroy cleared them meanwhile.
     */
    private void scrollToBottomDelayed(final boolean isSmooth) {
        LogUtils.logInfo(TAG, "## scrollToBottomDelayed smooth : " + isSmooth);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rvChat == null || chatAdapter == null || chatAdapter.getItemCount() <= 0) {
                    return;
                }

                if (isSmooth) {
                    rvChat.smoothScrollToPosition(0);
                } else {
                    rvChat.scrollToPosition(0);
                }
            }
        }, 300);
    }

    /**
     * Writes newCnt over the rows fromIdx to toIdx of the room. The read handler calls it with 0
     * to clear the new flags on a read range. A toIdx of 0 or less writes nothing.
     */
    private void updateNewCountDb(int roomCode, int fromIdx, int toIdx, int newCnt) {
        LogUtils.logInfo(TAG, "## updateNewCntDB before fromIdx : " + fromIdx + ", toIdx : " + toIdx);
        if (toIdx <= 0) {
            return;
        }
        LogUtils.logInfo(TAG, "## updateNewCntDB after fromIdx : " + fromIdx + ", toIdx : " + toIdx);
        LogUtils.logInfo(TAG, "## updateNewCntDB ret : " + DatabaseService.getInstance(getContext()).updateChatIndex(roomCode, fromIdx, toIdx, newCnt));
    }

    /**
     * Counterpart of sendRefuseRequest; item.getCount is both the slot and the room code handed to
     * the handler.
     */
    private void sendAcceptRequest(ConversationDetail item) {
        SlotState slotState = new SlotState();
        slotState.setTag(new UserManager().getKey(getContext()));
        slotState.setRank(item.getLimit());
        slotState.setSlot(item.getCount());

        ChatRoomManager manager = new ChatRoomManager();
        manager.acceptManager(slotState, createAcceptManagerHandler(manager, item.getCount()));
    }

    /**
     * The room's last stored message idx from getChatCountSince; getMessage sends it for every
     * mode but init.
     */
    private int getLastMessageIdx(int roomCode) {
        int lastIdx = DatabaseService.getInstance(getContext()).getChatCountSince(roomCode);
        LogUtils.logInfo(TAG, "## getLastMessageIdx cRI : " + roomCode + ", lastIdx : " + lastIdx);
        return lastIdx;
    }

    /**
     * Positions past the end are ignored; with 30 items, a pos of 30 does nothing.
     */
    private void scrollToPos(int pos) {
        LogUtils.logInfo(TAG, "## scrollToPos pos : " + pos);

        if (rvChat == null || chatAdapter == null || chatAdapter.getItemCount() <= pos) {
            return;
        }

        rvChat.scrollToPosition(pos);
    }

    /**
     * getCategory must hold the exact name of a RoomRole constant, since valueOf throws otherwise.
     * The role decides whether setupPopupMenu shows the hide option.
     */
    private void updateRoomRole() {
        if (chatRoom != null) {
            roomRole = RoomRole.valueOf(chatRoom.getCategory());
        }
    }

    /**
     * Second load step. init sends 0 as the count; the other modes send the last stored message
     * idx.
     */
    private void getMessage(LoadMode mode, int roomCode) {
        ThreadInfo request = new ThreadInfo();
        request.setTitle(new UserManager().getKey(getContext()));
        request.setLevel(roomCode);
        request.setCount(mode == LoadMode.init ? 0 : getLastMessageIdx(roomCode));

        LogUtils.logInfo(TAG, "## getMessage mode : " + mode + ", chatRoomIdx : " + roomCode + ", lastMsgId : " + request.getCount());

        ChatManager manager = new ChatManager();
        manager.requestMessage(request, createMessageHandler(manager, mode));
    }

    /**
     * Jumps to a row with a 300 dp offset. With reverse layout, LinearLayoutManager measures the
     * offset from the bottom edge, so the saved row sits well above the input bar.
     */
    private void scrollToPosWithOffset(int pos) {
        LogUtils.logInfo(TAG, "## scrollToPosWithOffset pos : " + pos);

        if (rvChat == null || chatAdapter == null || chatAdapter.getItemCount() <= pos || chatLayoutManager == null) {
            return;
        }

        chatLayoutManager.scrollToPositionWithOffset(pos, AppUtils.dpToPx(getContext(), 300));
    }

    /**
     * Passes the messages to insertChatInfo. isFirstLoad clears in finally, so a failed first
     * response doesn't repeat the first-load path. Afterwards first re-attaches every failed send
     * and normal the latest one; receiveChat does so inside the success branch.
     */
    private ResponseHandler createMessageHandler(final ChatManager manager, final LoadMode mode) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getMessageHandler mode : " + mode.toString());

                try {
                    CmdParam call = manager.getRequest();

                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ChatMessage> chatInfoList = AppUtils.castList(call.getData().getField("get_msg"), ChatMessage.class);
                        insertChatInfo(chatInfoList, mode);
                        if (mode == LoadMode.receiveChat) {
                            attachSendFailMessages(true);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getMessageHandler");
                } finally {
                    isFirstLoad = false;
                }

                if (mode == LoadMode.first) {
                    attachSendFailMessages(true);
                } else if (mode == LoadMode.normal) {
                    attachSendFailMessages(false);
                }
            }
        };
    }

    /**
     * Returns the entry whose idx isn't myIdx (the list holds the user himself too), or null when
     * there is no such entry.
     */
    private MessageRecord getOpponentUser(List<MessageRecord> chatRoomUserList, String myIdx) {
        if (chatRoomUserList == null || myIdx == null) {
            LogUtils.logInfo(TAG, "## getOpponentUserIdx invalid arg");
            return null;
        }

        for (MessageRecord user : chatRoomUserList) {
            if (user != null && !myIdx.equals(String.valueOf(user.getMessageId()))) {
                LogUtils.logInfo(TAG, "## getOpponentUserIdx chatRoomUser idx : " + user.getMessageId());
                return user;
            }
        }

        return null;
    }

    /**
     * On success it sends the refusal notification and broadcasts CHAT_RECEIVED for roomCode to
     * reload that room.
     */
    private ResponseHandler createRefuseHandler(final ChatRoomManager manager, final int roomCode) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getRefuseManagerHandler");

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        sendRefuseNotification();

                        Intent intent = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                        intent.putExtra("idx", roomCode);
                        LogUtils.logInfo(TAG, "## sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getRefuseManagerHandler");
                }
            }
        };
    }

    /**
     * Moves between keyword hits. Up searches from one past the current position, towards older
     * rows; down searches from one before it. With searchPos 7, up starts at 8 and down at 6. Up
     * with no loaded hit pages older rows through loadMore; down with no hit ends navigation.
     */
    private void searchToMessage(ChatMessage chatInfo, boolean isUp) {
        int foundPos;
        if (isUp) {
            foundPos = chatAdapter.searchPosByMsgIdxToUp(chatInfo, searchPos + 1);
        } else {
            foundPos = chatAdapter.searchPosByMsgIdxToDown(chatInfo, searchPos - 1);
        }
        LogUtils.logInfo(TAG, "## searchToMessageIdx messageIdx : " + ((chatInfo != null) ? chatInfo.getEditCount() : "null") + ", pos : " + foundPos);
        if (foundPos == -1) {
            if (isUp) {
                isLoadMore = true;
                if (!loadMore(chatInfo)) {
                    AppUtils.showToast(getContext(), getString(R.string.searchbox_not_found));
                    if (searchListener != null) {
                        searchListener.setSearching(false);
                    }
                }
            } else {
                AppUtils.showToast(getContext(), getString(R.string.searchbox_not_found));
                if (searchListener != null) {
                    searchListener.setSearchNavigable(false);
                }
            }
        } else {
            // Stores the hit for the layout listener and as the start point of the next step.
            isSearchFound = true;
            this.foundPos = foundPos;
            searchPos = foundPos;
            LogUtils.logInfo(TAG, "## searchToMessageIdx searchCurPos : " + searchPos);
            scrollToPos(foundPos);
            highlightMessage(foundPos);
            refreshVisibleRows();
            searchListener.setSearching(true);
            searchListener.setSearchNavigable(true);
        }
    }

    /**
     * On success the menu switches to Unblock, input is disabled, the follow feed is told to
     * refresh and a confirmation is shown.
     */
    private ResponseHandler createRegisterBlockHandler(final UserManager userManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getRegisterBlockUserHandler");

                try {
                    CmdParam call = userManager.getHttpRequest();

                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        updateBlockUi("block");
                        if (getActivity() != null) getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        InfoDialog dialog = new InfoDialog(getContext(), R.string.chat_user_block_completed, 0, null);
                        dialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getRegisterBlockUserHandler");
                }
            }
        };
    }

    /**
     * The loading dialog opened by requestUserInfo is dismissed first, whatever the result.
     */
    private ResponseHandler createRegisterFriendHandler(final UserManager userManager, final UserInfo userInfo) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getRegisterFriendHandler");
                if (loadingDialog != null) loadingDialog.dismiss();
                try {
                    CmdParam call = userManager.getHttpRequest();

                    if (call.checkResult(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        updateBlockUi("friend");

                        // Marks the user as a non-favourite, unblocked friend before saving, so
                        // the local friend row reflects the new relation.
                        userInfo.setRelation(1);
                        userInfo.setFavorite(false);
                        userInfo.setBlocked(0);
                        userInfo.setUserIdx(userInfo.getUserIdx());
                        saveFriendInfo(userInfo);
                        sendFriendListRefresh(false);

                        UserDetail userDetail = userManager.loadUserInfo(getActivity());
                        // The saved friend count goes up by one: 4 becomes 5. A non-number is left
                        // as it is, and an empty or null count becomes the one numeral string.
                        String friendCount = userDetail.getFriendCount();
                        if (friendCount != null && !friendCount.isEmpty()) {
                            try {
                                userDetail.setFriendCount(String.valueOf(Integer.valueOf(friendCount) + 1));
                            } catch (NumberFormatException e) {
                            }
                        } else {
                            userDetail.setFriendCount(getString(R.string.common_num_one));
                        }
                        userManager.saveUserInfo(getActivity(), userDetail);

                        if (getActivity() != null) getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));

                        InfoDialog dialog = new InfoDialog(getContext(), R.string.chat_user_add_completed, 0, null);
                        dialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "registerFriendHandler");
                }
            }
        };
    }

    private ResponseHandler createRemoveBlockHandler(final UserManager userManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getRemoveBlockUserHandler");

                try {
                    CmdParam call = userManager.getHttpRequest();

                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        updateBlockUi("normal");
                        InfoDialog dialog = new InfoDialog(getContext(), R.string.chat_user_unblock_completed, 0, null);
                        dialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getRemoveBlockUserHandler");
                }
            }
        };
    }

    /**
     * Tells the recommend list and the friend list to reload from the database, then sets the
     * shared FeedTypes.enabled flag to false.
     */
    private void sendFriendListRefresh(boolean isNeedRefreshFavorite) {
        Intent recommendIntent = new Intent("norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update");
        getActivity().sendBroadcast(recommendIntent);

        Intent friendIntent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
        friendIntent.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", isNeedRefreshFavorite);
        getActivity().sendBroadcast(friendIntent);

        FeedTypes.enabled = false;
    }

    /**
     * Checks the notification answer, with false as the last argument unlike the other handlers,
     * and does nothing further with it.
     */
    private ResponseHandler createNotificationHandler(final NotificationManager2 notiManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getSendNotificationHandler");

                try {
                    CmdParam call = notiManager.getCall();
                    call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getSendNotificationHandler");
                }
            }
        };
    }

    /**
     * Queues images picked in the gallery. Each image becomes a NOT_SEND_YET row with the room
     * idx, room type, kind image, and the path and size from getImageSize; unreadable files are
     * skipped. The list is reversed first, so rows are inserted in the opposite order to the
     * gallery's. One service start covers them all.
     */
    private void sendImages(List<String> list) {
        LogUtils.logInfo(TAG, "## sendImage");

        // The room must be loaded and its status must equal JoinState.join; otherwise nothing is
        // queued and the user is told why. All send paths share this check.
        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        Collections.reverse(list);

        for (String uploadFile : list) {
            final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
            chatWriteInfo.setMemberCount(chatRoomIdx);
            chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
            chatWriteInfo.setRoomImage("image");
            chatWriteInfo.setRoomName("");
            chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());

            LabelPriority mediaInfo = AppUtils.getImageSize(uploadFile);
            if (mediaInfo == null) {
                LogUtils.logInfo(TAG, "## sendImage getMediaInfo null");
                continue;
            }

            chatWriteInfo.setOwnerId(mediaInfo.getLabel());
            LogUtils.logInfo(TAG, "## sendImage uploadFile : " + mediaInfo.getLabel());
            chatWriteInfo.setRole(mediaInfo.getPriority());
            chatWriteInfo.setVisibility(mediaInfo.getWeight());

            DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);
        }

        startChatUploadService(DeliveryMode.direct, null);
    }

    /**
     * After a message is hidden, only the hidden counts are fetched again, and an mqtt send
     * broadcast passes the change on for the room.
     */
    private ResponseHandler createSetHiddenHandler(final ChatManager manager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getSetHiddenMessageHandler");

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        loadChatList(LoadMode.onlyHidden, chatRoomIdx);

                        Intent intent = new Intent("norraren.app.futurepia.mqtt.send");
                        intent.putExtra("PUSH_CMD", 3);
                        intent.putExtra("PUSH_ARG_CHAT_ROOM_IDX", chatRoomIdx);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getSetHiddenMessageHandler");
                }
            }
        };
    }

    /**
     * Applies the unread counts that came back. When any came back, the new flags on the sent
     * range are cleared, using the same start and end that setReadMessage put in the request. Then
     * others are notified that the room was read.
     */
    private ResponseHandler createSetReadHandler(final ChatManager manager, final FileInfo fileInfo) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getSetReadMessageHandler");

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<MessageCounter> list = AppUtils.castList(call.getData().getField("set_read"), MessageCounter.class);
                        if (chatAdapter != null) {
                            chatAdapter.updateHitCount(list);
                        }
                        if (list != null && !list.isEmpty()) {
                            updateNewCountDb(chatRoomIdx, fileInfo.getChecksum(), fileInfo.getSize(), 0);
                        }
                        sendTalkReadNotification();
                        MqttPushService.sendPushCommand(getContext(), 2, chatRoomIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getSetReadMessageHandler");
                }
            }
        };
    }

    /**
     * Group rooms skip the unread count request.
     */
    private void getUnReadMessageCount(int roomCode) {
        if (getChatRoomType(chatRoom) == ChatMode.group.ordinal()) {
            LogUtils.logInfo(TAG, "## getUnReadMessageCount chatroom type group");
            return;
        }
        LogUtils.logInfo(TAG, "## getUnReadMessageCount cRI : " + roomCode);
        NonReadMessageRequest request = new NonReadMessageRequest();
        request.setChatRoomIdx(roomCode);
        request.setKey(new UserManager().getKey(getContext()));
        ChatManager manager = new ChatManager();
        manager.requestNonReadMessage(request, createUnReadHandler(manager, roomCode));
    }

    /**
     * Queues a reply row, then returns the input to message mode: text cleared, draft cleared and
     * the reply bar closed by resetInputMode.
     */
    private void sendReply(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo(TAG, "## sendReply");

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (chatWriteInfo == null) {
            LogUtils.logInfo(TAG, "## sendReply chatWriteInfo null");
            return;
        }

        chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());
        DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);

        startChatUploadService(DeliveryMode.direct, null);

        if (inputEdit != null) {
            inputEdit.setText("");
            inputEdit.requestFocus();
        }
        inputMode = InputMode.message;
        saveChatLastInput("");
        resetInputMode();
    }

    private ResponseHandler createUnReadHandler(final ChatManager manager, final int roomCode) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getUnReadMessageCountHandler cRI : " + roomCode);

                try {
                    CmdParam call = manager.getRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<MessageCounter> list = AppUtils.castList(call.getData().getField("get_non_read"), MessageCounter.class);
                        if (chatAdapter != null) {
                            chatAdapter.updateHitCount(list);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getUnReadMessageCountHandler");
                }
            }
        };
    }

    /**
     * Queues a sticker row and records it in the sticker history before clearing the input and
     * draft.
     */
    private void sendSticker(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo(TAG, "## sendSticker");

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (chatWriteInfo == null) {
            LogUtils.logInfo(TAG, "## sendSticker chatWriteInfo null");
            return;
        }

        chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());
        DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);

        stickerManager.addStickerHistory(getContext(), chatWriteInfo);

        if (inputEdit != null) {
            inputEdit.setText("");
            inputEdit.requestFocus();
        }
        saveChatLastInput("");

        startChatUploadService(DeliveryMode.direct, null);
    }

    /**
     * Starts the add-friend flow. The loading dialog is shown unless it is already showing.
     */
    private void requestUserInfo(String targetIdx) {
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setUserKey(userManager.getKey(getActivity()));
        request.setUserIdx(targetIdx);
        Dialog dialog = loadingDialog;
        if (dialog != null && !dialog.isShowing()) {
            loadingDialog.show();
        }
        userManager.getUserByIdx(request, createUserByIdxHandler(userManager));
    }

    /**
     * Success with a user and a user idx goes on to registerFriend, whose handler dismisses the
     * loading dialog. A failed check or an exception dismisses it here.
     */
    private ResponseHandler createUserByIdxHandler(final UserManager userManager) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam call = userManager.getHttpRequest();
                    if (call.checkResult(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) call.getData().getField("user_info");
                        if (userInfo == null) {
                            LogUtils.logInfo(TAG, "## registerFriend userInfo is null");
                            return;
                        }

                        if (userInfo.getUserIdx() == null) {
                            LogUtils.logInfo(TAG, "## registerFriend userIdx is null");
                            return;
                        }

                        registerFriend(userInfo);
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), TAG, e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Queues the photo taken under request 3 from the path saved by takeCameraPicture. Unlike
     * sendImages, an unreadable file stops the whole send.
     */
    private void sendTakenPicture() {
        LogUtils.logInfo(TAG, "## sendTakenPicture");

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (takeCameraPath == null || takeCameraPath.isEmpty()) {
            return;
        }

        AppUtils.scanMediaFile(getContext(), takeCameraPath);

        String uploadFile = takeCameraPath;

        final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
        chatWriteInfo.setMemberCount(chatRoomIdx);
        chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
        chatWriteInfo.setRoomImage("image");
        chatWriteInfo.setOwnerId(uploadFile);
        chatWriteInfo.setRoomName("");
        chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());

        LabelPriority mediaInfo = AppUtils.getImageSize(uploadFile);
        if (mediaInfo == null) {
            LogUtils.logInfo(TAG, "## sendImage getMediaInfo null");
            return;
        }

        // The owner id set above is replaced by the path getImageSize reports, and its width and
        // height are taken as role and visibility.
        chatWriteInfo.setOwnerId(mediaInfo.getLabel());
        chatWriteInfo.setRole(mediaInfo.getPriority());
        chatWriteInfo.setVisibility(mediaInfo.getWeight());
        DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);

        startChatUploadService(DeliveryMode.direct, null);
    }

    /**
     * Queues the video taken under request 7. The cover from makeVideoMediaInfo goes into owner id
     * and size fields; the video's own path goes into setDescription.
     */
    private void sendTakenVideo() {
        LogUtils.logInfo(TAG, "## sendTakenVideo");

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (takeCameraPath == null || takeCameraPath.isEmpty()) {
            return;
        }

        AppUtils.scanMediaFile(getContext(), takeCameraPath);

        LabelPriority mediaInfo = makeVideoMediaInfo(takeCameraPath);
        if (mediaInfo == null) {
            LogUtils.logInfo(TAG, "## sendTakenVideo simpleMediaInfo null");
            return;
        }

        final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
        chatWriteInfo.setMemberCount(chatRoomIdx);
        chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
        chatWriteInfo.setRoomImage("media");
        chatWriteInfo.setRoomName("");
        chatWriteInfo.setOwnerId(mediaInfo.getLabel());
        chatWriteInfo.setRole(mediaInfo.getPriority());
        chatWriteInfo.setVisibility(mediaInfo.getWeight());
        chatWriteInfo.setDescription(takeCameraPath);
        chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());
        DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);

        startChatUploadService(DeliveryMode.direct, null);
    }

    /**
     * Decides how to open another user's profile. For a friend, the relation is fetched first and
     * the profile opens from that handler with the real blocked flag. Otherwise the profile opens
     * at once under request 1124 with is_user_blocked set to true.
     */
    private ResponseHandler createUserInfoHandler(final UserManager userManager, final String targetIdx) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingDialog dialog = loadingDialog;
                try {
                    CmdParam call = userManager.getHttpRequest();
                    if (call.checkResult(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) call.getData().getField("user_info");

                        if (userInfo.isFriend()) {
                            getUserRelation(Integer.valueOf(targetIdx), true);
                        } else {
                            if (loadingDialog != null) loadingDialog.dismiss();

                            Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(targetIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivityForResult(intent, 1124);
                        }
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), TAG, e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Room-read notification: an empty subject, talk_read in the timestamp field, and the room idx
     * as status and type.
     */
    private void sendTalkReadNotification() {
        LogUtils.logInfo(TAG, "## sendTalkReadNotification");

        ReqSendMultiNotification notiData = new ReqSendMultiNotification();
        notiData.setSender(new UserManager().getKey(getContext()));
        notiData.setContent("");
        notiData.setSubject("");
        notiData.setTimestamp("talk_read");
        notiData.setStatus(chatRoomIdx);
        notiData.setType(chatRoomIdx);
        NotificationManager2 notiManager = new NotificationManager2();
        notiManager.sendMultiNotification(notiData, createNotificationHandler(notiManager));
    }

    /**
     * Runs on a plain background thread. It reads the room's members into the adapter and, for a
     * room of type single, looks up the relation with the other member, which sets the block menu.
     */
    private void loadUserList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.setChatRoomUsers(DatabaseService.getInstance(getContext()).getReactions(chatRoomIdx));

                    int chatRoomType = getChatRoomType(chatRoom);
                    LogUtils.logInfo(TAG, "## getUserListFromDB chatRoomType type : " + chatRoomType);
                    if (chatRoomType == ChatMode.single.ordinal()) {
                        List<MessageRecord> chatRoomUserList = chatAdapter.getChatRoomUsers();
                        String myIdx = new UserManager().getUserIdx(getContext());
                        LogUtils.logInfo(TAG, "## getUserListFromDB chatRoomUserList size : " + chatRoomUserList.size());

                        final MessageRecord user = getOpponentUser(chatRoomUserList, myIdx);
                        if (user != null) {
                            getUserRelation(user.getMessageId(), false);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Broadcast after uploadSuccess and uploadFail have finished their list updates.
     */
    private void sendUploadFinishBroadcast() {
        LogUtils.logInfo(TAG, "## sendUploadFinishBR : norraren.app.futurepia.CHAT_UPLOAD_FINISH");
        Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FINISH");
        getContext().sendBroadcast(intent);
    }

    /**
     * isShowProfile chooses between opening the profile and only updating the block menu in the
     * handler.
     */
    private void getUserRelation(int targetIdx, boolean isShowProfile) {
        LogUtils.logInfo(TAG, "## getUserRelation userIdx : " + targetIdx);

        UserManager userManager = new UserManager();
        UserRelationRequest request = new UserRelationRequest();
        request.setUserKey(userManager.getKey(getContext()));
        request.setTargetIdx(targetIdx);
        userManager.getUserRelation(request, createUserRelationHandler(userManager, isShowProfile, targetIdx));
    }

    /**
     * Echoes a queued row back as CHAT_UPLOAD_START with the same settings.
     */
    private void sendUploadStartBroadcast(ChatRoomSettings chatWriteInfo) {
        if (chatWriteInfo == null) {
            LogUtils.logInfo(TAG, "## sendUploadStartBR chatWriteInfo null");
            return;
        }
        LogUtils.logInfo(TAG, "## sendUploadStartBR");
        final Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_START");
        intent.putExtra("chat_write_info", chatWriteInfo);
        getContext().sendBroadcast(intent);
    }

    /**
     * The loading dialog is dismissed first. With isShowProfile the profile opens with the blocked
     * flag; otherwise only block and normal relations change the block menu.
     */
    private ResponseHandler createUserRelationHandler(final UserManager userManager, final boolean isShowProfile, final int targetIdx) {
        return new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getUserRelationHandler");
                if (loadingDialog != null) loadingDialog.dismiss();
                try {
                    CmdParam call = userManager.getHttpRequest();
                    if (call.checkResult(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState data = (ChatState) call.getData().getField("relation");
                        LogUtils.logInfo(TAG, "## getUserRelationHandler : " + data.getRelation());
                        if (data != null) {
                            if (isShowProfile) {
                                Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                                intent.putExtra("people_Info", String.valueOf(targetIdx));
                                intent.putExtra("is_user_blocked", data.isBlocked());
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            } else {
                                if ("block".equals(data.getRelation())) {
                                    updateBlockUi("block");
                                } else if ("normal".equals(data.getRelation())) {
                                    updateBlockUi("normal");
                                }
                            }
                        }
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), TAG, e, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Queues picked videos the way sendImages queues images. Each gets a cover from
     * makeVideoMediaInfo and keeps its path in setDescription; oversized or empty entries are
     * skipped. One service start covers them all.
     */
    private void sendVideos(List<String> mediaPathList) {
        LogUtils.logInfo(TAG, "## sendVideo");

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (mediaPathList == null || mediaPathList.isEmpty()) {
            return;
        }

        Collections.reverse(mediaPathList);

        for (String uploadFile : mediaPathList) {
            LabelPriority mediaInfo = makeVideoMediaInfo(uploadFile);
            if (mediaInfo == null) {
                LogUtils.logInfo(TAG, "## sendVideo simpleMediaInfo null");
                continue;
            }

            final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
            chatWriteInfo.setMemberCount(chatRoomIdx);
            chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
            chatWriteInfo.setRoomImage("media");
            chatWriteInfo.setRoomName("");
            chatWriteInfo.setOwnerId(mediaInfo.getLabel());
            chatWriteInfo.setRole(mediaInfo.getPriority());
            chatWriteInfo.setVisibility(mediaInfo.getWeight());
            chatWriteInfo.setDescription(uploadFile);
            chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());

            DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);
        }

        startChatUploadService(DeliveryMode.direct, null);
    }

    /**
     * Shows the loading dialog and asks for the user. createUserInfoHandler then opens the
     * profile.
     */
    private void showOtherProfile(String targetIdx) {
        if (loadingDialog != null) loadingDialog.show();
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setUserKey(userManager.getKey(getActivity()));
        request.setUserIdx(targetIdx);
        userManager.getUserByIdx(request, createUserInfoHandler(userManager, targetIdx));
    }

    /**
     * A missing row or a saved 0 leaves the adapter's last-read idx unchanged.
     */
    private void restoreLastReadIdx() {
        LogUtils.logInfo(TAG, "## restoreChatLastInput");
        ChatLastRead chatLastRead = DatabaseService.getInstance(getContext()).getReadInfo(chatRoomIdx);
        if (chatLastRead != null && chatLastRead.getLastReadIdx() != 0) {
            if (chatAdapter != null) {
                chatAdapter.setChatLastReadIdx(chatLastRead.getLastReadIdx());
            }
        }
    }

    /**
     * Entry point of the remittance option. The wallet account check runs first, then the OTP
     * check, then the member list.
     */
    private void requestAccountCheck() {
        // 사용자 wallet 계정 조회
        Token request = new Token(new UserManager().getKey(getContext()));

        WalletManager walletManager = new WalletManager();
        walletManager.checkAccount(request, createAccountCheckHandler(walletManager));
    }

    /**
     * Wires all view listeners. onCreateView calls it after initChatAdapter, since it uses
     * chatLayoutManager, chatAdapter and the bound views.
     */
    private void setupListeners() {
        // After a layout pass that follows a search or a jump, the found row is rebound once so
        // its highlight draws on the laid-out view. This is skipped while paging is still running.
        rvChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.logInfo(TAG, "## onGlobalLayout isLoadMore : " + isLoadMore + ", isFound : " + isSearchFound);
                if (isLoadMore || !isSearchFound) {
                    return;
                }
                LogUtils.logInfo(TAG, "## onGlobalLayout run foundPos : " + foundPos);
                chatAdapter.notifyItemChanged(foundPos);
                isSearchFound = false;
            }
        });

        chatDownBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.logInfo(TAG, "## vChatDownRootLayout onClick");
                if (chatDownBar != null)
                    chatDownBar.setVisibility(View.GONE);
                scrollToBottom(false);
            }
        });

        // When the keyboard opens, focus goes back to the input on the main thread. Hiding only
        // logs.
        keyboardWatcher.setListener(new KeyboardVisibilityWatcher.KeyboardCallback() {
            @Override
            public void onShow() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logInfo(TAG, "## onSoftKeyboardShow");
                        if (inputEdit != null) {
                            inputEdit.requestFocus();
                        }
                    }
                });
            }

            @Override
            public void onHide() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logInfo(TAG, "## onSoftKeyboardHide");
                    }
                });
            }
        });

        // Scrolling near the end of the loaded rows pages older ones, unless a targeted search is
        // already paging.
        chatScrollListener = new EndlessScrollListener(chatLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "## onLoadMore isLoadMore : " + isLoadMore);
                if (!isLoadMore) {
                    loadMore(null);
                }
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "## onLoadStartPage");
            }
        };
        rvChat.addOnScrollListener(chatScrollListener);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected sticker takes priority over text. Any typed text goes along as the
                // sticker's caption, so one tap sends both.
                Message2 themoticonSet = stickerManager != null ? stickerManager.getSelectedEmoticon() : null;

                if (themoticonSet == null) {
                    if (hasInputText()) {
                        LogUtils.logInfo(TAG, "## vSend OnClick inp mode : " + String.valueOf(inputMode));
                        // Reply mode needs the origin row. Its fields are copied into the settings
                        // so chatInfoFromWriteInfo can show the quote before the upload finishes.
                        if (inputMode == InputMode.reply) {
                            if (replyChatInfo == null) {
                                LogUtils.logInfo(TAG, "selectedChatInfo null");
                                return;
                            }

                            final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
                            chatWriteInfo.setMemberCount(chatRoomIdx);
                            chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
                            chatWriteInfo.setRoomImage("reply");
                            chatWriteInfo.setRoomName(inputEdit.getText().toString());
                            chatWriteInfo.setType(replyChatInfo.getLineCount());
                            chatWriteInfo.setGreeting(replyChatInfo.getMessageId());
                            chatWriteInfo.setTopic(replyChatInfo.getSenderIcon());
                            chatWriteInfo.setSortOrder(replyChatInfo.getRetryCount());
                            chatWriteInfo.setAccessCode(replyChatInfo.getText());
                            chatWriteInfo.setType(replyChatInfo.getLineCount());
                            chatWriteInfo.setTag(replyChatInfo.getThumbnail());
                            chatWriteInfo.setLastMessage(replyChatInfo.getUserId());
                            chatWriteInfo.setLevel(replyChatInfo.getEditCount());
                            sendReply(chatWriteInfo);
                        } else {
                            final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
                            chatWriteInfo.setMemberCount(chatRoomIdx);
                            chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
                            chatWriteInfo.setRoomImage("text");
                            chatWriteInfo.setRoomName(inputEdit.getText().toString());
                            chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());
                            sendMessage(chatWriteInfo);
                        }
                    }
                } else {
                    if (previewEmoticonLayout != null) {
                        previewEmoticonLayout.setVisibility(View.GONE);
                    }
                    final ChatRoomSettings chatWriteInfo = new ChatRoomSettings();
                    chatWriteInfo.setMemberCount(chatRoomIdx);
                    chatWriteInfo.setMaxMembers(getChatRoomType(chatRoom));
                    chatWriteInfo.setRoomImage("sticker");
                    chatWriteInfo.setRoomName((hasInputText()) ? inputEdit.getText().toString() : "");
                    Message2 selectedEmoticonSet = stickerManager.getSelectedEmoticon();
                    if (selectedEmoticonSet != null) {
                        chatWriteInfo.setNotice(selectedEmoticonSet.getText());
                    }

                    sendSticker(chatWriteInfo);
                }
            }
        });

        addContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In reply mode the button cancels the reply. Otherwise it toggles the option
                // panel, closing the keyboard and emoticon panels first so only one panel is open.
                if (inputMode == InputMode.reply) {
                    resetInputMode();
                } else {
                    if (optionMenu.getVisibility() == View.GONE) {
                        hideKeyboard();
                        rvEmoticon.setVisibility(View.GONE);
                        vpEmoticon.setVisibility(View.GONE);
                        isEmoticonShown = false;
                        bottomLayout.setVisibility(View.VISIBLE);
                        optionMenu.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        optionMenu.setVisibility(View.GONE);
                    }
                }
                scrollToBottomDelayed(false);
            }
        });

        addEmoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the emoticon panel and closes the option menu. The first opening selects
                // the set at index 1 of the sticker sets, once per fragment.
                optionMenu.setVisibility(View.GONE);
                isEmoticonShown = !isEmoticonShown;

                if (isEmoticonShown) {
                    hideKeyboard();

                    bottomLayout.setVisibility(View.VISIBLE);
                    rvEmoticon.setVisibility(View.VISIBLE);
                    vpEmoticon.setVisibility(View.VISIBLE);
                    previewEmoticonLayout.setVisibility(View.GONE);

                    if (!isEmoticonTabSelected) {
                        onTabClick(stickerManager.getEmoticonSets().get(1));
                        rvEmoticon.scrollToPosition(0);
                        isEmoticonTabSelected = true;
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    rvEmoticon.setVisibility(View.GONE);
                    vpEmoticon.setVisibility(View.GONE);
                    previewEmoticonLayout.setVisibility(View.GONE);
                }
                scrollToBottomDelayed(false);
            }
        });

        // Closing the preview also clears the selected sticker, so the next send sends text.
        closePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewEmoticonLayout.setVisibility(View.GONE);
                if (stickerManager != null) {
                    stickerManager.setSelectedEmoticon(null);
                }
                isEmoticonShown = false;
            }
        });

        // A tap in the input closes the bottom panels. Returning false lets the EditText handle
        // the touch as usual.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    bottomLayout.setVisibility(View.GONE);
                    rvEmoticon.setVisibility(View.GONE);
                    vpEmoticon.setVisibility(View.GONE);
                    scrollToBottomDelayed(false);
                }
                return false;
            }
        });

        // Image option: gallery after permission, then closes the option panel.
        optionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaSource = MediaSource.image;
                checkPermissionAndPick();

                bottomLayout.setVisibility(View.GONE);
                optionMenu.setVisibility(View.GONE);
            }
        });

        // Video option: video gallery after permission, then closes the option panel.
        optionVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaSource = MediaSource.video;
                checkPermissionAndPick();

                bottomLayout.setVisibility(View.GONE);
                optionMenu.setVisibility(View.GONE);
            }
        });

        optionCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaPickerDialog();
            }
        });

        // Gift and music options only show a coming-soon toast.
        optionGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.common_coming_soon));
            }
        });

        optionRemittance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAccountCheck();
            }
        });

        optionMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.common_coming_soon));
            }
        });

        // Add-friend button for a one-to-one room: looks up the other member and starts
        // requestUserInfo.
        userAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MessageRecord> chatRoomUserList = chatAdapter.getChatRoomUsers();
                String myIdx = new UserManager().getUserIdx(getContext());

                final MessageRecord user = getOpponentUser(chatRoomUserList, myIdx);
                if (user != null) {
                    requestUserInfo(String.valueOf(user.getMessageId()));
                }
            }
        });

        // The label's tag decides the action: tag_block blocks the other member, tag_unlock
        // unblocks.
        userBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MessageRecord> chatRoomUserList = chatAdapter.getChatRoomUsers();
                String myIdx = new UserManager().getUserIdx(getContext());

                final MessageRecord user = getOpponentUser(chatRoomUserList, myIdx);
                if (user != null) {
                    if (userBlockText == null) {
                        return;
                    }
                    String userTag = (String) userBlockText.getTag();

                    if (userTag != null) {
                        if ("tag_block".equals(userTag)) {
                            blockUser(String.valueOf(user.getMessageId()));
                        } else if ("tag_unlock".equals(userTag)) {
                            removeBlockUser(String.valueOf(user.getMessageId()));
                        }
                    }
                }
            }
        });

        chatDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToBottom(false);
            }
        });
    }

    /**
     * Photo gallery with up to 10 picks; the result returns as request 2 to sendImages.
     */
    private void openGallery() {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("GALLERY_NAME", getString(R.string.homepage_write_feed_all_photos));
        intent.putExtra("GALLERY_MAX_SELECT", 10);
        intent.putExtra("GALLERY_TYPE", 2);
        startActivityForResult(intent, 2);
    }

    /**
     * Asks the server to hide the message with this idx in the room. On success the handler
     * reloads the hidden counts.
     */
    private void requestSetHidden(final ChatMessage chatInfo) {
        GroupInfo request = new GroupInfo();
        request.setTitle(new UserManager().getKey(getContext()));
        request.setLevel(chatRoomIdx);
        request.setCount(chatInfo.getEditCount());

        final ChatManager manager = new ChatManager();
        manager.requestSetHiddenMessage(request, createSetHiddenHandler(manager));
    }

    /**
     * Photo capture under request 3. The path is saved before launch so sendTakenPicture can find
     * the file, and the camera app gets a FileProvider URI because it can't write to the raw path.
     */
    private void takeCameraPicture() {
        takeCameraPath = AppUtils.getDcimFilePath(getContext(), System.currentTimeMillis() + ".jpg");

        LogUtils.logInfo(TAG, "takeCameraPath = " + takeCameraPath);
        File file = new File(takeCameraPath);
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 3);
    }

    /**
     * Video capture under request 7, with the same 100 MiB limit that makeVideoMediaInfo enforces.
     */
    private void takeVideo() {
        String takeVideoPath = AppUtils.getDcimFilePath(getContext(), System.currentTimeMillis() + ".mp4");
        File file = new File(takeVideoPath);
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) 1024 * 1024 * 100);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 7);
        takeCameraPath = takeVideoPath;
        LogUtils.logInfo(TAG, "## goTakeVideo takeVideoPath = " + takeCameraPath);
    }

    /**
     * A reply row's getPosition holds its origin's idx. If the origin isn't loaded, older pages
     * load until it is found, then it is bounced.
     */
    private void goToOriginChat(ChatMessage chatInfo) {
        if (chatInfo == null) {
            return;
        }

        int pos = chatAdapter.getPositionByMessageIdx(chatInfo.getPosition());
        LogUtils.logInfo(TAG, "## goToOriginChat ori idx : " + chatInfo.getPosition() + ", pos : " + pos);
        if (pos == -1) {
            isLoadMore = true;
            loadMore(chatInfo);
        } else {
            isSearchFound = true;
            this.foundPos = pos;
            scrollToPos(pos);
            highlightMessage(pos);
        }
    }

    /**
     * On API 23 and above, permission is requested first and the picker opens from
     * onRequestPermissionsResult. Below that it opens directly. Any selected sticker is cleared
     * first.
     */
    private void checkPermissionAndPick() {
        previewEmoticonLayout.setVisibility(View.GONE);
        if (stickerManager != null) {
            stickerManager.setSelectedEmoticon(null);
        }

        if (needsRuntimePermission()) {
            requestStoragePermissions();
        } else {
            switch (mediaSource) {
                case image:
                    openGallery();
                    break;
                case video:
                    openVideoGallery();
                    break;
                case taken_image:
                    takeCameraPicture();
                    break;
                case taken_video:
                    takeVideo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Video gallery with up to 10 picks; the result returns as request 6 to sendVideos.
     */
    private void openVideoGallery() {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("GALLERY_NAME", getString(R.string.homepage_write_feed_all_videos));
        intent.putExtra("GALLERY_MAX_SELECT", 10);
        intent.putExtra("GALLERY_TYPE", 6);
        startActivityForResult(intent, 6);
    }

    /**
     * Sets which popup actions fit the message and wires them. Reply is hidden while the other
     * user is blocked. Sticker hides share, copy and relay; image hides copy; media hides share
     * and copy. Hide appears only in group rooms for a manager or staff role.
     */
    private void setupPopupMenu(final PopupWindow popupWindow, final ChatMessage chatInfo) {
        View mMenuView = popupWindow.getContentView();

        View popupShare = mMenuView.findViewById(R.id.popup_share);
        View popupShareLine = mMenuView.findViewById(R.id.popup_share_line);

        View popupReply = mMenuView.findViewById(R.id.popup_reply);
        View popupReplyLine = mMenuView.findViewById(R.id.popup_reply_line);

        View popupCopy = mMenuView.findViewById(R.id.popup_copy);
        View popupCopyLine = mMenuView.findViewById(R.id.popup_copy_line);

        View popupDelete = mMenuView.findViewById(R.id.popup_delete);
        View popupRelay = mMenuView.findViewById(R.id.popup_relay);
        View popupRelayLine = mMenuView.findViewById(R.id.popup_relay_line);
        View popupHidden = mMenuView.findViewById(R.id.popup_hidden);

        if (userBlockText != null && "tag_unlock".equals((String) userBlockText.getTag())) {
            popupReply.setVisibility(View.GONE);
            popupReplyLine.setVisibility(View.GONE);
        } else {
            popupReply.setVisibility(View.VISIBLE);
            popupReplyLine.setVisibility(View.VISIBLE);
        }

        if (chatInfo.getSenderIcon().equals("sticker")) {
            popupShare.setVisibility(View.GONE);
            popupShareLine.setVisibility(View.GONE);
            popupCopy.setVisibility(View.GONE);
            popupCopyLine.setVisibility(View.GONE);
            popupRelay.setVisibility(View.GONE);
        } else if (chatInfo.getSenderIcon().equals("image")) {
            popupCopy.setVisibility(View.GONE);
            popupCopyLine.setVisibility(View.GONE);
        } else if (chatInfo.getSenderIcon().equals("media")) {
            popupShare.setVisibility(View.GONE);
            popupShareLine.setVisibility(View.GONE);
            popupCopy.setVisibility(View.GONE);
            popupCopyLine.setVisibility(View.GONE);
        }

        if (getChatRoomType(chatRoom) == ChatMode.group.ordinal()) {
            if (roomRole == RoomRole.manager || roomRole == RoomRole.staff) {
                popupRelayLine.setVisibility(View.VISIBLE);
                popupHidden.setVisibility(View.VISIBLE);
            } else {
                popupRelayLine.setVisibility(View.GONE);
                popupHidden.setVisibility(View.GONE);
            }
        } else {
            popupRelayLine.setVisibility(View.GONE);
            popupHidden.setVisibility(View.GONE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Each action dismisses the popup before acting, so the popup doesn't stay over a new
        // screen or dialog.
        popupShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                shareMessage(chatInfo);
            }
        });
        popupCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("message", chatInfo.getThumbnail());
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast(getContext(), getString(R.string.clipboard_copy));
            }
        });
        // Delete goes to the adapter's updateChatInfoFlag for this row.
        popupDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (chatAdapter != null) {
                    chatAdapter.updateChatInfoFlag(getContext(), chatInfo);
                }
            }
        });
        // isAdded guards startActivity, which needs the fragment attached.
        popupRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (isAdded()) {
                    Intent intent = new Intent(getContext(), SelectRelayChatActivity.class);
                    intent.putExtra("message_type", chatInfo.getSenderIcon());
                    intent.putExtra("message", chatInfo.getThumbnail());
                    intent.putExtra("chat_relay_idx", chatInfo.getSendCount());
                    startActivity(intent);
                }
            }
        });
        // Closes the emoticon panels and hides the emoticon button for the reply; resetInputMode
        // shows the button again.
        popupReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                isEmoticonShown = false;
                bottomLayout.setVisibility(View.GONE);
                rvEmoticon.setVisibility(View.GONE);
                vpEmoticon.setVisibility(View.GONE);
                previewEmoticonLayout.setVisibility(View.GONE);
                addEmoticonButton.setVisibility(View.GONE);
                setReplyMode(chatInfo);
                showKeyboard();
            }
        });

        popupHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                requestSetHidden(chatInfo);
            }
        });
    }

    /**
     * Idx 0 never matches, since 0 means no saved position. Matching is by getEditCount.
     */
    private boolean hasMessageInList(List<ChatMessage> chatInfoList, int messageIdx) {
        LogUtils.logInfo(TAG, "## hasMessageIdxInList messageIdx : " + messageIdx);
        if (messageIdx == 0) {
            LogUtils.logInfo(TAG, "## hasMessageIdxInList not found");
            return false;
        }
        for (ChatMessage ci : chatInfoList) {
            if (ci.getEditCount() == messageIdx) {
                LogUtils.logInfo(TAG, "## hasMessageIdxInList found");
                return true;
            }
        }
        LogUtils.logInfo(TAG, "## hasMessageIdxInList not found");
        return false;
    }

    /**
     * The idx of the room's oldest stored row that still counts as new (newCnt, read as
     * getSequence, above 0); 0 when none is.
     */
    private int getStartNewMessageIdx(DatabaseService dbService) {
        // The rows come newest first, so the last one still marked new is the oldest unread.
        int start = 0;
        List<ChatMessage> rows = dbService.getChatInfoListFromIdx(chatRoomIdx, 0);
        if (rows != null) {
            for (ChatMessage row : rows) {
                // getFlags above 0 marks a stored row as new. uploadSuccess sets 0 on the user's
                // own rows before storing, so they never count.
                if (row.getFlags() > 0) {
                    start = row.getEditCount();
                }
            }
        }
        return start;
    }

    /**
     * Sends the room, start idx, end idx and user key. The handler reuses this request to clear
     * the new flags on the same range: setReadMessage(41, 45) leads to updateNewCountDb(room, 41,
     * 45, 0).
     */
    private void setReadMessage(int startNewMsgIdx, int newCntStep) {
        LogUtils.logInfo(TAG, "## setReadMessage startNewMsgIdx : " + startNewMsgIdx + ", lastMassageIdx : " + newCntStep);

        final UserManager userManager = new UserManager();
        final FileInfo request = new FileInfo();
        request.setKind(chatRoomIdx);
        request.setChecksum(startNewMsgIdx);
        request.setSize(newCntStep);
        request.setPath(userManager.getKey(getContext()));
        final ChatManager manager = new ChatManager();
        manager.requestSetReadMessage(request, createSetReadHandler(manager, request));
    }

    /**
     * Public so the host can close the keyboard; searchChat and the panel buttons call it too.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * The keyword is reset whenever the mode changes. Leaving search mode redraws the visible rows
     * so highlights disappear.
     */
    public void setSearchMode(boolean isSearchMode) {
        LogUtils.logInfo(TAG, "## setSearchMode sM : " + isSearchMode);
        if (chatAdapter != null) {
            chatAdapter.setSearchMode(isSearchMode);
            chatAdapter.setSearchKeyword(null);
            if (!isSearchMode) {
                refreshVisibleRows();
            }
        }
    }

    /**
     * Request code 200 is the one onRequestPermissionsResult checks for denials.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermissions() {
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);
    }

    /**
     * Opens the full text of a long message, after resetting the saved last-read position.
     */
    @Override
    public void onShowAllClick(ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## onClickShowAll");
        resetChatLastReadIdx();
        if (chatInfo != null) {
            Intent intent = new Intent(getContext(), ShowAllActivity.class);
            intent.putExtra("share_message", chatInfo.getThumbnail());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public boolean isReplyMode() {
        return inputMode == InputMode.reply;
    }

    /**
     * Shows the tapped sticker in the preview and marks it selected, so the send button sends it.
     * An id that can't be found clears the preview.
     */
    @Override
    public void onEmoticonSelected(String emoticonId) {
        if (emoticonId == null) {
            return;
        }
        Message2 emoticonInfo = stickerManager.findEmoticon(emoticonId);
        if (emoticonInfo == null) {
            if (previewEmoticon != null) {
                previewEmoticon.setImageResource(0);
            }
            if (previewEmoticonLayout != null) {
                previewEmoticonLayout.setVisibility(View.GONE);
            }
        } else {
            if (previewEmoticon != null) {
                previewEmoticon.setImageURI(AppUtils.getDrawableUri(emoticonInfo.getSender()));
            }
            if (previewEmoticonLayout != null) {
                previewEmoticonLayout.setVisibility(View.VISIBLE);
            }
            if (stickerManager != null) {
                stickerManager.setSelectedEmoticon(emoticonInfo);
            }
        }
    }

    /**
     * Also clears the typed text and hint, not only the reply bar.
     */
    public void resetInputMode() {
        inputMode = InputMode.message;
        addContentButton.setRotation(0);
        originUser.setText("");
        originMessage.setText("");
        replyOrigin.setVisibility(View.GONE);
        inputEdit.setText("");
        inputEdit.setHint("");
        replyChatInfo = null;
        addEmoticonButton.setVisibility(View.VISIBLE);
    }

    public boolean isSearchMode() {
        boolean isSearchMode = false;
        if (chatAdapter != null) {
            isSearchMode = chatAdapter.isSearchMode();
        }
        LogUtils.logInfo(TAG, "## isSearchMode ret : " + isSearchMode);
        return isSearchMode;
    }

    /**
     * True from API 23 (Marshmallow), where dangerous permissions are requested at run time.
     */
    protected boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onApprove(ConversationDetail item) {
        LogUtils.logInfo(TAG, "## onClickApproval()");
        showAcceptDialog(item);
    }

    @Override
    public void onListEmpty() {
    }

    /**
     * Saves the rows whose counts changed through the adapter.
     */
    @Override
    public void onHitCountUpdated(List<ChatMessage> list) {
        LogUtils.logInfo(TAG, "## onUpdateHitCountListener ul size : " + list.size());
        if (chatAdapter != null) {
            chatAdapter.saveChatInfoList(getContext(), list);
        }
    }

    /**
     * Rebinds each visible position so changed counts or highlights redraw without a full refresh.
     */
    public void refreshVisibleRows() {
        if (chatLayoutManager == null) {
            return;
        }
        int fP = chatLayoutManager.findFirstVisibleItemPosition();
        int lP = chatLayoutManager.findLastVisibleItemPosition();
        LogUtils.logInfo(TAG, "## refreshVisibleRows fP : " + fP + ", lP : " + lP);
        int p = fP;
        while (p <= lP) {
            RecyclerView.Adapter adapter = chatAdapter;
            if (adapter != null) {
                adapter.notifyItemChanged(p);
            }
            p++;
        }
    }

    /**
     * Unlike setInputEnabled it leaves the background as it is, and acts only once inputLayout
     * exists. Search mode disables input with it.
     */
    public void enableInputLayout(boolean isEnabled) {
        LogUtils.logInfo(TAG, "## enableInputLayout enabled : " + isEnabled);
        if (inputLayout != null) {
            if (isEnabled) {
                addContentButton.setEnabled(true);
                inputEdit.setEnabled(true);
                addEmoticonButton.setEnabled(true);
                sendButton.setEnabled(true);
            } else {
                rvEmoticon.setVisibility(View.GONE);
                vpEmoticon.setVisibility(View.GONE);
                isEmoticonShown = false;
                bottomLayout.setVisibility(View.GONE);
                optionMenu.setVisibility(View.GONE);
                previewEmoticonLayout.setVisibility(View.GONE);
                addContentButton.setEnabled(false);
                inputEdit.setEnabled(false);
                addEmoticonButton.setEnabled(false);
                sendButton.setEnabled(false);
            }
        }
    }

    /**
     * getUnread of the set holds its tab and page index, which is why the tab and the pager both
     * move to it. The return value is 0 in every case.
     */
    @Override
    public int onTabClick(Conversation emoticonSet) {
        if (emoticonSet == null) {
            LogUtils.logInfo(TAG, "## onSelectEmoticonTabItemListener emoticonInfo null");
            return 0;
        }

        if (emoticonTabAdapter != null) {
            emoticonTabAdapter.selectTab(emoticonSet.getUnread());
        }

        if (vpEmoticon != null) {
            vpEmoticon.setCurrentItem(emoticonSet.getUnread());
        }
        return 0;
    }

    /**
     * Pending rows (idx -1) and system rows get no menu. Opening a menu ends any search.
     */
    public void showPopupMenu(View touchView, final ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## showPopupMenu");

        if (chatInfo.getEditCount() == -1) {
            return;
        } else if ("system".equals(chatInfo.getSenderIcon())) {
            return;
        }

        if (searchListener != null) {
            this.setSearchMode(false);
            searchListener.clearSearch();
        }

        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_chat, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        setupPopupMenu(popupWindow, chatInfo);

        int[] location = new int[2];
        touchView.getLocationInWindow(location);

        // The popup shows above the touched row when there is more than 131 dp of room above it,
        // and below otherwise. At a density of 1, a row at y 400 with height 60 gives popHeight 33
        // + 60 = 93 and moveY 307, so it shows above with a y offset of -98.
        final int POPUP_HEIGHT = AppUtils.dpToPx(getContext(), 131);
        int popHeight = view.getHeight();

        if (0 == popHeight) {
            popHeight = AppUtils.dpToPx(getContext(), 33);
        }
        popHeight += touchView.getHeight();
        int moveY = location[1] - popHeight;
        int pos = 5;
        int absPos = AppUtils.dpToPx(getContext(), pos);
        // Own messages put the popup 32 dp from the left, others' 46 dp.
        int xPos = chatInfo.getRetryCount() == Integer.valueOf(
                new UserManager().getUserIdx(getContext())) ?
                AppUtils.dpToPx(getContext(), 32) :
                AppUtils.dpToPx(getContext(), 46);

        if (moveY > POPUP_HEIGHT) {
            popupWindow.showAsDropDown(touchView, xPos, -(absPos + popHeight));
        } else {
            popupWindow.showAsDropDown(touchView, xPos, absPos);
        }
    }

    /**
     * Reloads only once the room row is known.
     */
    @Override
    public void refresh2() {
        LogUtils.logInfo(TAG, "## refresh");
        if (chatRoom != null) {
            loadData();
        }
    }

    /**
     * Rereads the room and its members, which also refreshes the block menu for one-to-one rooms.
     */
    public void reloadChatRoom() {
        chatRoom = DatabaseService.getInstance(getContext()).getContact(chatRoomIdx);
        loadUserList();
    }

    public void focusInput() {
        if (inputEdit != null && inputEdit.isEnabled()) {
            inputEdit.requestFocus();
        }
    }

    /**
     * Tapping one of the user's own rows: a SUCCESS row opens by kind, and any other status offers
     * resend or delete.
     */
    @Override
    public void onMyLayoutClick(ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## onClickMyLayout()");
        if (chatInfo == null) {
            LogUtils.logInfo(TAG, "## onClickMyLayout() chatInfo null");
            return;
        }

        resetChatLastReadIdx();

        String icon = chatInfo.getSenderIcon();
        if (chatInfo.getStatus() == SendStatus.SUCCESS.ordinal()) {
            if ("image".equals(icon)) {
                openImageViewer(chatInfo);
            } else if ("media".equals(icon)) {
                openMedia(chatInfo);
            } else if ("reply".equals(icon)) {
                goToOriginChat(chatInfo);
            }
        } else {
            showSendFailDialog(chatInfo);
        }
    }

    /**
     * Tapping another user's row opens images, videos or a reply's origin; other kinds do nothing.
     */
    @Override
    public void onOtherLayoutClick(ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## onClickOtherLayout()");
        if (chatInfo == null) {
            LogUtils.logInfo(TAG, "## onClickMyLayout() chatInfo null");
            return;
        }

        resetChatLastReadIdx();

        String icon = chatInfo.getSenderIcon();
        if ("image".equals(icon)) {
            openImageViewer(chatInfo);
        } else if ("media".equals(icon)) {
            openMedia(chatInfo);
        } else if ("reply".equals(icon)) {
            goToOriginChat(chatInfo);
        }
    }

    public boolean isEmoticonShown() {
        return isEmoticonShown;
    }

    public boolean isOptionMenuShown() {
        return optionMenu != null && optionMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Re-shows the failed rows and reloads the sticker set at index 0 with the selection cleared.
     * It then reloads the list in uploadFail mode and broadcasts that the upload is finished. An
     * exception in any step is logged and the rest is skipped.
     */
    public void uploadFail(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo(TAG, "## uploadFail crI : " + chatRoomIdx);
        try {
            attachSendFailMessages(true);
            if (stickerManager != null) {
                stickerManager.loadEmoticonSetFromDb(getContext(), stickerManager.getEmoticonSets().get(0));
                stickerManager.setSelectedEmoticon(null);
                emoticonPagerAdapter.notifyDataSetChanged();
            }
            loadChatList(LoadMode.uploadFail, chatRoomIdx);
            scrollToBottom(false);
            sendUploadFinishBroadcast();
        } catch (Exception ex) {
            LogUtils.logInfo(TAG, ex.getMessage());
        }
    }

    @Override
    public void onCountUpdated(int count) {
    }

    /**
     * The database search runs on the UI thread between the loading dialog's show and dismiss. No
     * hits shows a dialog and leaves search mode. Hits disable input and, 200 ms later, set the
     * keyword and search upward from the first hit with searchPos at -1, so from position 0.
     */
    public void searchChat(final String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            LogUtils.logInfo(TAG, "## searchChatInfo keyword invalid");
            return;
        }
        searchPos = -1;
        hideKeyboard();
        loadingDialog.show();
        final List<ChatMessage> finalList = DatabaseService.getInstance(getContext()).searchChatInfoList(chatRoomIdx, keyword);
        loadingDialog.dismiss();
        if (finalList == null || finalList.isEmpty()) {
            LogUtils.logInfo(TAG, "## searchChatInfo sCIL invalid");
            InfoDialog dialog = new InfoDialog(getContext(), R.string.searchbox_not_found, 0, null);
            dialog.show();
            setSearchMode(false);
            if (searchListener != null) {
                searchListener.setResultsVisible(false);
            }
            refreshVisibleRows();
        } else {
            LogUtils.logInfo(TAG, "## searchChatInfo size : " + finalList.size());
            enableInputLayout(false);
            if (searchListener != null) {
                searchListener.setResultsVisible(true);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalList != null) {
                        searchPos = -1;
                        if (chatAdapter != null) {
                            chatAdapter.setSearchMode(true);
                            chatAdapter.setSearchKeyword(keyword);
                        }
                        searchToMessage(finalList.get(0), true);
                    }
                }
            }, 200);
        }
    }

    /**
     * Own rows get flags 0 so they never count as unread. They are merged in uploadSuccess mode,
     * the temporary rows are replaced, the cover file is deleted and the sticker selection
     * cleared. A null list throws in the loop, and the catch only logs.
     */
    public void uploadSuccess(ChatRoomSettings chatWriteInfo, List<ChatMessage> chatInfoList) {
        LogUtils.logInfo(TAG, "## uploadSuccess cRI : " + chatRoomIdx);
        try {
            for (ChatMessage chatInfo : chatInfoList) {
                chatInfo.setFlags(0);
            }

            insertChatInfo(chatInfoList, LoadMode.uploadSuccess);
            attachSendFailMessages(true);
            deleteMediaCoverImage(chatWriteInfo);

            if (stickerManager != null) {
                stickerManager.loadEmoticonSetFromDb(getContext(), stickerManager.getEmoticonSets().get(0));
                stickerManager.setSelectedEmoticon(null);
                emoticonPagerAdapter.notifyDataSetChanged();
            }

            scrollToBottom(false);
            sendUploadFinishBroadcast();
        } catch (Exception ex) {
            LogUtils.logInfo(TAG, "Exception occurred");
        }
    }

    /**
     * Steps to the next hit downward; does nothing without a keyword.
     */
    public void searchDown() {
        String searchKeyword = chatAdapter.getSearchKeyword();
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            searchToMessage(null, false);
        }
    }

    /**
     * Lets the host trigger the add-content toggle.
     */
    public void clickAddContent() {
        addContentButton.callOnClick();
    }

    public void clickAddEmoticon() {
        addEmoticonButton.callOnClick();
    }

    /**
     * Steps to the next hit upward, paging older rows when needed.
     */
    public void searchUp() {
        String searchKeyword = chatAdapter.getSearchKeyword();
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            searchToMessage(null, true);
        }
    }

    /**
     * Queues a text row, sets it to NOT_SEND_YET, starts the service and clears the input and
     * draft.
     */
    public void sendMessage(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo(TAG, "## sendMessage : " + (chatWriteInfo == null ? "null" : chatWriteInfo.getRoomImage()));

        if (chatRoom == null || (chatRoom != null && !JoinState.join.toString().equals(chatRoom.getStatus()))) {
            showMessageDialog(getString(R.string.chat_room_use_info));
            return;
        }

        if (chatWriteInfo == null) {
            LogUtils.logInfo(TAG, "## sendMessage chatWriteInfo null");
            return;
        }

        chatWriteInfo.setFlags(SendStatus.NOT_SEND_YET.ordinal());
        DatabaseService.getInstance(getContext()).insertChatItem(chatWriteInfo);

        startChatUploadService(DeliveryMode.direct, null);
        inputEdit.setText("");
        inputEdit.requestFocus();
        saveChatLastInput("");
    }

    /**
     * When the room becomes the selected page, the room row is loaded if missing and, after the
     * first load, all new flags of the room are cleared. The list reloads only once the view
     * exists and the room is joined.
     */
    @Override
    public void onLoadStart() {
        LogUtils.logInfo(TAG, "## onSelect");
        DatabaseService dbService = DatabaseService.getInstance(getContext());
        if (chatRoom == null) {
            chatRoom = dbService.getContact(chatRoomIdx);
        }

        if (!isFirstLoad) {
            dbService.updateNewAll(chatRoomIdx);
        }

        if (rootView != null && chatRoom != null && JoinState.join.toString().equals(chatRoom.getStatus())) {
            loadData();
            chatScrollListener.reset();
        }
    }

    /**
     * Opens an invited room. A joined room opens in GroupRoomActivity and the current activity
     * finishes; otherwise its preview opens.
     */
    @Override
    public void onSystemInviteClick(ConversationDetail conversationDetail) {
        LogUtils.logInfo(TAG, "## onClickInviteListener()");
        RoomInfo room = DatabaseService.getInstance(getContext()).getContact(conversationDetail.getVersion());
        if (room != null && room.getStatus().equals(JoinState.join.name())) {
            Intent intent = new Intent(getContext(), GroupRoomActivity.class);
            intent.putExtra("chat_room_idx", conversationDetail.getVersion());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getContext(), GroupRoomPreviewActivity.class);
            intent.putExtra("chat_room_idx", conversationDetail.getVersion());
            startActivity(intent);
        }
    }

    @Override
    public void onMyLayoutLongClick(View view, ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## onLongClickMyLayout()");
        showPopupMenu(view, chatInfo);
    }

    /**
     * Opens the tapped member's profile.
     */
    @Override
    public void onProfileClick(int msgId) {
        LogUtils.logInfo(TAG, "## onClickOtherProfile()");
        showOtherProfile(String.valueOf(msgId));
    }

    /**
     * Request codes: 2 gallery images, 3 camera photo, 6 gallery videos, 7 camera video, 1121
     * remittance member selection. Returning from the camera turns off the next PIN check. Other
     * codes and cancelled results send nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(TAG, "## onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.setStatusBarTransparent(getActivity());
        AppUtils.refreshIfNeeded(getContext(), requestCode);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    sendImages(data.getStringArrayListExtra("GALLERY"));
                    break;
                case 3:
                    new UserManager().setPinCheckNeed(getContext(), false);
                    sendTakenPicture();
                    break;
                case 6:
                    sendVideos(data.getStringArrayListExtra("GALLERY"));
                    break;
                case 7:
                    new UserManager().setPinCheckNeed(getContext(), false);
                    sendTakenVideo();
                    break;
                case 1121:
                    int targetIdx = data.getIntExtra("chat_room_remittance", 0);
                    Intent intent = new Intent(getContext(), SendCoinToFriendActivity.class);
                    intent.putExtra("friend_Idx", String.valueOf(targetIdx));
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        LogUtils.logInfo(TAG, "## onAttach()");
        super.onAttach(context);
    }

    /**
     * Reads the room idx that newInstance stored; onCreateView and every later step depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "## onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatRoomIdx = getArguments().getInt("chat_room_idx");
        }
    }

    /**
     * The order matters. Views are bound before the keyboard watcher, which needs inputLayout. The
     * adapter exists before setupListeners uses it. Sticker sets are loaded before the tabs and
     * pager are built from them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "## onCreateView()");

        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        bindViews(rootView);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardWatcher = new KeyboardVisibilityWatcher(inputLayout, inputMethodManager);
        loadingDialog = new LoadingDialog(getActivity());

        initChatAdapter();
        setupListeners();
        stickerManager.checkEmoticonDb(getContext());
        stickerManager.loadEmoticonSets(getContext());
        setupEmoticonTabs(stickerManager.getEmoticonSets());
        setupEmoticonPager(stickerManager.getEmoticonSets());
        int newCnt = DatabaseService.getInstance(getContext()).getLatestIndex(chatRoomIdx);
        LogUtils.logInfo(TAG, "## newCnt : " + newCnt);
        // A positive new count makes an empty first response still mark the stored new rows read.
        hasNewMessage = newCnt > 0;
        return rootView;
    }

    /**
     * Clears the new flags of the room, asks the room list to refresh its preview, saves the
     * last-read position for the next opening, then drops the sticker manager, adapter and views
     * and stops the keyboard watcher.
     */
    @Override
    public void onDestroy() {
        LogUtils.logInfo(TAG, "## onDestroy()");
        DatabaseService.getInstance(getContext()).updateNewAll(chatRoomIdx);
        Intent intent = new Intent("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
        intent.putExtra("chat_room_idx", chatRoomIdx);
        getActivity().sendBroadcast(intent);
        saveChatLastReadIdx();
        if (stickerManager != null) {
            stickerManager.clearEmoticonSets();
            stickerManager = null;
        }
        if (chatAdapter != null) {
            chatAdapter.clearAll();
            chatAdapter = null;
        }
        rootView = null;
        chatAdapter = null;
        rvChat = null;
        if (keyboardWatcher != null) {
            keyboardWatcher.stop();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogUtils.logInfo(TAG, "## onDetach()");
        super.onDetach();
    }

    /**
     * Undoes registerReceivers, tells UserManager that no room is open with 0, saves the typed
     * draft and sets isPaused so onResume catches up from the database.
     */
    @Override
    public void onPause() {
        LogUtils.logInfo(TAG, "## onPause()");
        super.onPause();
        if (chatReceiver != null) {
            getContext().unregisterReceiver(chatReceiver);
        }
        new UserManager().setOnUseChatRoom(getContext(), 0);
        saveChatLastInput(inputEdit.getText().toString());
        isPaused = true;
    }

    /**
     * For request 200, any denied permission shows a toast and stops. Otherwise the flow chosen in
     * mediaSource opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getResources().getString(R.string.gallery_not_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        switch (mediaSource) {
            case image:
                openGallery();
                break;
            case video:
                openVideoGallery();
                break;
            case taken_image:
                takeCameraPicture();
                break;
            case taken_video:
                takeVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Registers the receiver and marks this room as open, reloads members, draft, room row and
     * role. The first opening does a full loadData; a return after a pause only pulls newer stored
     * rows.
     */
    @Override
    public void onResume() {
        LogUtils.logInfo(TAG, "## onResume()");
        super.onResume();
        registerReceivers();
        new UserManager().setOnUseChatRoom(getContext(), chatRoomIdx);
        loadUserList();
        restoreChatLastInput();
        loadChatRoomInfo();
        updateRoomRole();

        if (isFirstLoad) {
            loadData();
        }

        if (isPaused) {
            LogUtils.logInfo(TAG, "## onResume isPaused loadData()");
            loadDataFromDB();
            isPaused = false;
        }
    }

    /**
     * While the preview bar is visible the down button stays as it is. Otherwise it appears when
     * the first visible position is above 4: position 5 shows it, position 4 hides it.
     */
    @Override
    public void onBindStart() {
        if (chatDownBar != null && chatDownBar.getVisibility() == View.VISIBLE) {
            return;
        }

        int pos = chatLayoutManager.findFirstVisibleItemPosition();
        LogUtils.logInfo(TAG, "## onShowDownButtonListener pos : " + pos);

        if (chatDown != null)
            chatDown.setVisibility(pos - 4 > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onOtherLayoutLongClick(View view, ChatMessage chatInfo) {
        LogUtils.logInfo(TAG, "## onLongClickOtherLayout()");
        showPopupMenu(view, chatInfo);
    }

    /**
     * The newest row has been bound, so the preview bar is no longer needed.
     */
    @Override
    public void onFirstItemBound() {
        if (chatDownBar != null) {
            chatDownBar.setVisibility(View.GONE);
        }
    }

    public void setChatListener(ChatListener listener) {
    }

    @Override
    public void onReject(ConversationDetail item) {
        LogUtils.logInfo(TAG, "## onClickReject()");
        showRefuseDialog(item);
    }

    /**
     * Host callbacks for the search UI; searchToMessage and searchChat drive them.
     */
    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    @Override
    public void onRoomSelected(int roomCode) {
    }

    /**
     * Implemented by the host's search bar. The fragment reports whether a search is running,
     * whether stepping is possible and whether results are shown, and asks the bar to clear itself
     * when a popup opens.
     */
    public interface SearchListener {
        void setSearching(boolean isSearching);

        void clearSearch();

        void setSearchNavigable(boolean isNavigable);

        void setResultsVisible(boolean isResultsSearchVisible);
    }

    public interface ChatListener {
    }
}
