/*
 * Sets or clears a room's favorite state on the server and copies it to the local room record.
 * toggleFavorite hands off to setFavorite, which shows a loading dialog and sends a
 * FavoriteRequest with the room id, the stored user key and the flag. When the response arrives
 * the dialog is dismissed. On success a toast is shown, saveFavoriteLocally writes the flag, and
 * the callback receives the room id. On failure the server's message is shown, or a generic error
 * if there is none.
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
import norraren.app.futurepia.messenger.network.api.request.FavoriteRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FavoriteHandler {

    private Context context;
    private RoomIdCallback listener;

    public FavoriteHandler(Context context, RoomIdCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends the request through a new ChatRoomManager; the response is checked through getRequest
     * on that same instance.
     */
    private void setFavorite(int roomId, boolean set) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        UserManager userManager = new UserManager();
        FavoriteRequest favoriteRequest = new FavoriteRequest(roomId, userManager.getKey(context), set);
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.setFavoriteChatRoom(favoriteRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Dismissed before anything else, so it closes whatever the outcome.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();

                    if (cmdParam.handleResponse(context, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(context, context.getString(set ? R.string.favorites_set : R.string.favorites_turn_off));

                        // Written before the listener runs, so the listener sees the updated local
                        // record.
                        saveFavoriteLocally(roomId, set);

                        if (listener != null)
                            listener.onComplete(roomId);
                    } else {
                        // getMessage can return null, so the generic unknown-error string is shown
                        // instead.
                        final String errorMessage = cmdParam.getMessage(jsonObject);
                        if (errorMessage != null)
                            AppUtils.showToast(context, errorMessage);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }
                } catch (Exception e) {
                    // Exceptions, including one from the local save, are logged and the listener
                    // is not called.
                    LogUtils.logConnectError(context, "FavoriteHandler", e, "setFavoriteChatRoom");
                }
            }
        });
    }

    /**
     * Room ids of zero or below skip the local write. Otherwise the record from getContact gets
     * the flag through setMuted and is saved back with updateContact.
     */
    private void saveFavoriteLocally(int roomId, boolean set) {
        if (roomId <= 0)
            return;

        DatabaseService databaseService = DatabaseService.getInstance(context);
        RoomInfo roomInfo = databaseService.getContact(roomId);
        roomInfo.setMuted(set);
        databaseService.updateContact(roomInfo);
    }

    /**
     * Public entry point; the server request and the local update both come from setFavorite.
     */
    public void toggleFavorite(int roomId, boolean set) {
        setFavorite(roomId, set);
    }
}
