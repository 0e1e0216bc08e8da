/*
 * Builds and sends notification API requests. Each send method creates an ApiInfo tagged with the
 * NotificationApi to call and wraps it in a new CmdParam filled from the request body. It then
 * attaches the caller's ResponseListener and hands the CmdParam to a fresh CmdRequest. The last
 * CmdParam built is kept, so getCall can return it after the send.
 */
package norraren.app.futurepia.messenger.network.notify;

import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.network.notify.body.ReqSetFcmInfo;
import norraren.app.futurepia.messenger.notification.NotificationApi;
import norraren.app.futurepia.messenger.util.LogUtils;

public class NotificationManager2 {

    /**
     * Null until a send method gets past its checks; each later send replaces it.
     */
    private CmdParam call = null;

    public CmdParam getCall() {
        return call;
    }

    /**
     * Sends a notification to multiple recipients.
     */
    public void sendMultiNotification(ReqSendMultiNotification param, ResponseListener responseListener) {
        LogUtils.logDebug("NotificationManager", "sendMultiNotification");
        // A null body stops here before any request is built, and call keeps its earlier value.
        if (param == null) {
            LogUtils.logDebug("NotificationManager", "no reqSendMultiNotification");
            return;
        }

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.NOTIFICATION_API);
        api.setNotificationApi(NotificationApi.API_SEND_MULTI_NOTIFICATION);

        call = new CmdParam(api);

        call.addParam("key", param.getKey());
        call.addParam("code", param.getCode());
        call.addParam("msg", param.getMsg());
        call.addIndexParam("chat_room_idx", param.getChatRoomIdx());
        call.addParam("launch", param.getLaunch());
        call.addIndexParam("idx", param.getIdx());
        call.addIndexParam("staff_user_idx", param.getStaffUserIdx());
        call.setListener(responseListener);
        new CmdRequest().execute(call);

    }


    /**
     * Registers the device's FCM token.
     */
    public void sendNotification(ReqSetFcmInfo param, ResponseListener responseListener) {
        // Unlike sendMultiNotification, param is not checked. A null param throws
        // NullPointerException at param.getKey(), after call already points to the new CmdParam.
        LogUtils.logDebug("NotificationManager", "sendNotification");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.NOTIFICATION_API);
        api.setNotificationApi(NotificationApi.API_SET_FCM_INFO);

        call = new CmdParam(api);

        call.addParam("key",  param.getKey());
        call.addParam("token", param.getToken());
        call.addParam("device_type", param.getDeviceType());
        call.setListener(responseListener);
        new CmdRequest().execute(call);
    }

}
