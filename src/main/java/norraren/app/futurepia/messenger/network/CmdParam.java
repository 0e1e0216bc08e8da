/*
 * Collects the form and file parameters of one API call, picks a JSON parser from the ApiInfo's
 * API type, and turns the server's reply into a ParamMap result. The constructor creates both
 * parameter lists and the parser, and callers then add parameters in the order they should be
 * sent. When the reply arrives, handleResponse or handleBackgroundResponse reads "status", stores
 * the JSON with setJson and calls applyResult, which passes it to the parser and keeps what the
 * parser returns. On a "fail" reply, handleResponse acts on the codes: 1 signs the user out to
 * IntroActivity and 3 closes the app's activities.
 */
package norraren.app.futurepia.messenger.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.request.ad.AdJsonParser;
import norraren.app.futurepia.messenger.chat.parser.ChatJsonParser;
import norraren.app.futurepia.messenger.chatroom.JsonParserChatRoom;
import norraren.app.futurepia.messenger.feed2.JsonParserFeed;
import norraren.app.futurepia.messenger.feed.list.FeedListJsonParser;
import norraren.app.futurepia.messenger.game.manager.JsonParserGame;
import norraren.app.futurepia.messenger.info.JsonResponseParser;
import norraren.app.futurepia.messenger.network.notify.JsonNotificationParser;
import norraren.app.futurepia.messenger.park.fork.JsonParserPark;
import norraren.app.futurepia.messenger.search.SearchJsonParser;
import norraren.app.futurepia.messenger.api.storage.JsonParserUser;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.useraddress.UserAddressParser;
import norraren.app.futurepia.messenger.wallet.WalletJsonParser;
import norraren.app.futurepia.messenger.util.LogUtils;

public class CmdParam {

    /**
     * Decides which outcome gets parsed. WHEN_SUCESS parses only "success" replies, WHEN_FAIL
     * parses only "fail" replies, and ALL parses both, but only in handleResponse.
     * handleBackgroundResponse compares for equality, so ALL parses nothing there.
     */
    public enum ResultTiming {
        WHEN_SUCESS,
        WHEN_FAIL,
        ALL
    }

    private ApiInfo apiInfo;
    private List<HttpRequest.FormParam> paramPairs;
    private List<HttpRequest.FilePart> fileParams;
    /**
     * Chosen once in the constructor and reused by every applyResult call.
     */
    private JsonMessageParser cmdProcessor;
    /**
     * Stays null until applyResult runs, so the getResult family returns null before a reply has
     * been parsed.
     */
    private ParamMap result;
    private HttpRequest.ResponseListener listener;

    /**
     * Set by setJson just before parsing; applyResult reads this field, not a parameter.
     */
    private JSONObject json;
    private InfoDialog errorDialog;

    public CmdParam(ApiInfo apiInfo){
        this.apiInfo = apiInfo;
        paramPairs = new ArrayList<>();
        fileParams = new ArrayList<>();
        createProcessor();
    }

    /**
     * Maps the API type to its parser. A type with no case here leaves cmdProcessor null, and
     * applyResult then calls parse on it.
     */
    private void createProcessor() {
        ApiInfo.ApiType type = apiInfo.getApiType();
        switch (type) {
            case USER_API:
                cmdProcessor = new JsonParserUser(apiInfo);
                break;
            case FEED_API:
                cmdProcessor = new JsonParserFeed(apiInfo);
                break;
            case FEED_LIST_API:
                cmdProcessor = new FeedListJsonParser(apiInfo);
                break;
            case CHAT_ROOM_API:
                cmdProcessor = new JsonParserChatRoom(apiInfo);
                break;
            case CHAT_API:
                cmdProcessor = new ChatJsonParser(apiInfo);
                break;
            case SEARCH_API:
                cmdProcessor = new SearchJsonParser(apiInfo);
                break;
            case INFO_API:
                cmdProcessor = new JsonResponseParser(apiInfo);
                break;
            case USERADDRESS_API:
                cmdProcessor = new UserAddressParser(apiInfo);
                break;
            case NOTIFICATION_API:
                cmdProcessor = new JsonNotificationParser(apiInfo);
                break;
            case WALLET_API:
                cmdProcessor = new WalletJsonParser(apiInfo);
                break;
            case PARK_API:
                cmdProcessor = new JsonParserPark(apiInfo);
                break;
            case GAME_API:
                cmdProcessor = new JsonParserGame(apiInfo);
                break;
            case AD_API:
                cmdProcessor = new AdJsonParser(apiInfo);
                break;
        }
    }

    /**
     * Shows a one-button dialog whose confirm action depends on the code. Code 1 clears the stored
     * key and restarts at IntroActivity, and code 3 finishes the activity's whole affinity. Any
     * other code only closes the dialog. With a null context no dialog appears and neither action
     * runs.
     */
    private void showErrorDialog(final Context context, String msg, int code) {
        if (context == null)
            return;

        errorDialog = new InfoDialog(context, msg, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (code == 1) {
                    new UserManager().setKey(context, "");

                    Intent intent = new Intent(context, IntroActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to screens of the signed-out session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                } else if (code == 3) {
                    if (context instanceof Activity)
                        ((Activity)context).finishAffinity();
                }
            }
        });

        errorDialog.show();
    }

    /**
     * Parameters are appended in call order. Repeating a name adds a second pair rather than
     * replacing the first.
     */
    public void addParam(String name, int value) {
        paramPairs.add(new HttpRequest.FormParam(name, value));
    }

    public void addParam(String name, long value) {
        paramPairs.add(new HttpRequest.FormParam(name, value));
    }

    public void addParam(String name, String value) {
        paramPairs.add(new HttpRequest.FormParam(name, value));
    }

    /**
     * The integer forms the managers call; each sends the value as its decimal text, the same as
     * addParam with an int or long.
     */
    public void addIntParam(String name, int value) {
        addParam(name, value);
    }

    public void addIndexParam(String name, int value) {
        addParam(name, value);
    }

    public void addNumberParam(String name, int value) {
        addParam(name, value);
    }

    public void addNumberParam(String name, long value) {
        addParam(name, value);
    }

    public void addValueParam(String name, int value) {
        addParam(name, value);
    }

    /**
     * File parts go in their own list, apart from the form pairs.
     */
    public void addFileParam(String name, String fileName, String value) {
        fileParams.add(new HttpRequest.FilePart(name, fileName, value));
    }

    public ApiInfo getApiInfo() {
        return apiInfo;
    }

    public List<HttpRequest.FormParam> getParams() {
        return  paramPairs;
    }

    public List<HttpRequest.FilePart> getFileParams() {
        return fileParams;
    }

    /**
     * Returns null when "msg" is absent or JSON null, never an empty default.
     */
    public String getMessage(JSONObject json) throws JSONException {
        String message = null;
        if (json.has("msg") && !json.isNull("msg"))
            message = json.getString("msg");

        return message;
    }

    /**
     * getMessage under the name some callers use.
     */
    public String getErrorMessage(JSONObject json) throws JSONException {
        return getMessage(json);
    }

    public ParamMap getResult() {
        return result;
    }

    // getResult under the names some callers use
    public ParamMap getParamMap() {
        return result;
    }

    public ParamMap getData() {
        return result;
    }

    public ParamMap getResponseData() {
        return result;
    }

    public HttpRequest.ResponseListener getListener() {
        return listener;
    }

    /**
     * Requires a non-null json, otherwise it throws NullPointerException with a message. It
     * returns true only for "success"; an unknown status returns false without parsing. Trace
     * {"status":"fail","msg":"expired","code":1} with showDialog true and WHEN_FAIL: the reply is
     * parsed, the dialog shows, and sign-out waits for confirm. With showDialog false, sign-out
     * happens at once.
     */
    public boolean handleResponse(final Context context, JSONObject json, ResultTiming timing, boolean showDialog) {
        boolean ret = false;
        Objects.requireNonNull(json, "json status null");
        try {
            String status = json.getString("status");
            if ("success".equals(status)) {
                LogUtils.logDebug("CmdParam", "json status success");
                if (timing == ResultTiming.WHEN_SUCESS || timing == ResultTiming.ALL) {
                    // setJson has to come first because applyResult reads the stored field.
                    setJson(json);
                    applySuccess();
                }
                ret = true;
            } else if ("fail".equals(status)) {
                String message = null;
                // Stays -1 when "code" is missing, so neither the sign-out nor the finish branch
                // runs.
                int code = -1;
                if (json.has("msg") && !json.isNull("msg"))
                    message = json.getString("msg");

                if (json.has("code") && !json.isNull("code"))
                    code = json.getInt("code");

                if (timing == ResultTiming.WHEN_FAIL || timing == ResultTiming.ALL) {
                    setJson(json);
                    applyResult(ResultTiming.WHEN_FAIL);
                }
                ret = false;

                // A dialog needs both showDialog and a non-empty message. Otherwise the
                // code-driven action runs immediately and the message is only logged.
                if (showDialog && (message != null && !message.isEmpty())) {
                    showErrorDialog(context, message, code);
                } else {
                    if (code == 1) {
                        new UserManager().setKey(context, "");

                        Intent intent = new Intent(context, IntroActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        if (context != null)
                            context.startActivity(intent);

                    } else if (code == 3) {
                        if (context instanceof Activity)
                            ((Activity)context).finishAffinity();
                    }

                    if (message != null && !message.isEmpty())
                        LogUtils.logDebug("CmdParam", message);
                }
            } else {
                LogUtils.logDebug("isStatusOK", "ret false");
            }

        } catch (JSONException e) {
            // Missing "status" or an unreadable "msg" or "code" raises JSONException. It is
            // rethrown unchecked, so the method needs no throws clause, yet the exception still
            // reaches the caller.
            throw sneakyThrow(e);
        }

        return ret;
    }

    /**
     * handleResponse under the name some callers use.
     */
    public boolean checkResult(final Context context, JSONObject json, ResultTiming timing, boolean showDialog) {
        return handleResponse(context, json, timing, showDialog);
    }

    /**
     * Background variant with no dialog and no sign-out or finish actions, only logging. A "fail"
     * reply must carry "msg", or getString throws the declared JSONException before any parsing.
     */
    public boolean handleBackgroundResponse(Context context, JSONObject json, ResultTiming timing) throws JSONException {
        boolean ret = false;
        String status = json.getString("status");

        if ("success".equals(status)) {
            LogUtils.logDebug("CmdParam", "json status success");
            if (timing == ResultTiming.WHEN_SUCESS) {
                setJson(json);
                applySuccess();
            }
            ret = true;
        } else if ("fail".equals(status)) {
            String message = json.getString("msg");

            if (timing == ResultTiming.WHEN_FAIL) {
                setJson(json);
                applyResult(ResultTiming.WHEN_FAIL);
            }
            ret = false;

            LogUtils.logDebug("CmdParam", message);
        } else {
            LogUtils.logDebug("isStatusOKOnFeedUploadBackground", "ret false");
        }

        return ret;
    }

    public void applySuccess() throws JSONException {
        applyResult(ResultTiming.WHEN_SUCESS);
    }

    /**
     * A null json is only logged and still handed to the parser. Each call replaces result with
     * whatever the parser returns.
     */
    public void applyResult(ResultTiming timing) throws JSONException {
        if (json == null)
            LogUtils.logDebug("CmdParam", "json data is null");

        result = cmdProcessor.parse(json, timing);
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setListener(HttpRequest.ResponseListener l) {
        this.listener = l;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
