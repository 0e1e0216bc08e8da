/*
 * Pulls the quoted original message out of a reply's JSON text into a ReadReceipt, returning null
 * when the text is null, is not a JSON object, or has no origin object.
 */
package norraren.app.futurepia.messenger.chat.parser;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.network.message.request.ReadReceipt;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ReplyOriginParser
{
    private final static String TAG = "JsonParserChatReplyOrigin";
    /**
     * Each field under origin is required, and the outer reply field supplies the alias. A
     * JSONException is logged at info level and whatever reply holds at that point is returned, so
     * an origin missing a field gives an object filled only up to that field. The class lock
     * serializes calls across threads.
     */
    public synchronized static ReadReceipt parseReplyOrigin(String message)
    {
        if (message == null)
            return null;

        ReadReceipt reply = null;

        try {
            JSONObject object = new JSONObject(message);

            if (object.has("origin")) {

                JSONObject origin = object.getJSONObject("origin");

                reply = new ReadReceipt();
                reply.setVersion(origin.getInt("image_height"));
                reply.setLabel(origin.getString("user_nickname"));
                reply.setDescription(origin.getString("message_type"));
                reply.setStatus(origin.getInt("user_idx"));
                reply.setTag(origin.getString("chat_image"));
                reply.setCount(origin.getInt("image_width"));
                reply.setRank(origin.getString("message"));
                reply.setTarget(origin.getString("chat_media_file"));
                reply.setSource(origin.getInt("message_idx"));
                reply.setAlias(object.getString("reply"));
            }
        } catch (JSONException e) {
            LogUtils.logInfo(TAG, e.getMessage());
        }

        return reply;
    }
}
