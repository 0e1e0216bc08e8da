/*
 * Sends a multi-recipient push notification announcing a new chat room tied to a feed.
 * sendNewChatRoomNotification fills a request with the current user's key as sender and the two
 * indices. It hands that request to a fresh NotificationManager2, together with a callback built
 * around that same manager, so the callback reads back the request it belongs to. The response is
 * only checked and logged; nothing is reported to the caller.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedNotificationHandler {
    private Context context;
    private String tag = "SendFeedNotificationHandler";

    public FeedNotificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Reads the command from the manager that sent the request, so each send needs its own manager
     * instance; a failure while handling the response is logged, not rethrown.
     */
    private ResponseListener createNotificationCallback(NotificationManager2 notificationManager2) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = notificationManager2.getCall();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        LogUtils.logInfo(tag, "### getSendTopicNotificationHandler");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "getSendTopicNotificationHandler");
                }
            }
        };
    }

    public void sendNewChatRoomNotification(int chartRoomIdx, int feedIdx) {
        UserManager userManager = new UserManager();
        ReqSendMultiNotification message = new ReqSendMultiNotification();
        message.setSender(userManager.getKey(context));
        message.setContent("");
        message.setSubject("fcm_new_chat_room_feed");
        message.setTimestamp("feed");
        // The chat room index travels in the status field and the feed index in the type field.
        message.setStatus(chartRoomIdx);
        message.setType(feedIdx);

        NotificationManager2 notificationManager2 = new NotificationManager2();
        ResponseListener sendFeedNotificationHandler = createNotificationCallback(notificationManager2);
        notificationManager2.sendMultiNotification(message, sendFeedNotificationHandler);
    }
}
