/*
 * Receives Firebase Cloud Messaging pushes, copies their data map into a PushMessage and routes it
 * by its "launch" value to handlers that post system notifications or send in-app broadcasts.
 * Profile and feed pushes run a chain of asynchronous requests: the feed is fetched by index, then
 * its author's user info, then, if that profile is set, the user relation. Each step's response
 * listener starts the next step, and the notification is built only at the end of the chain. Room
 * pushes may also pull new chat messages into the local database on the main looper and broadcast
 * that the chat list and open room should refresh. A new FCM token is stored through the shared
 * UserManager.
 */
package norraren.app.futurepia.messenger.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.activity.setting.ExchangeActivity;
import norraren.app.futurepia.messenger.activity.setting.HistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.model.push.PushMessage;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FCMMessagingService extends FirebaseMessagingService {
    private static String logTag = "FCMMS";
    /**
     * Session store shared by the push handlers; it supplies the own user index for skipping
     * self-sent pushes, the request key, and the room currently in use.
     */
    private UserManager userSession;

    public FCMMessagingService() {
        this.userSession = new UserManager();
    }

    /**
     * Builds the listener for the feed request. It reads the request back from
     * feedCommand.getLastRequest(), so feedCommand must be the same manager that sent it. A
     * response whose status is not "success" is dropped without a log. A missing "status" key
     * makes getString throw, which is logged below.
     */
    private ResponseListener createFeedByIdxHandler(final FeedManager feedCommand, final String message, final String feedIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam cmdParam = feedCommand.getLastRequest();
                    if ("success".equals(jsonObject.getString("status"))) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        // Takes the author index of the fetched MessageDetail and passes it on,
                        // with the original push text and feed index, to the user-info step of the
                        // chain.
                        FCMMessagingService.this.requestUserInfo(String.valueOf(((MessageDetail) cmdParam.getResult().getValue("feed")).getUserIdx()), message, feedIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(FCMMessagingService.this.getApplicationContext(), FCMMessagingService.logTag, e, "getFeedByIdxHandler");
                }
            }
        };
    }

    /**
     * Asks the server for a room's messages. The thread info carries the session key, the room
     * index and the local chat count from getChatCountSince. A fresh ChatManager sends the
     * request, and its handler reads the request back from that same instance.
     */
    private void requestMessage(int chatRoomIdx) {
        LogUtils.logInfo(logTag, "## FCMMS getMessage cRI : " + chatRoomIdx);
        ThreadInfo threadInfo = new ThreadInfo();
        threadInfo.setTitle(this.userSession.getKey(getApplicationContext()));
        threadInfo.setLevel(chatRoomIdx);
        threadInfo.setCount(DatabaseService.getInstance(getApplicationContext()).getChatCountSince(chatRoomIdx));
        ChatManager chatManager = new ChatManager();
        chatManager.requestMessage(threadInfo, createMessageHandler(chatManager, chatRoomIdx));
    }

    private ResponseListener createMessageHandler(final ChatManager chatManager, final int chatRoomIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam request = chatManager.getRequest();
                    String tag;
                    String logMessage;
                    // The parsed result is used only when handleResponse reports success; any
                    // other status just logs a debug line at the end.
                    if (request.handleResponse(FCMMessagingService.this.getApplicationContext(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List castList = AppUtils.castList(request.getResult().getValue("get_msg"), ChatMessage.class);
                        // A null or empty message list only logs, so no broadcast is sent when
                        // there is nothing new.
                        if (castList == null || castList.isEmpty()) {
                            tag = FCMMessagingService.logTag;
                            logMessage = "## FCMMS getMessageHandler list null";
                        } else {
                            // An empty insert result is only logged; the list-update broadcast
                            // below is still sent.
                            long[] insertChatInfos = DatabaseService.getInstance(FCMMessagingService.this.getApplicationContext()).insertChatInfos(castList);
                            if (insertChatInfos == null || insertChatInfos.length == 0) {
                                LogUtils.logInfo(FCMMessagingService.logTag, "## FCMMS getMessageHandler list null or empty");
                            }
                            Intent intent = new Intent("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
                            // The room index in this broadcast comes from the first received
                            // message's getPriority(), not from the chatRoomIdx argument.
                            intent.putExtra("chat_room_idx", ((ChatMessage) castList.get(0)).getPriority());
                            FCMMessagingService.this.sendBroadcast(intent);
                            LogUtils.logInfo(FCMMessagingService.logTag, "## FCMMS getMessageHandler GroupRoomActivity state : " + GroupRoomActivity.getSavedRoomIndex());
                            // CHAT_RECEIVED is added only when the room being shown has this index
                            // and its saved state is 4 or 5. Otherwise only the list update above
                            // is sent.
                            if (GroupRoomActivity.getChatRoomIndex() == chatRoomIdx && (GroupRoomActivity.getSavedRoomIndex() == 4 || GroupRoomActivity.getSavedRoomIndex() == 5)) {
                                Intent intent2 = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                                intent2.putExtra("idx", Integer.valueOf(chatRoomIdx));
                                LogUtils.logDebug(FCMMessagingService.logTag, "## FCMMS getMessageHandler sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                                FCMMessagingService.this.sendBroadcast(intent2);
                                return;
                            }
                            return;
                        }
                    } else {
                        tag = FCMMessagingService.logTag;
                        logMessage = "## FCMMS getMessageHandler isStatusOK not success";
                    }
                    LogUtils.logDebug(tag, logMessage);
                } catch (Exception e) {
                    LogUtils.logConnectError(FCMMessagingService.this.getApplicationContext(), FCMMessagingService.logTag, e, "FCMMS getMessageHandler");
                }
            }
        };
    }

    /**
     * Each call uses its own UserManager, and the handler reads the HTTP request back from that
     * instance, so the manager is not shared with userSession.
     */
    private void requestUserInfo(String userIdx, String message, String feedIdx) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(getApplicationContext()));
        userInfoRequest.setUserIdx(userIdx);
        userManager.getUserByIdx(userInfoRequest, createUserInfoHandler(userManager, userIdx, message, feedIdx));
    }

    private ResponseListener createUserInfoHandler(final UserManager userCommand, final String userIdx, final String message, final String feedIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam httpRequest = userCommand.getHttpRequest();
                    if (httpRequest.handleResponse(FCMMessagingService.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // A set profile continues to the relation request. Both userIdx and
                        // feedIdx are parsed as int there, and a non-numeric value throws and is
                        // logged by the catch.
                        if (((UserInfo) httpRequest.getResult().getValue("user_info")).isProfileSet()) {
                            FCMMessagingService.this.requestUserRelation(Integer.valueOf(userIdx).intValue(), message, Integer.valueOf(feedIdx).intValue());
                        } else {
                            // When the profile is not set, the chain stops here: the notification
                            // opens the profile screen with is_user_blocked true and no feed
                            // number.
                            Intent intent = new Intent(FCMMessagingService.this.getApplicationContext(), ProfileAndFootPrintActivity.class);
                            intent.putExtra("from_activity", "FCMM");
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            // The notification id is the current time cast to int, so successive
                            // notifications get different ids and do not replace each other.
                            AppUtils.showNotification(FCMMessagingService.this.getApplicationContext(), (int) System.currentTimeMillis(), FCMMessagingService.this.getString(R.string.notification_title), message, intent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(FCMMessagingService.this, FCMMessagingService.logTag, e, "getUserByIdxHandler");
                }
            }
        };
    }

    private void requestUserRelation(int userIdx, String message, int feedIdx) {
        UserRelationRequest userRelationRequest = new UserRelationRequest();
        UserManager userManager = new UserManager();
        userRelationRequest.setToken(userManager.getKey(getApplicationContext()));
        userRelationRequest.setUserIdx(userIdx);
        userManager.getUserRelation(userRelationRequest, createUserRelationHandler(userManager, userIdx, message, feedIdx));
    }

    /**
     * Last step of the feed chain; on success it posts the notification that opens the profile
     * screen.
     */
    private ResponseListener createUserRelationHandler(final UserManager userCommand, final int userIdx, final String message, final int feedIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam httpRequest = userCommand.getHttpRequest();
                    if (httpRequest.handleResponse(FCMMessagingService.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState chatState = (ChatState) httpRequest.getResult().getValue("relation");
                        Intent intent = new Intent(FCMMessagingService.this.getApplicationContext(), ProfileAndFootPrintActivity.class);
                        intent.putExtra("from_activity", "FCMM");
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        // Unlike the unset-profile branch, this intent marks the user as not
                        // blocked and carries the feed index as a string in move_feed_num.
                        intent.putExtra("is_user_blocked", false);
                        intent.putExtra("move_feed_num", String.valueOf(feedIdx));
                        AppUtils.showNotification(FCMMessagingService.this.getApplicationContext(), (int) System.currentTimeMillis(), FCMMessagingService.this.getString(R.string.notification_title), message, intent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(FCMMessagingService.this, FCMMessagingService.logTag, e, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Shows nothing directly; the notification appears only after requestFeed and the two
     * follow-up requests succeed.
     */
    private void showProfileNotification(String message, String feedIdx) {
        requestFeed(message, feedIdx);
    }

    /**
     * Notifies only when the text is non-empty and the sender is not the current user. A null
     * userIdx counts as another sender.
     */
    private void processCouponNotification(PushMessage notiData) {
        String msg = notiData.getMessage();
        String userIdx = notiData.getUserIdx();
        if (msg == null || msg.isEmpty()) {
            LogUtils.logDebug(logTag, "## FCMMS processNotiExchange msg3 null");
            return;
        }
        if (userIdx == null || !userIdx.equals(this.userSession.getUserIdx(getApplicationContext()))) {
            Intent intent = new Intent(getApplicationContext(), CouponsActivity.class);
            intent.putExtra("from_activity", "FCMM");
            AppUtils.showNotification(getApplicationContext(), (int) System.currentTimeMillis(), getString(R.string.notification_title), msg, intent);
        }
    }

    /**
     * Same sender and message filter as the coupon handler, but the notification opens the
     * exchange screen.
     */
    private void processExchangeNotification(PushMessage notiData) {
        String msg = notiData.getMessage();
        String userIdx = notiData.getUserIdx();
        String coinType = notiData.getBalanceType();
        boolean isSnac = true;
        if (msg == null || msg.isEmpty()) {
            LogUtils.logDebug(logTag, "## FCMMS processNotiExchange msg3 null");
            return;
        }
        if (userIdx == null || !userIdx.equals(this.userSession.getUserIdx(getApplicationContext()))) {
            Intent intent = new Intent(getApplicationContext(), ExchangeActivity.class);
            intent.putExtra("from_activity", "FCMM");
            intent.addFlags(67108864);
            // The balance type is upper-cased and trimmed before matching the SNAC enum name. "
            // snac " gives isSnac true and the extra false; null or "coin" gives isSnac false and
            // the extra true.
            if (coinType == null || !coinType.toUpperCase().trim().equals(FeedTypes.CoinType.SNAC.name())) {
                isSnac = false;
            }
            intent.putExtra("fragment_exchange_request_type", isSnac ^ true);
            AppUtils.showNotification(getApplicationContext(), (int) System.currentTimeMillis(), getString(R.string.notification_title), msg, intent);
        }
    }

    /**
     * Fallback for any unmatched launch value; it has no message or sender check and always opens
     * the intro screen.
     */
    private void processIntroNotification(PushMessage notiData) {
        AppUtils.showNotification(getApplicationContext(), (int) System.currentTimeMillis(), getString(R.string.notification_title), notiData.getMessage(), new Intent(getApplicationContext(), IntroActivity.class));
    }

    private void processProfileNotification(PushMessage notiData) {
        String msg = notiData.getMessage();
        String userIdx = notiData.getUserIdx();
        String idx = notiData.getIdx();
        if (msg == null || msg.isEmpty()) {
            LogUtils.logDebug(logTag, "## FCMMS processNotiProfile msg3 null");
        } else if (userIdx == null || !userIdx.equals(this.userSession.getUserIdx(getApplicationContext()))) {
            showProfileNotification(msg, idx);
        }
    }

    /**
     * Handles a chat push. Empty text is dropped. A push from the current user continues only for
     * a solo room found in the local contacts.
     */
    private void processRoomNotification(PushMessage notiData) {
        String msg = notiData.getMessage();
        String userIdx = notiData.getUserIdx();
        String idx = notiData.getIdx();
        String title = notiData.getChatRoomTitle();
        if (msg == null || msg.isEmpty()) {
            LogUtils.logDebug(logTag, "## FCMMS processNotiRoom msg3 null");
            return;
        }
        boolean isOwnMessage;
        RoomInfo contact;
        if (userIdx == null || !userIdx.equals(this.userSession.getUserIdx(getApplicationContext()))) {
            isOwnMessage = false;
        } else {
            // Own messages are only handled for a solo chat room
            contact = DatabaseService.getInstance(getApplicationContext()).getContact(Integer.valueOf(idx));
            if (contact == null || !contact.getRoomTypeName().equals(FeedTypes.ChatMode.alone.name())) {
                return;
            }
            isOwnMessage = true;
        }
        // If the pushed room is the one in use, the message only broadcasts CHAT_RECEIVED at the
        // end. With room 12 in use, a push for 12 broadcasts, while a push for 7 takes the fetch
        // and notify path. An in-use value of 0 always takes the fetch and notify path.
        int onUseChatRoom = this.userSession.getOnUseChatRoom(getApplicationContext());
        if (onUseChatRoom == 0 || onUseChatRoom != Integer.valueOf(idx).intValue()) {
            int roomIdx = Integer.parseInt(idx);
            // Room index 0 is logged and dropped without fetching or notifying.
            if (roomIdx != 0) {
                Intent intent = new Intent(getApplicationContext(), GroupRoomActivity.class);
                intent.addFlags(67108864);
                intent.putExtra("from_activity", "FCMM");
                intent.putExtra("chat_room_idx", roomIdx);
                // New messages are fetched only while the app process is running. The request is
                // posted to the main looper, so it starts from the main thread.
                if (AppUtils.isProcessRunning(getApplicationContext(), "norraren.app.futurepia.messenger")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            FCMMessagingService.this.requestMessage(Integer.valueOf(idx).intValue());
                        }
                    });
                }
                // Own messages stop after the fetch and never notify.
                if (isOwnMessage) {
                    return;
                }
                contact = DatabaseService.getInstance(getApplicationContext()).getContact(Integer.valueOf(idx));
                // A notification is posted only when the room is missing from the local contacts
                // or is marked hidden; a known, visible room gets none.
                if (contact != null && !contact.isHidden()) {
                    return;
                }
                // Uses the room title as the notification title when present, otherwise the app's
                // default title.
                String string = (title == null || title.isEmpty()) ? getString(R.string.notification_title) : title;
                AppUtils.showNotification(getApplicationContext(), (int) System.currentTimeMillis(), string, msg, intent);
                return;
            }
            LogUtils.logInfo(logTag, "## FCMMS processNotiRoom room idxInt 0");
            return;
        }
        Intent intent2 = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
        intent2.putExtra("idx", Integer.valueOf(idx));
        LogUtils.logDebug(logTag, "## FCMMS sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
        sendBroadcast(intent2);
    }

    /**
     * Runs on the main looper. It broadcasts TALK_READ only when the pushed room is the one in use
     * (non-zero); for any other room it does nothing.
     */
    private void processTalkReadNotification(final PushMessage notiData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String idx = notiData.getIdx();
                int onUseChatRoom = FCMMessagingService.this.userSession.getOnUseChatRoom(FCMMessagingService.this.getApplicationContext());
                if (onUseChatRoom != 0 && onUseChatRoom == Integer.valueOf(idx).intValue()) {
                    Intent intent = new Intent("norraren.app.futurepia.TALK_READ");
                    intent.putExtra("idx", Integer.valueOf(idx));
                    LogUtils.logDebug(FCMMessagingService.logTag, "## FCMMS sendBroadcast norraren.app.futurepia.TALK_READ");
                    FCMMessagingService.this.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Wallet pushes use the same text and sender filter. The notification opens the history screen
     * with the push's balance type wrapped in a WalletInfo.
     */
    private void processHistoryNotification(PushMessage notiData) {
        String msg = notiData.getMessage();
        String userIdx = notiData.getUserIdx();
        String balanceType = notiData.getBalanceType();
        if (msg == null || msg.isEmpty()) {
            LogUtils.logDebug(logTag, "## FCMMS processNotiProfile msg3 null");
        } else if (userIdx == null || !userIdx.equals(this.userSession.getUserIdx(getApplicationContext()))) {
            WalletInfo wallet = new WalletInfo();
            wallet.setBalanceType(balanceType);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), HistoryActivity.class);
            intent.addFlags(872415232);
            intent.putExtra("coin_type", wallet);
            intent.putExtra("from_activity", "FCMM");
            AppUtils.showNotification(getApplicationContext(), (int) System.currentTimeMillis(), getString(R.string.notification_title), msg, intent);
        }
    }

    /**
     * Requests a single feed item: the page field is set to the feed index, and total, size and
     * offset are parsed from string resources. A non-numeric feedIdx throws before any request is
     * sent.
     */
    private void requestFeed(String message, String feedIdx) {
        FeedManager feedManager = new FeedManager();
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        pageInfo.setPage(Integer.valueOf(feedIdx));
        pageInfo.setToken(new UserManager().getKey(getApplicationContext()));
        pageInfo.setTotal(Integer.valueOf(getApplicationContext().getString(R.string.common_num_one)));
        pageInfo.setSize(Integer.valueOf(getApplicationContext().getString(R.string.common_num_one)));
        pageInfo.setOffset(Integer.valueOf(getApplicationContext().getString(R.string.common_num_zero)));
        feedManager.getFeedByIdx(pageInfo, createFeedByIdxHandler(feedManager, message, feedIdx));
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Saves the new token and a refresh flag in the session store for later use.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.logDebug(logTag, "### FCMMS onNewToken : " + token);
        this.userSession.setRefreshToken(getApplicationContext(), true);
        this.userSession.setToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        StringBuilder sb;
        LogUtils.logDebug(logTag, "## FCMMS onMessageReceived from : " + remoteMessage.getFrom());
        try {
            Map<String, String> data = remoteMessage.getData();
            // A null data map ends handling before any broadcast.
            if (data == null) {
                LogUtils.logInfo(logTag, "## FCMMS getData null");
                return;
            }
            sb = new StringBuilder();
            sb.append("## FCMMS getData : ");
            sb.append(remoteMessage.getData());
            LogUtils.logInfo(logTag, sb.toString());
            PushMessage pushMessage = new PushMessage();
            // Each field is copied from a fixed data key; a missing key leaves that field null.
            pushMessage.setMessage(data.get("data3"));
            pushMessage.setUserIdx(data.get("user_idx"));
            pushMessage.setLaunch(data.get("launch"));
            pushMessage.setIdx(data.get("idx"));
            pushMessage.setBalanceType(data.get("balance_type"));
            pushMessage.setChatRoomTitle(data.get("chat_room_title"));
            LogUtils.logInfo(logTag, "## FCMMS msg : " + pushMessage.getMessage() + ", userIdx : " + pushMessage.getUserIdx() + ", launch : " + pushMessage.getLaunch() + ", idx : " + pushMessage.getIdx() + ", balance_type : " + pushMessage.getBalanceType());
            // Room and talk_read pushes clear this flag. Every other launch, including the
            // fallback, sends both alarm-history broadcasts, even when its handler filtered the
            // notification out.
            boolean updateAlarmHistory = true;
            // A null launch value makes the string switch throw; the catch below absorbs it and
            // nothing is shown or broadcast.
            switch (pushMessage.getLaunch()) {
                case "feed":
                case "profile":
                    processProfileNotification(pushMessage);
                    break;
                case "room":
                    processRoomNotification(pushMessage);
                    updateAlarmHistory = false;
                    break;
                case "talk_read":
                    processTalkReadNotification(pushMessage);
                    updateAlarmHistory = false;
                    break;
                case "wallet":
                    processHistoryNotification(pushMessage);
                    break;
                case "exchange":
                    processExchangeNotification(pushMessage);
                    break;
                case "coupon":
                    processCouponNotification(pushMessage);
                    break;
                default:
                    processIntroNotification(pushMessage);
                    break;
            }
            if (updateAlarmHistory) {
                sendBroadcast(new Intent("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.from.fcm"));
                sendBroadcast(new Intent("norraren.app.futurepia.messenger.tab.alarmhistorytab.add"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
