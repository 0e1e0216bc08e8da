/*
 * Sends queued chat messages to the server from a background service and reports each outcome by
 * broadcast. A start command or a CHAT_UPLOAD_FINISH broadcast makes uploadMessage look up a
 * stored record and announce it with CHAT_SHOW_CHAT; nothing is sent until a CHAT_UPLOAD_START
 * broadcast hands a record back to writeMessage. writeMessage marks the record SENDING, builds the
 * request that fits its message type (re-encoding non-GIF images first) and attaches a response
 * handler. On success the stored record is deleted and success, notification and MQTT broadcasts
 * follow; on failure or exception it is saved as FAIL and CHAT_UPLOAD_FAIL is broadcast. The room
 * index and record id from the last start command stay in fields and drive every later lookup.
 */
package norraren.app.futurepia.messenger.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;
import norraren.app.futurepia.messenger.network.message.request.MessageDetail;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notification.model.NotificationMessage;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class ChatUploadService extends Service {
    /**
     * Set to zero on each start command and only read by the handlers' log lines.
     */
    private int retryCount = 0;
    /**
     * Only chatRoomIdx gets the -1 initializer; uploadType starts at 0 but is overwritten from the
     * intent before uploadMessage first reads it.
     */
    private int uploadType, chatRoomIdx = -1;
    /**
     * Id of the stored record to send again; only read when the upload type is the resend mode.
     */
    private long chatWriteInfoId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.logInfo("ChatUploadService", "## onBind");
        return null;
    }

    /**
     * The receiver is registered for the whole life of the service, so FINISH and START broadcasts
     * are handled between start commands and until onDestroy.
     */
    @Override
    public void onCreate() {
        LogUtils.logInfo("ChatUploadService", "## onCreate");
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("norraren.app.futurepia.CHAT_UPLOAD_FINISH");
        intentFilter.addAction("norraren.app.futurepia.CHAT_UPLOAD_START");
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
        // receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logInfo("ChatUploadService", "## onStartCommand startId: " + startId);
        // The system may pass a null intent when it restarts the service on its own, so the fields
        // keep their previous values and nothing is looked up.
        if ( intent != null ) {
            retryCount = 0;
            // Missing extras fall back to -1, and a type of -1 makes getChatWriteInfo return null,
            // so a start without a type sends nothing.
            chatRoomIdx = intent.getIntExtra("chat_room_idx", -1);
            uploadType = intent.getIntExtra("chat_upload_type", -1);
            chatWriteInfoId = intent.getLongExtra("chat_write_info_id", -1);
            LogUtils.logInfo("ChatUploadService", "## onStartCommand cRI : "+chatRoomIdx+", cUT : "+uploadType+", cWId : "+chatWriteInfoId);
            uploadMessage(uploadType);
        }

        // The result comes from the base Service class, so the restart policy is whatever it
        // returns by default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo("ChatUploadService", "## onDestroy");
        // The guard and the null assignment keep a second onDestroy from unregistering the same
        // receiver twice.
        if ( uploadReceiver != null ) {
            unregisterReceiver(uploadReceiver);
        }
        uploadReceiver = null;
        super.onDestroy();
    }

    /**
     * Receives both the FINISH and START broadcasts registered in onCreate.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logInfo("ChatUploadService", "## onReceive action : " + action);

            if ( "norraren.app.futurepia.CHAT_UPLOAD_FINISH".equals(action)) {
                LogUtils.logInfo("ChatUploadService", "## ACTION_CHAT_UPLOAD_FINISH ");
                // Looks up another not-yet-sent record for the room in chatRoomIdx from the last
                // start command, so a finished upload can lead to the next queued message in that
                // room.
                uploadMessage(FeedTypes.DeliveryMode.direct.ordinal());
            } else if ( "norraren.app.futurepia.CHAT_UPLOAD_START".equals(action) ) {
                LogUtils.logInfo("ChatUploadService", "## ACTION_CHAT_UPLOAD_START ");
                // The record comes back as a serialized copy, so changes made to it here reach
                // storage only through the DatabaseService calls below.
                ChatRoomSettings chatWriteInfo = (ChatRoomSettings) intent.getSerializableExtra("chat_write_info");
                writeMessage(chatWriteInfo);
            }
        }
    };

    /**
     * Does not send anything itself: it finds the record and announces it with CHAT_SHOW_CHAT, and
     * the actual upload waits for a CHAT_UPLOAD_START broadcast carrying a record.
     */
    private void uploadMessage(int chatUploadType) {
        LogUtils.logInfo("ChatUploadService", "## uploadMessage chatUploadType: "+chatUploadType);
        ChatRoomSettings chatWriteInfo = getChatWriteInfo(chatUploadType);
        if ( chatWriteInfo == null ) {
            LogUtils.logInfo("ChatUploadService", "## uploadMessage no need to upload");
            return;
        }
        sendShowChatWriteInfoBroadcast(chatUploadType, chatWriteInfo);
    }

    /**
     * Takes the record's message type from getRoomImage and sends one of four request shapes; any
     * other type leaves the record saved as SENDING with no request made.
     */
    private void writeMessage(ChatRoomSettings chatWriteInfo) {
        if ( chatWriteInfo == null ) {
            LogUtils.logInfo("ChatUploadService", "## write chatWriteInfo null");
            return;
        }
        // The record is stored as SENDING before any network work, so it is already in that state
        // if the request never returns.
        chatWriteInfo.setFlags(SendStatus.SENDING.ordinal());
        DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);

        String msgType = chatWriteInfo.getRoomImage();
        LogUtils.logInfo("ChatUploadService", "## write msgType : "+msgType);
        AccountInfo accountInfo = new AccountInfo();
        // AccountInfo carries the write request: phone is the user key, level the value also sent
        // as the room index in the MQTT broadcast, email the message text and city the message
        // type.
        accountInfo.setPhone(new UserManager().getKey(getApplicationContext()));
        accountInfo.setLevel(chatWriteInfo.getMemberCount());
        accountInfo.setEmail(chatWriteInfo.getRoomName());
        accountInfo.setCity(chatWriteInfo.getRoomImage());

        if ("image".equals(msgType)) {
            // For images, getOwnerId holds the local file path; a null or empty path returns here
            // with the record still stored as SENDING.
            String chatUploadFile = chatWriteInfo.getOwnerId();
            if(chatUploadFile == null || chatUploadFile.isEmpty()) return;
            String path = chatWriteInfo.getOwnerId();
            String ext = AppUtils.getFileExtension(path);

            // The original path is set first; convertImage loads from it and then replaces it with
            // the converted file's path.
            accountInfo.setCountry(path);

            // GIF files are sent from their original path, presumably so their frames are kept,
            // while every other image is decoded and saved again before sending.
            if ( "gif".equals(ext.toLowerCase()) ) {
                LogUtils.logInfo("ChatUploadService", "## write image gif");
                ChatManager manager = new ChatManager();
                manager.requestWrite(accountInfo, getWriteHandler(manager, chatWriteInfo));
            } else {
                convertImage(accountInfo, chatWriteInfo);
            }
        } else if ("text".equals(msgType) || "sticker".equals(msgType)) {
            // Text and stickers share one request; only stickers add getNotice as the token.
            if ("sticker".equals(msgType)) {
                accountInfo.setToken(chatWriteInfo.getNotice());
            }

            ChatManager manager = new ChatManager();
            manager.requestWrite(accountInfo, getWriteHandler(manager, chatWriteInfo));
        } else if ("media".equals(msgType)) {
            // Null path or description values are replaced with empty strings before the media
            // request is built.
            accountInfo.setCountry(chatWriteInfo.getOwnerId() != null ? chatWriteInfo.getOwnerId() : "");
            accountInfo.setNickname(chatWriteInfo.getDescription() != null ? chatWriteInfo.getDescription() : "");

            ChatManager manager = new ChatManager();
            manager.requestWrite(accountInfo, getWriteHandler(manager, chatWriteInfo));
        } else if ("reply".equals(msgType)) {
            // Replies use a MessageDetail and requestReply instead of AccountInfo, with the user
            // key from accountInfo as sender and the room value as id.
            MessageDetail messageDetail = new MessageDetail();
            messageDetail.setSender(accountInfo.getPhone());
            messageDetail.setId(chatWriteInfo.getMemberCount());
            messageDetail.setReceiver(chatWriteInfo.getRoomName());
            messageDetail.setPriority(chatWriteInfo.getLevel());
            messageDetail.setSubject(chatWriteInfo.getTopic());
            messageDetail.setFlags(chatWriteInfo.getSortOrder());
            messageDetail.setKind(chatWriteInfo.getGreeting());
            messageDetail.setBody(chatWriteInfo.getTag());
            messageDetail.setStamp(chatWriteInfo.getAccessCode());
            messageDetail.setSize(chatWriteInfo.getMemberLimit());
            messageDetail.setRetries( chatWriteInfo.getType() );
            messageDetail.setNote( chatWriteInfo.getLastMessage() );

            ChatManager manager = new ChatManager();
            manager.requestReply(messageDetail, getReplyHandler(manager, chatWriteInfo));
        }
    }

    /**
     * Sends the record and the upload type that found it, so a receiver can tell a resend from a
     * new send.
     */
    private void sendShowChatWriteInfoBroadcast(int chatUploadType, ChatRoomSettings chatWriteInfo) {
        LogUtils.logDebug("ChatUploadService", "## sendShowChatWriteInfoBR : norraren.app.futurepia.CHAT_SHOW_CHAT");
        Intent show = new Intent("norraren.app.futurepia.CHAT_SHOW_CHAT");
        show.putExtra("chat_write_info", chatWriteInfo);
        show.putExtra("chat_upload_type", chatUploadType);
        sendBroadcast(show);
    }

    /**
     * Turns the server reply into a final state for one record: SUCCESS with the stored record
     * deleted, or FAIL with it saved, and also FAIL when any exception is thrown in between.
     */
    private HttpRequest.ResponseListener getWriteHandler(final ChatManager manager, final ChatRoomSettings chatWriteInfo) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The manager keeps the request it sent, and that request's CmdParam
                    // interprets the reply.
                    CmdParam cmd = manager.getRequest();
                    boolean success = cmd.handleResponse(getApplicationContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                    // If handleResponse returns false, the record is saved as FAIL and the fail
                    // broadcast is sent.
                    if ( success ) {
                        LogUtils.logInfo("ChatUploadService", "## getWriteHandler success");
                        chatWriteInfo.setFlags(SendStatus.SUCCESS.ordinal());
                        // The stored record is keyed by getLastReadTime; after deletion the
                        // SUCCESS flag exists only on the in-memory copy sent in the success
                        // broadcast.
                        DatabaseService.getInstance(getApplicationContext()).deleteChatWriteInfo(chatWriteInfo.getLastReadTime());

                        // The messages the server returned under get_msg are passed on in the
                        // success broadcast as chat_info.
                        ArrayList<ChatMessage> chatItems = AppUtils.castList(cmd.getResult().getValue("get_msg"), ChatMessage.class);
                        sendUploadSuccessBroadcast(chatWriteInfo, chatItems);

                        sendMultiNotification(chatWriteInfo);

                        sendMqttBroadcast(chatWriteInfo);
                    } else {
                        chatWriteInfo.setFlags(SendStatus.FAIL.ordinal());
                        DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);
                        Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                        intent.putExtra("chat_write_info", chatWriteInfo);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo("ChatUploadService", "## getWriteHandler exception retry "+retryCount);
                    chatWriteInfo.setFlags(SendStatus.FAIL.ordinal());
                    DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);

                    Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                    intent.putExtra("chat_write_info", chatWriteInfo);
                    LogUtils.logDebug("ChatUploadService", "## getWriteHandler sendBroadcast norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                    sendBroadcast(intent);
                }
            }
        };
    }

    /**
     * Works like the write handler, except that on success the record is first saved as SUCCESS
     * and only then deleted by its getLastReadTime key.
     */
    private HttpRequest.ResponseListener getReplyHandler(final ChatManager manager, final ChatRoomSettings chatWriteInfo) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = manager.getRequest();
                    boolean success = cmd.handleResponse(getApplicationContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                    if ( success ) {
                        LogUtils.logInfo("ChatUploadService", "## getReplyHandler success");
                        chatWriteInfo.setFlags(SendStatus.SUCCESS.ordinal());
                        DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);
                        DatabaseService.getInstance(getApplicationContext()).deleteChatWriteInfo(chatWriteInfo.getLastReadTime());

                        ArrayList<ChatMessage> chatItems = AppUtils.castList(cmd.getResult().getValue("get_msg"), ChatMessage.class);
                        sendUploadSuccessBroadcast(chatWriteInfo, chatItems);

                        // send notification
                        sendMultiNotification(chatWriteInfo);

                        // send mqtt
                        sendMqttBroadcast(chatWriteInfo);
                    } else {
                        chatWriteInfo.setFlags(SendStatus.FAIL.ordinal());
                        DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);
                        Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                        intent.putExtra("chat_write_info", chatWriteInfo);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logInfo("ChatUploadService", "## getReplyHandler exception retry "+retryCount);
                    chatWriteInfo.setFlags(SendStatus.FAIL.ordinal());
                    DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);

                    Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                    intent.putExtra("chat_write_info", chatWriteInfo);
                    LogUtils.logDebug("ChatUploadService", "## getReplyHandler sendBroadcast norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                    sendBroadcast(intent);
                }
            }
        };
    }

    /**
     * The reply to a notification request is only handed to its CmdParam; errors are logged and
     * change no message state.
     */
    private HttpRequest.ResponseListener getSendNotificationHandler(final NotificationManager2 manager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("ChatUploadService", "## getSendNotificationHandler");
                try {
                    manager.getCall().handleResponse(getApplicationContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "ChatUploadService", e, "## getSendNotificationHandler");
                }
            }
        };
    }

    /**
     * Carries both the sent record and the server's message list, so a receiver can swap the local
     * copy for the stored one.
     */
    private void sendUploadSuccessBroadcast(ChatRoomSettings chatWriteInfo, ArrayList<ChatMessage> chatItems ) {
        LogUtils.logInfo("ChatUploadService", "## getWriteHandler sendBroadcast norraren.app.futurepia.CHAT_UPLOAD_SUCCESS");
        LogUtils.logInfo("ChatUploadService", "## getWriteHandler chatWriteInfo.getChatUploadFile : " + chatWriteInfo.getOwnerId());
        Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_SUCCESS");
        intent.putExtra("chat_write_info", chatWriteInfo);
        intent.putExtra("chat_info", chatItems);
        sendBroadcast(intent);
    }

    /**
     * Sends through the application context; the command value 1 is passed as is, and the room
     * index extra comes from getMemberCount.
     */
    private void sendMqttBroadcast(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo("ChatUploadService", "## sendMqttBR");
        Intent mqtt = new Intent("norraren.app.futurepia.mqtt.send");
        mqtt.putExtra( "PUSH_CMD", 1 );
        mqtt.putExtra( "PUSH_ARG_CHAT_ROOM_IDX", chatWriteInfo.getMemberCount() );
        getApplication().sendBroadcast(mqtt);
    }

    /**
     * Builds a group notification after a successful send; the text is shown only for text and
     * reply messages, other types send just a subject.
     */
    private void sendMultiNotification(ChatRoomSettings chatWriteInfo) {
        LogUtils.logInfo("ChatUploadService", "## sendMultiNotification");
        UserManager userManager = new UserManager();
        // Falls back to the user id when no nickname is stored.
        String nickName = userManager.getUserNickname(getApplicationContext()) != null ?
                userManager.getUserNickname(getApplicationContext()) : userManager.getUserId(getApplicationContext());
        // With nickname abc and message text hi, the status is abc : 'hi'.
        StringBuffer status = new StringBuffer(nickName + " : '"+chatWriteInfo.getRoomName()+"'");

        NotificationMessage message = new NotificationMessage();
        message.setSender(userManager.getKey(getApplicationContext()));
        if ("text".equals(chatWriteInfo.getRoomImage()) ||
                "reply".equals(chatWriteInfo.getRoomImage())) {
            message.setContent(status.toString());
            message.setSubject("");
        } else {
            message.setContent("");
            // Image messages are labelled photo; sticker and media messages use their type name as
            // the subject.
            message.setSubject("image".equals(chatWriteInfo.getRoomImage()) ?
                    "photo" : chatWriteInfo.getRoomImage());
        }
        message.setTimestamp("room");
        // Status and type both take the room value from getMemberCount.
        message.setStatus(chatWriteInfo.getMemberCount());
        message.setType(chatWriteInfo.getMemberCount());
        NotificationManager2 manager = new NotificationManager2();
        manager.sendMultiNotification(message, getSendNotificationHandler(manager));
    }

    /**
     * Decodes the image at the path in emailInfo through Glide, saves the bitmap to a new temp
     * file and sends that file instead of the original.
     */
    private void convertImage(final AccountInfo emailInfo, final ChatRoomSettings chatWriteInfo) {
        Glide
                .with(getApplicationContext())
                .asBitmap()
                .load("file://" + emailInfo.getCountry())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The temp name is the current time in milliseconds plus .jpg, so two
                        // conversions in the same millisecond get the same path.
                        String imgPath = Prefs.getTempFilePath(getApplicationContext(), System.currentTimeMillis() + ".jpg");
                        AppUtils.saveBitmap(resource, imgPath);
                        emailInfo.setCountry(imgPath);
                        LogUtils.logInfo("ChatUploadService", "## convertImage onResourceReady imgPath : " + imgPath);

                        // The record also gets the new path, so the success or fail broadcast
                        // points at the converted file.
                        chatWriteInfo.setOwnerId(imgPath);

                        ChatManager manager = new ChatManager();
                        manager.requestWrite(emailInfo, getWriteHandler(manager, chatWriteInfo));
                        // Returning true tells Glide the listener has used the bitmap itself.
                        return true;
                    }

                    // On a failed load no request is sent; the record is saved as FAIL and the
                    // fail broadcast is sent.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        chatWriteInfo.setFlags(SendStatus.FAIL.ordinal());
                        DatabaseService.getInstance(getApplicationContext()).updateChatItem(chatWriteInfo);
                        Intent intent = new Intent("norraren.app.futurepia.CHAT_UPLOAD_FAIL");
                        intent.putExtra("chat_write_info", chatWriteInfo);
                        sendBroadcast(intent);
                        LogUtils.logDebug("ChatUploadService", e.getMessage());
                        // Returning false lets Glide go on with its own failure handling after the
                        // record is marked FAIL.
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Returns null for type -1; the resend type fetches the record by chatWriteInfoId, and any
     * other type fetches a NOT_SEND_YET record for chatRoomIdx, which may also be null.
     */
    private ChatRoomSettings getChatWriteInfo(final int chatUploadType) {
        LogUtils.logInfo("ChatUploadService", "## getChatWriteInfo chatUploadType " + chatUploadType);
        DatabaseService dbService = DatabaseService.getInstance(this);
        ChatRoomSettings chatWriteInfo = null;
        if(chatUploadType == -1) {
            return chatWriteInfo;
        }
        if ( chatUploadType == FeedTypes.DeliveryMode.resend.ordinal() ) {
            chatWriteInfo = dbService.getChatItem(chatWriteInfoId);
        } else {
            chatWriteInfo = dbService.getChatItemByIds(chatRoomIdx, SendStatus.NOT_SEND_YET.ordinal());
        }
        return chatWriteInfo;
    }

}
