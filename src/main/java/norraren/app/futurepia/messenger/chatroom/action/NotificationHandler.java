/*
 * Turns notifications for a room on or off on the server, then records the choice locally.
 * setFavoriteChatRoom shows a loading dialog and posts a FavoriteRequest2 built from the room id,
 * the flag and the user's key. On success it shows an on or off toast, calls
 * RoomIdCallback.onComplete, and then saveFavorite writes the flag into the room's local contact
 * record. On failure it toasts the server message or a generic error.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.content.Context;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.FavoriteRequest2;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class NotificationHandler {

    private Context context;

    private RoomIdCallback callback;

    public NotificationHandler(Context context, RoomIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setFavoriteChatRoom(final int roomId, final boolean favorite) {

        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        FavoriteRequest2 favoriteRequest = new FavoriteRequest2(roomId, favorite, new UserManager().getKey(context));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.setNotification(favoriteRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {

                if (loading.isShowing()) {
                    loading.dismiss();
                }

                try {
                    CmdParam cmd = manager.getRequest();
                    if (cmd.handleResponse(context, object, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // A true flag selects notification_set_up, and false selects
                        // notification_turned_off.
                        int notiTextId = favorite ? R.string.notification_set_up : R.string.notification_turned_off;
                        AppUtils.showToast(context, context.getString(notiTextId));

                        // The callback runs before saveFavorite, so at that moment the local
                        // record still holds the old flag.
                        if (callback != null) {
                            callback.onComplete(roomId);
                        }

                        saveFavorite(roomId, favorite);
                    } else {
                        String msg = cmd.getMessage(object);
                        if (msg != null)
                            AppUtils.showToast(context, msg);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(context, "NotificationHandler", e, "setFavoriteChatRoom");
                }
            }
        });
    }

    /**
     * Stores the flag through setHidden on the room's contact record. Ids of 0 or less are
     * skipped.
     */
    private void saveFavorite(int roomId, boolean favorite) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);

        // If getContact yields null, setHidden throws a NullPointerException, which the try block
        // in onResponse catches and logs.
        RoomInfo chatRoom = database.getContact(roomId);
        chatRoom.setHidden(favorite);
        database.updateContact(chatRoom);
    }
}
