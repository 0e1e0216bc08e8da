/*
 * Links a push-messaging client to the app's chat data. It subscribes to one topic per stored chat
 * room and turns incoming "cmd|room|arg" payloads into database writes, server fetches and local
 * broadcasts. It also publishes outgoing commands that other code queues through a broadcast.
 * startService runs connectMqtt on a worker thread and starts the send loop; a failed connect or a
 * lost connection schedules a retry through the handler, which waits for a mobile or Wi-Fi network
 * first. topicNames and topicRegistry record the subscribed topics and are shared by the connect
 * path, the subscribe and unsubscribe threads and the topic receivers. pendingMessages is the
 * outgoing queue shared by sendPush and sendRunnable.
 */
package norraren.app.futurepia.messenger.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import org.valradex.client.Callback;
import org.valradex.client.Comms;
import org.valradex.client.MqttException;
import org.valradex.client.ClientFactory;
import org.valradex.client.NotConnectedException;
import org.valradex.client.DisconnectFailedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * Implements Runnable so startService can run the first connect on workerThread, and Callback so
 * the client can report incoming payloads and a lost connection to this object.
 */
public class MqttPushService implements Runnable, Callback {
    private static String TAG = "MQTT";

    /**
     * Receivers are registered only when context is non-null, but the connect and broadcast paths
     * use context without a check, so callers must pass a real Context. stopService unregisters
     * the same three receivers, so it pairs with exactly one construction.
     */
    public MqttPushService(Context context) {
        this.context = context;
        // Field initializers such as handler, sendRunnable and the receivers run before this body,
        // so the receivers passed below are already built.
        this.pendingMessages = new ArrayList<>();

        if (this.context != null){
            registerAppReceiver(pushReceiver, "norraren.app.futurepia.mqtt.send");
            registerAppReceiver(topicRegisterReceiver, "norraren.app.futurepia.mqtt.topic.register");
            registerAppReceiver(topicUnregisterReceiver, "norraren.app.futurepia.mqtt.topic.unregister");
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent by this app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        ContextCompat.registerReceiver(this.context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Outgoing commands travel as a broadcast that pushReceiver turns into a payload. For example,
     * cmd 1 and room 42 publish "1|42" to topic MQTT_SNAC42, or to MQTT_SNAC_DEV42 when
     * Prefs.publicPublish is set.
     */
    public static void sendPushCommand(Context context, int cmd, int chatRoomIdx) {
        Intent intent = new Intent("norraren.app.futurepia.mqtt.send");
        intent.putExtra("PUSH_CMD", cmd);
        intent.putExtra("PUSH_ARG_CHAT_ROOM_IDX", chatRoomIdx);
        context.sendBroadcast(intent);
    }

    /**
     * pushReceiver appends PUSH_ARG_1 as a third field. For example, cmd 13, room 42 and arg1 7
     * give "13|42|7", which deliverMessage on receiving devices routes to blockMember(42, 7). An
     * arg1 equal to Integer.MIN_VALUE counts as absent and is dropped.
     */
    public static void sendPushCommandWithArg(Context context, int cmd, int chatRoomIdx, int arg1) {
        Intent intent = new Intent("norraren.app.futurepia.mqtt.send");
        intent.putExtra("PUSH_CMD", cmd);
        intent.putExtra("PUSH_ARG_CHAT_ROOM_IDX", chatRoomIdx);
        intent.putExtra("PUSH_ARG_1", arg1);
        context.sendBroadcast(intent);
    }

    /**
     * Handles command 12. It removes the local room row, then sends CHAT_ROOM_UPDATE_IN_DB with
     * use_refeed -1 and no authority extra so open lists refresh.
     */
    private void deleteChatRoomInfo(int ri) {
        LogUtils.logInfo(TAG, "## __deleteChatRoomInfo rI : " + ri);

        deleteChatRoomData(ri);

        sendChatRoomBroadcast("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB", ri, null, -1);
    }

    private void removeChatRoomUser(int ri, int ui) {
        DatabaseService db = DatabaseService.getInstance(this.context);
        db.deleteChatRange(ri, ui);
    }

    /**
     * Handles command 13. When the blocked user is the current user, it drops the room's topic,
     * trims and marks the stored chat through markRoomLeft, and sends CHAT_ROOM_BLOCK_MEMBER. For
     * anyone else it only sends CHAT_ROOM_UPDATE_IN_DB.
     */
    private void blockMember(int ri, int ui) {
        LogUtils.logInfo(TAG, "## __blockMember rI : room_idx = " + ri + ", user_idx = " + ui);

        removeChatRoomUser(ri, ui);
        UserManager um = new UserManager();
        String uo = um.getUserIdx(this.context);


        // The comparison is done on strings, so getUserIdx must return a non-null value here or
        // equals throws NullPointerException.
        if (uo.equals(String.valueOf(ui))){
            // The unsubscribe is routed through the broadcast so that topicUnregisterReceiver's
            // topicRegistry check decides whether a broker call is needed.
            Intent i = new Intent("norraren.app.futurepia.mqtt.topic.unregister");
            i.putExtra("MQTT_TOPIC", ri);
            this.context.sendBroadcast(i);
            this.markRoomLeft(ri);

            sendChatRoomBroadcast("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER", ri, null, -1);
        }else {

            sendChatRoomBroadcast("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB", ri, null, -1);
        }

    }

    /**
     * The fetch is asynchronous, so this broadcast usually goes out before the server answers.
     * checkUserAuthority later sends a second CHAT_ROOM_UPDATE_IN_DB carrying the authority and
     * last read index.
     */
    private void updateChatRoomInfo(int ri) {
        LogUtils.logInfo(TAG, "## __updateChatRoomInfo rI : " + ri);

        // 채팅방 정보 업데이트하여 채팅 리스트 새로고침
        getChatRoomInfo(ri);

        sendChatRoomBroadcast("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB", ri,null, -1);
    }

    /**
     * Starts a chain that runs getChatRoomInfo, then saveChatRoom, then getChatRoomUsers when the
     * member count is above 0, then checkUserAuthority. Each step starts inside the previous
     * step's response listener, so the order holds even though every call is asynchronous.
     */
    private void getChatRoomInfo(int ri) {
        UserManager um = new UserManager();

        ChatRoomInfoRequest request = new ChatRoomInfoRequest();
        request.setUserToken(um.getKey(this.context));
        request.setChatRoomIdx(ri);

        ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomInfo(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A new ChatRoomManager is created for each call, and the listener reads the
                    // parsed result back from that same instance.
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ChatRoomDetails chatRoomInfo = (ChatRoomDetails) request.getResult().getValue("chat_room_info");
                        LogUtils.logInfo(TAG, "## __getChatRoomInfo useRefeed : " + chatRoomInfo.getLastReadIndex());

                        if (chatRoomInfo != null) {
                            saveChatRoom(chatRoomInfo);

                            // A member count of 0 or less skips the user list and goes straight to
                            // the authority check.
                            if (chatRoomInfo.getMemberCount() > 0) {
                                getChatRoomUsers(chatRoomInfo);
                            } else {
                                checkUserAuthority(chatRoomInfo);
                            }
                        }
                    }

                } catch (Exception ex) {
                    LogUtils.logConnectError(context, TAG, ex, "ChatRoomInfo");
                }
            }
        });
    }

    /**
     * The room row is written before the topic is requested. getMaxMembers() is used as the room
     * index both for the group subscription and for the topic broadcast. topicRegisterReceiver
     * subscribes only when the index is not yet in topicRegistry, so saving the same room again
     * adds no duplicate subscription.
     */
    private void saveChatRoom(ChatRoomDetails chatRoomInfo) {
        if (chatRoomInfo == null)
            return;
        LogUtils.logInfo(TAG, "## __saveChatRoom before : useRefeed : " + chatRoomInfo.getLastReadIndex());

        DatabaseService db = DatabaseService.getInstance(context);
        RoomInfo info = new RoomInfo(chatRoomInfo);
        db.insertContact(info);


        AppUtils.updateGroupSubscription(this.context, chatRoomInfo.getMaxMembers(), true);

        Intent i = new Intent("norraren.app.futurepia.mqtt.topic.register");
        i.putExtra("MQTT_TOPIC", chatRoomInfo.getMaxMembers());
        this.context.sendBroadcast(i);
    }

    private void getChatRoomUsers(ChatRoomDetails chatRoom) {
        UserManager um = new UserManager();
        RankedEntry paramaters = new RankedEntry();
        paramaters.setUserToken(um.getKey(this.context));
        paramaters.setChatRoomIdx(chatRoom.getMaxMembers());
        paramaters.setPage(1);
        // Fetches everything in one page sized to the member count, with 10 as the fallback for a
        // negative count. For example, 25 members gives page 1 with limit 25. The only caller
        // arrives here with a count above 0.
        paramaters.setLimit(chatRoom.getMemberCount() < 0 ? 10 : chatRoom.getMemberCount());
        paramaters.setSortBy("");
        paramaters.setFilter("");

        ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomUserList(paramaters, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ArrayList<norraren.app.futurepia.messenger.chatroom2.ChatMessage> list = (ArrayList<norraren.app.futurepia.messenger.chatroom2.ChatMessage>) request.getResult().getValue("chat_room_user_list");
                        saveChatRoomUsers(chatRoom.getMaxMembers(), list);
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError(context, TAG, ex, "chatRoomUser");
                } finally {
                    // Running in finally means the authority check follows whether the user list
                    // succeeded, failed or threw, so the chain always reaches its final broadcast
                    // attempt.
                    checkUserAuthority(chatRoom);
                }
            }
        });
    }

    /**
     * Last step of the room refresh chain. Its broadcast carries the ReceiptNotificationSettings
     * under "chat_room_suer_authority" and the room's last read index under "use_refeed".
     */
    private void checkUserAuthority(ChatRoomDetails chatRoom) {
        UserManager um = new UserManager();
        NumberedNote params = new NumberedNote(chatRoom.getMaxMembers(), um.getKey(this.context));

        ChatRoomManager manager = new ChatRoomManager();
        manager.checkUserAuthority(params, new ResponseListener(){
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ReceiptNotificationSettings cns = (ReceiptNotificationSettings)request.getResult().getValue("user_authority");

                        sendChatRoomBroadcast("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB", chatRoom.getMaxMembers(), cns, chatRoom.getLastReadIndex());
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError(context, TAG, ex, "getCheckUserAuthority");
                }
            }
        });
    }

    /**
     * Handles command 1. When the room open in the UI matches cRI, the open screen is told through
     * CHAT_RECEIVED and does its own loading. Otherwise new messages are fetched and stored here
     * so the room list stays current.
     */
    private void sendTalkMessageBroadcast(final int cRI) {

        final UserManager um = new UserManager();
        int uOCRI = um.getOnUseChatRoom(this.context);
        LogUtils.logInfo(TAG, "## __sendBroadcastTalkMessage uOCRI : " + uOCRI + ", cRi : " + cRI);

        // getOnUseChatRoom returning 0 is treated as no room open, so 0 never matches.
        if (uOCRI != 0 && uOCRI == Integer.valueOf(cRI)) {
            LogUtils.logInfo(TAG, "## __sendBroadcastTalkMessage ri" + cRI);

            Intent k = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
            k.putExtra("idx", cRI);
            this.context.sendBroadcast(k);
        } else {
            LogUtils.logInfo(TAG, "## __sendBroadcastTalkMessage getMessage ri : " + cRI);

            // Posting to the main looper moves the fetch onto the main thread, whichever thread
            // delivered the push.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    fetchMessages(um.getKey(context), cRI);
                }
            });

        }
    }

    /**
     * Sends the user token, the room index and the getChatCountSince value for that room.
     * createGetMessageCallback handles the reply, so nothing is written here.
     */
    private void fetchMessages(String uT, final int cRI) {
        LogUtils.logInfo(TAG, "## getMessage cRI : " + cRI);

        DatabaseService db = DatabaseService.getInstance(this.context);

        ThreadInfo params = new ThreadInfo();
        params.setTitle(uT);
        params.setLevel(cRI);
        params.setCount(db.getChatCountSince(cRI));

        final ChatManager manager = new ChatManager();
        manager.requestMessage(params, createGetMessageCallback(manager, cRI));
    }

    /**
     * Stores the returned messages, then broadcasts UPDATE_LAST_CHAT_IN_LIST using the first
     * message's getPriority() as the room index. CHAT_RECEIVED follows only under the condition in
     * the comment below.
     */
    private ResponseListener createGetMessageCallback(final ChatManager manager, final int cRI) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        List<ChatMessage> list = AppUtils.castList(request.getResult().getValue("get_msg"), ChatMessage.class);
                        if (list != null && !list.isEmpty()) {
                            DatabaseService db = DatabaseService.getInstance(context);
                            long[] ids = db.insertChatInfos(list);

                            // An empty insert result is only logged; the list update broadcast
                            // still goes out afterwards.
                            if (ids == null || ids.length == 0) {
                                LogUtils.logInfo(TAG, "## mqtt getMessageHandler list null or empty");
                            }

                            Intent i = new Intent("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
                            i.putExtra("chat_room_idx", list.get(0).getPriority());
                            context.sendBroadcast(i);
                            LogUtils.logInfo(TAG, "## mqtt getMessageHandler GroupRoomActivity state : " + GroupRoomActivity.getSavedRoomIndex());

                            // 현재 채팅방이 이 방이고 상태가 4 또는 5일 때만 메세지를 보내준다.
                            if ((GroupRoomActivity.getChatRoomIndex() == cRI) && (GroupRoomActivity.getSavedRoomIndex() == 4 || GroupRoomActivity.getSavedRoomIndex() == 5)) {
                                Intent k = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                                k.putExtra("idx", Integer.valueOf(cRI));
                                LogUtils.logDebug(TAG, "## mqtt getMessageHandler sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                                context.sendBroadcast(k);
                            }
                        } else {
                            LogUtils.logDebug(TAG, "## mqtt getMessageHandler list null");
                        }
                    } else {
                        LogUtils.logDebug(TAG, "## mqtt getMessageHandler isStatusOK not success");
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError(context, TAG, ex, "mqtt getMessageHandler");
                }
            }
        };
    }

    /**
     * Handles command 2. The read event is forwarded only while that room is open; otherwise it is
     * dropped and nothing is stored.
     */
    private void sendTalkReadBroadcast(int idx) {
        LogUtils.logInfo(TAG, "## __sendBroadcastTalkRead rI : " + idx);

        UserManager um = new UserManager();
        int uOCRI = um.getOnUseChatRoom(this.context);

        if (uOCRI != 0 && uOCRI == idx) {
            LogUtils.logInfo(TAG, "## sendBroadcast ACTION_CHAT_TALK_READ");

            Intent k = new Intent("norraren.app.futurepia.TALK_READ");
            k.putExtra("idx", idx);
            this.context.sendBroadcast(k);
        }
    }

    /**
     * Handles command 3 with the same rule: TALK_READ_HIDDEN goes out only while that room is
     * open.
     */
    private void sendTalkReadHiddenBroadcast(int idx) {
        LogUtils.logInfo(TAG, "## __sendBroadcastTalkReadHidden rI : " + idx);

        UserManager um = new UserManager();
        int uOCRI = um.getOnUseChatRoom(this.context);

        if (uOCRI != 0 && uOCRI == idx) {
            LogUtils.logInfo(TAG, "## sendBroadcast ACTION_CHAT_TALK_READ_HIDDEN");

            Intent k = new Intent("norraren.app.futurepia.TALK_READ_HIDDEN");
            k.putExtra("idx", idx);
            context.sendBroadcast(k);
        }
    }

    /**
     * use_refeed is always present, with -1 meaning no index is known. The authority extra is
     * added only when non-null, so receivers must handle its absence. For example,
     * deleteChatRoomInfo(42) sends chat_room_idx 42 and use_refeed -1 only.
     */
    private void sendChatRoomBroadcast(String action, int ri, ReceiptNotificationSettings authority, int lastReadIndex) {
        LogUtils.logInfo(TAG, "## __sendBroadCastToChatRoom action : " + action + ", cRI : " + ri);

        Intent i = new Intent(action);
        i.putExtra("chat_room_idx", ri);
        i.putExtra("use_refeed", lastReadIndex);
        if (authority != null) {
            i.putExtra("chat_room_suer_authority", authority);
        }
        context.sendBroadcast(i);
    }

    private void deleteChatRoomData(int ri) {
        DatabaseService db = DatabaseService.getInstance(this.context);
        db.countContacts(ri);

        db.deleteContact(ri);
    }

    /**
     * ci comes from getChatCountSince for the room. Chats before ci are deleted first, then the
     * message at ci is looked up; if it exists it is marked read and written back.
     */
    private void markRoomLeft(int ri) {
        DatabaseService db = DatabaseService.getInstance(this.context);

        int ci = db.getChatCountSince(ri);

        db.deleteAllChatBeforeMsgIndex(ri, ci);

        ChatMessage chatInfo = db.getChatInfoByIds(ri, ci);
        if (chatInfo != null) {
            chatInfo.setRead(true);
            db.updateChatInfo(chatInfo);
        }
    }

    /**
     * Each user is wrapped in a MessageRecord tagged with ri, and all are inserted in one batch. A
     * null or empty list inserts nothing.
     */
    private void saveChatRoomUsers(int ri, ArrayList<norraren.app.futurepia.messenger.chatroom2.ChatMessage> chatUserList) {
        DatabaseService db = DatabaseService.getInstance(context);

        db.countContacts(ri);

        if (chatUserList != null && !chatUserList.isEmpty()) {
            ArrayList<MessageRecord> userList = new ArrayList<>();

            for (norraren.app.futurepia.messenger.chatroom2.ChatMessage user : chatUserList) {
                userList.add(new MessageRecord(user, ri));
            }

            db.insertReactions(userList);
        }
    }

    /**
     * One queued outgoing publish: uid holds the full topic string and message holds the payload
     * text.
     */
    public static class PushMessage {
        public String uid;
        public String message;
    }

    private Context context;

    /**
     * workerThread runs the first connect. keepAliveThread is replaced on each successful connect.
     * sendThread runs sendRunnable, and the Thread object itself is the monitor used for wait and
     * notify.
     */
    private Thread workerThread;
    private Thread keepAliveThread;
    private Thread sendThread;

    /**
     * Replaced by every connectMqtt and set to null only by stopService. The connect, send,
     * keep-alive and subscribe threads all read it.
     */
    private Comms mqttClient;

    /**
     * topicNames holds full topic strings and is rebuilt from the database on each connect.
     * topicRegistry maps a room index to 1 once it is subscribed. The topic receivers use the
     * registry to skip repeated subscribe or unsubscribe requests, and a missing key reads as 0.
     */
    private ArrayList<String> topicNames = new ArrayList<>();
    private SparseIntArray topicRegistry = new SparseIntArray();

    /**
     * pendingMessages also serves as the lock for every read and write of the queue.
     */
    private ArrayList<PushMessage> pendingMessages;

    /**
     * connectMqtt catches its own failures and schedules retries, so this outer catch only covers
     * what escapes it.
     */
    @Override
    public void run() {
        try {
            connectMqtt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one-argument Handler constructor binds to the constructing thread's Looper, so the
     * service must be built on a thread that has one. Message 0 means "reconnect". With a network,
     * the blocking connect runs on a fresh thread rather than the looper thread; without one, the
     * check repeats every 5000 ms.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message arg0) {

            if(isNetworkAvailable(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connectMqtt();
                    }
                }).start();
            }
            else if(handler != null) {
                handler.sendEmptyMessageDelayed(0, 5000);
            }
            return true;
        }
    });

    private void connectMqtt() {
        // Cancels queued retries so a connect started from elsewhere does not leave a second
        // reconnect pending.
        handler.removeMessages(0);

        try {
            // Failures while closing the old client are ignored so a dead client never prevents
            // creating a new one.
            if (mqttClient != null) {
                mqttClient.close();
                mqttClient.shutdown();
            }
        } catch (Exception ex) {
            ;
        }

        try {
            mqttClient = ClientFactory.createClient("tcp://mqtt.chat.example@4008", null);
            // The device's ANDROID_ID is used as the client identifier passed to connect.
            String uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtils.logDebug("MqttDebug", "uniqueID : " + uniqueID);
            if (mqttClient != null) {
                mqttClient.connect(uniqueID,true, (short) 900);
                // The callback is set right after connect; payloads arrive through deliverMessage
                // and drops through connectionLost.
                mqttClient.setCallback(this);

            }

            // topicNames is rebuilt to mirror the stored room list on each connect, while
            // topicRegistry is only added to here.
            if (topicNames != null) {
                topicNames.clear();
            }

            List<RoomInfo> roomList = DatabaseService.getInstance(this.context).getContactList();
            for (RoomInfo n : roomList) {
                // Topic format is prefix plus room code, for example room code 42 gives
                // MQTT_SNAC42, or MQTT_SNAC_DEV42 when Prefs.publicPublish is set. subscribeTopic,
                // unsubscribeTopic and pushReceiver build the same string, so all four must stay
                // in step.
                String topic = (Prefs.publicPublish == true ? "MQTT_SNAC_DEV" : "MQTT_SNAC") + n.getRoomCode();
                if (topicNames != null) {
                    topicNames.add(topic);
                }

                if (topicRegistry != null) {
                    topicRegistry.put(n.getRoomCode(), 1);
                }
                LogUtils.logDebug("MqttDebug", "topic : " + topic);
            }

            if (topicNames != null && topicNames.size() > 0) {

                // Parallel arrays subscribe every topic in one call, each at QoS 2.
                String[] topics = new String[topicNames.size()];
                int[] qoS = new int[topicNames.size()];

                for(int i = 0;i < qoS.length;i++)
                {
                    topics[i] = topicNames.get(i);
                    qoS[i] = 2;
                }


                if (mqttClient != null) {
                    mqttClient.subscribe(topics, qoS);
                }

            }

            // Keep-alive starts only after connect and subscribe both succeed.
            startKeepAlive();
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure in the connect path closes the client, stops keep-alive and retries in
            // 5000 ms through the handler, which first waits for a network.
            try {
                if (mqttClient != null) {
                    mqttClient.close();
                }
            } catch (DisconnectFailedException e1) {
                e1.printStackTrace();
            }

            if (keepAliveThread != null && keepAliveThread.isAlive()) {
                keepAliveThread.interrupt();
            }

            keepAliveThread = null;

            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 5000);
            }

        }
    }

    /**
     * Interrupting the previous thread first leaves at most one keep-alive loop running for the
     * current connection.
     */
    private void startKeepAlive() {
        if (keepAliveThread != null && keepAliveThread.isAlive()) {
            keepAliveThread.interrupt();
        }

        keepAliveThread = null;
        keepAliveThread = new Thread(

                new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Thread.interrupted clears the flag. An interrupt during the sleep
                            // throws InterruptedException, which the outer catch absorbs, ending
                            // the thread either way.
                            while (!Thread.interrupted()) {

                                try {
                                    if (mqttClient != null)
                                        mqttClient.deliverMessage("keepalive", "keepalive".getBytes(), 0, false);
                                } catch (MqttException e) {
                                    e.printStackTrace();
                                }

                                Thread.sleep(5 * 60 * 1000);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // End of run
                });

        if (keepAliveThread != null) {
            keepAliveThread.start();
        }
    }

    /**
     * Runs off the caller's thread because subscribe talks to the broker. The registry is marked
     * before the broker call, so a failed subscribe still reads as 1 and topicRegisterReceiver
     * skips that room afterwards.
     */
    public void subscribeTopic(final int idx) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] qos = new int[1];
                qos[0] = 2;
                String topic = (Prefs.publicPublish ? "MQTT_SNAC_DEV" : "MQTT_SNAC") + idx;
                LogUtils.logDebug("MqttDebug", "topic : " + topic);
                if (topicNames != null) {
                    topicNames.add(topic);
                }

                if (topicRegistry != null) {
                    topicRegistry.put(idx, 1);
                }

                try {
                    if (mqttClient != null) {
                        mqttClient.subscribe(new String[]{topic}, qos);
                    }
                } catch (MqttException e) {

                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns true only when the active network is mobile or Wi-Fi. Any other type, or no active
     * network at all, returns false and keeps the handler polling.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null) {
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Mobile or Wi-Fi network is present
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Local bookkeeping is updated before the broker call, so a failed unsubscribe still clears
     * the room from topicRegistry.
     */
    public void unsubscribeTopic(final int idx) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String topic = (Prefs.publicPublish ? "MQTT_SNAC_DEV" : "MQTT_SNAC") + idx;

                    if (topicNames != null) {
                        for (String s : topicNames) {
                            // Only the first matching entry is removed. The break is required
                            // because continuing a for-each after remove would throw
                            // ConcurrentModificationException.
                            if (topic.equals(s)) {
                                topicNames.remove(s);
                                break;
                            }
                        }
                    }

                    if (topicRegistry != null) {
                        topicRegistry.delete(idx);
                    }

                    if (mqttClient != null) {
                        mqttClient.unsubscribe(new String[]{topic});
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Queues first, then wakes the send loop by notifying on the sendThread object, which is the
     * same monitor the loop waits on. If sendThread is null, the message stays queued until
     * startService starts a new loop.
     */
    public void sendPush(String uid, String message) {
        LogUtils.logInfo(TAG, "## sendPush uid : " + uid + ", msg : " + message);

        PushMessage msg = new PushMessage();
        msg.uid = uid;
        msg.message = message;

        synchronized (pendingMessages) {
            if (pendingMessages != null) {
                pendingMessages.add(msg);
            }
        }

        if (sendThread != null) {
            synchronized (sendThread) {
                sendThread.notify();
            }
        }
    }

    /**
     * Reads the head of the queue without removing it and removes it only after a successful
     * publish, so a failed publish retries the same message. NotConnectedException reconnects on
     * this thread and pauses 10 ms; other errors pause 500 ms. Messages are published at QoS 2 to
     * the topic in uid.
     */
    private Runnable sendRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }

                    PushMessage sendPushMessage = null;
                    synchronized (pendingMessages) {
                        if (pendingMessages.size() > 0) {
                            sendPushMessage = pendingMessages.get(0);
                        }
                    }
                    if (sendPushMessage != null) {

                        try {
                            LogUtils.logInfo(TAG, "## mSendPushRunnable mMQTTClient.publish uid : " + sendPushMessage.uid + ", msg : " + sendPushMessage.message);

                            if (mqttClient != null) {
                                mqttClient.deliverMessage(sendPushMessage.uid, sendPushMessage.message.getBytes(), 2, false);
                            }

                            synchronized (pendingMessages) {
                                pendingMessages.remove(sendPushMessage);
                            }
                        } catch (NotConnectedException me) {
                            me.printStackTrace();
                            connectMqtt();
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Thread.sleep(500);
                        }

                    } else {
                        try {
                            // sendThread is copied because stopService can set the field to null.
                            // The emptiness check is repeated while holding this monitor: sendPush
                            // adds before it notifies, and its notify needs the monitor that wait
                            // releases, so a message added between the two checks is never missed.
                            Thread lock = sendThread;
                            if (lock != null) {
                                synchronized (lock) {
                                    boolean empty;
                                    synchronized (pendingMessages) {
                                        empty = pendingMessages.isEmpty();
                                    }
                                    if (empty) {
                                        lock.wait();
                                    }
                                }
                            }else {
                                // With no sendThread set, the loop polls every 100 ms instead of
                                // waiting.
                                Thread.sleep(100);
                            }
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns a send broadcast into a queued publish. Missing extras default to 0, so a broadcast
     * without them queues "0|0" to topic MQTT_SNAC0.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("PUSH_CMD", 0);
            int cRI = intent.getIntExtra("PUSH_ARG_CHAT_ROOM_IDX", 0);
            String topic = (Prefs.publicPublish ? "MQTT_SNAC_DEV" : "MQTT_SNAC") + cRI;
            StringBuilder sb = new StringBuilder();
            sb.append(cmd).append("|").append(cRI);
            final int extraArg1 = intent.getIntExtra("PUSH_ARG_1", Integer.MIN_VALUE);
            if (extraArg1 != Integer.MIN_VALUE) {
                sb.append("|").append(extraArg1);
            }

            sendPush(topic, sb.toString());

            LogUtils.logInfo(TAG, "## mPushBroadcastReceiver onReceive cmd : " + cmd + ", chatRoomIdx : " + cRI + ", arg1 :" + extraArg1 + ", topic : " + topic);

        }
    };

    /**
     * The connect and send loops start independently; pushes queued before the connect finishes
     * wait in pendingMessages and are retried after a failed publish.
     */
    public void startService() {
        workerThread = new Thread(this);
        workerThread.start();

        sendThread = new Thread(sendRunnable);
        sendThread.start();
    }

    /**
     * Topic bookkeeping and pendingMessages are kept, so unsent messages remain queued if
     * startService is called again on this instance.
     */
    public void stopService() {
        if (this.context != null) {
            this.context.unregisterReceiver(pushReceiver);
            this.context.unregisterReceiver(topicRegisterReceiver);
            this.context.unregisterReceiver(topicUnregisterReceiver);
        }

        if (keepAliveThread != null && keepAliveThread.isAlive()) {
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }

        if (handler != null) {
            handler.removeMessages(0);
        }

        // Closing can block on the network, so it runs on its own thread. mqttClient becomes null
        // only after the close attempt.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mqttClient != null) {
                    try {
                        mqttClient.close();
                    } catch (DisconnectFailedException e) {
                        e.printStackTrace();
                    }
                }
                mqttClient = null;
            }
        });

        t.start();

        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
        }
        sendThread = null;

        handler.removeMessages(0);
    }

    /**
     * Ignores indexes of 0 or less, including the 0 used when the extra is missing, and rooms
     * already marked 1 in topicRegistry.
     */
    private BroadcastReceiver topicRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int idx = intent.getIntExtra("MQTT_TOPIC", 0);
            if (idx > 0 && topicRegistry != null && topicRegistry.get(idx) != 1) {
                subscribeTopic(idx);
                LogUtils.logInfo(TAG, "## mTopicRegisterBroadcastReceiver addTopic ri : " + idx);
            }
        }
    };

    /**
     * Acts only on positive indexes that topicRegistry marks as subscribed, so unknown rooms cause
     * no broker call.
     */
    private BroadcastReceiver topicUnregisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int idx = intent.getIntExtra("MQTT_TOPIC", 0);
            if (idx > 0 && topicRegistry != null && topicRegistry.get(idx) == 1) {
                unsubscribeTopic(idx);
                LogUtils.logInfo(TAG, "## mTopicUnRegisterBroadcastReceiver removeTopic ri : " + idx);
            }
        }
    };

    /**
     * Closes the client, stops keep-alive and asks the handler to reconnect after 1000 ms, and the
     * handler then waits for a network in 5000 ms steps. mqttClient becomes null only in
     * stopService, so a loss after stopping schedules no reconnect.
     */
    @Override
    public void connectionLost() {
        if (mqttClient != null) {
            mqttClient.close();
        }

        if (keepAliveThread != null && keepAliveThread.isAlive()) {
            keepAliveThread.interrupt();
        }

        if (mqttClient != null) {
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void deliverMessage(String topic, byte[] pyld, int qos, boolean retained) {
        String msg = new String(pyld);

        LogUtils.logInfo("## MQTT publishArrived", "msg : " + msg);

        String[] msgs = msg.split("\\|");

        if (msgs.length > 1) {
            try {
                int cmd = Integer.parseInt(msgs[0]);
                int ri = Integer.parseInt(msgs[1]);

                switch (cmd) {
                    case 1:
                        sendTalkMessageBroadcast(ri);
                        break;
                    case 2:
                        sendTalkReadBroadcast(ri);
                        break;
                    case 3:
                        sendTalkReadHiddenBroadcast(ri);
                        break;
                    case 11:
                        updateChatRoomInfo(ri);
                        break;
                    case 12:
                        deleteChatRoomInfo(ri);
                        break;
                    case 13:
                        if(msgs.length < 3) {
                            LogUtils.logInfo("## MQTT publishArrived", "cmd block member : argument error");
                        }
                        else {
                            // A non-numeric third field throws NumberFormatException, caught below
                            // like a bad command or room field.
                            blockMember(ri, Integer.valueOf(msgs[2]));
                        }
                        break;
                    default:
                        break;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }
}
