/*
 * Turns the JSON response of a notification API call into a ParamMap, picking the handler from the
 * NotificationApi value held by the ApiInfo passed at construction. parse is the entry point: it
 * returns early on null JSON, switches on that value and delegates to one of four private methods.
 * Each of those logs its own name and returns a new ParamMap.
 */
package norraren.app.futurepia.messenger.network.notify;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.util.LogUtils;

public class JsonNotificationParser implements JsonMessageParser {

    /**
     * Fixed per instance: it is set only in the constructor and has no setter, so one parser
     * answers for the single API recorded here.
     */
    private ApiInfo request;

    public JsonNotificationParser(ApiInfo api) {
        this.request = api;
    }


    private ParamMap parseSendMultiNotification(JSONObject resJson) {
        LogUtils.logDebug("JsonParserNotification", "parseSendMultiNotification");

        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSendNotification(JSONObject resJson) {
        LogUtils.logDebug("JsonParserNotification", "parseSendNotification");

        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSendTopicNotification(JSONObject resJson) {
        LogUtils.logDebug("JsonParserNotification", "parseSendTopicNotification");

        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSetFcmInfo(JSONObject resJson) {
        LogUtils.logDebug("JsonParserNotification", "parseSetFcmInfo");

        ParamMap result = new ParamMap();

        return result;
    }

    @Override
    public ParamMap parse(JSONObject obj, CmdParam.ResultTiming timing) {
        LogUtils.logDebug("JsonParserNotification", "JsonParserNotification parseJson");
        // Starts as null, so both an absent body and an API value with no case below yield null
        // rather than an empty map.
        ParamMap parseResult = null;
        if (obj == null) {
            LogUtils.logDebug("JsonParserNotification", "json data is null");
            return parseResult;
        }

        // Matching is by enum constant: for example API_SET_FCM_INFO routes to parseSetFcmInfo,
        // and any constant not listed falls through the switch and leaves parseResult null.
        switch (request.getNotificationApi()) {
            case API_SEND_MULTI_NOTIFICATION:
                parseResult = parseSendMultiNotification(obj);
                break;

            case API_SEND_NOTIFICATION:
                parseResult = parseSendNotification(obj);
                break;

            case API_SEND_TOPIC_NOTIFICATION:
                parseResult = parseSendTopicNotification(obj);
                break;

            case API_SET_FCM_INFO:
                parseResult = parseSetFcmInfo(obj);
                break;
        }

        return parseResult;
    }
}
