/*
 * Interprets system chat messages, whose text is a JSON object naming a command, such as a member
 * joining or a manager being mandated. toCommandType maps the command string to a ChatRoomAction
 * and underlies both public methods. isManagerCommand is what ChatJsonParser uses to flag rows.
 * parseSystemMessage turns a ChatMessage into a ConversationDetail whose filled fields depend on
 * the command. Neither method keeps state, and JSON errors in parseSystemMessage are logged rather
 * than thrown.
 */
package norraren.app.futurepia.messenger.chat.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomAction;
import norraren.app.futurepia.messenger.network.message.request.ConversationDetail;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SystemMessageParser
{
    private final static String TAG = "JsonParserChatSystem";

    /**
     * Accepts only an exact uppercase Y or N; any other value is logged and read as false, so a
     * lowercase y counts as false. The sole caller passes a getString result, which is never null.
     */
    private static boolean toBoolean(String sign)
    {
        boolean result = false;
        if (sign.equals("Y")) {
            result = true;
        } else if (sign.equals("N")) {
            result = false;
        } else {
            LogUtils.logDebug(TAG, "getBooleanFromResponse invalid");
        }
        return result;
    }

    /**
     * Matches exact, case-sensitive strings. Because equals is called on the literal, a null or
     * unknown command gives NONE instead of throwing.
     */
    private static ChatRoomAction toCommandType(String command)
    {
        ChatRoomAction type = ChatRoomAction.NONE;
        if ("join_chat_room".equals(command)) {
            type = ChatRoomAction.JOIN_CHAT_ROOM;
        } else if ("leave_chat_room".equals(command)) {
            type = ChatRoomAction.LEAVE_CHAT_ROOM;
        } else if ("invite_chat_room".equals(command)) {
            type = ChatRoomAction.INVITE_CHAT_ROOM;
        } else if ("mandate_manager".equals(command)) {
            type = ChatRoomAction.MANDATE_MANAGER;
        } else if ("accept_manager".equals(command)) {
            type = ChatRoomAction.ACCEPT_MANAGER;
        } else if ("refuse_manager".equals(command)) {
            type = ChatRoomAction.REFUSE_MANAGER;
        } else if ("appoint_staff".equals(command)) {
            type = ChatRoomAction.APPOINT_STAFF;
        } else if ("remove_staff".equals(command)) {
            type = ChatRoomAction.REMOVE_STAFF;
        } else if ("invite_group_chat_room".equals(command)) {
            type = ChatRoomAction.INVITE_GROUP_CHAT_ROOM;
        }
        return type;
    }

    /**
     * True for the six manager, staff and group-invite actions; join, leave, invite_chat_room and
     * NONE fall through to false. Example: accept_manager maps to ACCEPT_MANAGER and returns true.
     */
    public static boolean isManagerCommand(String command)
    {
        ChatRoomAction type = ChatRoomAction.NONE;
        type = toCommandType(command);

        switch (type) {
        case MANDATE_MANAGER:
        case ACCEPT_MANAGER:
        case REFUSE_MANAGER:
        case APPOINT_STAFF:
        case REMOVE_STAFF:
        case INVITE_GROUP_CHAT_ROOM:
            return true;
        }

        return false;
    }

    /**
     * Reads the command JSON from the message's thumbnail, so msg must still hold the raw system
     * text. Count and limit come from the message's priority and edit count, which
     * ChatJsonParser.parseMessage fills from chat_room_idx and message_idx.
     */
    public static ConversationDetail parseSystemMessage(ChatMessage msg)
    {
        String json = msg.getThumbnail();
        ConversationDetail chatRoom = null;

        // A JSONException is logged at debug level and swallowed. The result is null if the text
        // is not JSON or has no command; otherwise it is the object filled up to the failing
        // field.
        try {
            JSONObject system = new JSONObject(json);
            String code = system.getString("command");
            ChatRoomAction command = toCommandType(code);

            chatRoom = new ConversationDetail();
            chatRoom.setCount(msg.getPriority());
            chatRoom.setLimit(msg.getEditCount());
            chatRoom.setOwner(command);

            // NONE has no case, so an unknown command returns the object with only count, limit
            // and owner set.
            switch (command) {
            case MANDATE_MANAGER:
            {
                // from must be an integer. The to and to_name arrays are read separately into the
                // id list and the tag list, with no check that their lengths match.
                chatRoom.setOffset(system.getInt("from"));
                chatRoom.setCursor(system.getString("from_name"));

                JSONArray userIdxArray = system.getJSONArray("to");
                List<Integer> userIdList = new ArrayList<>();
                for (int i = 0; i < userIdxArray.length(); ++i) {
                    int userIdx = userIdxArray.getInt(i);
                    userIdList.add(userIdx);
                }
                chatRoom.setIdList(userIdList);

                JSONArray userIdArray = system.getJSONArray("to_name");
                List<String> userIdNameList = new ArrayList<>();
                for (int i = 0; i < userIdArray.length(); ++i) {
                    String userId = userIdArray.getString(i);
                    userIdNameList.add(userId);
                }
                chatRoom.setTagList(userIdNameList);
            }
                break;

            case ACCEPT_MANAGER:
            case REFUSE_MANAGER:
            {
                chatRoom.setOffset(system.getInt("from"));
                // Accept and refuse both read the response flag, so the action and the accepted
                // flag are stored separately. For example, refuse_manager with response N sets
                // owner to REFUSE_MANAGER and accepted to false.
                boolean response = toBoolean(system.getString("response"));
                chatRoom.setAccepted(response);
                chatRoom.setCount(msg.getPriority());
            }
                break;

            case APPOINT_STAFF:
            case REMOVE_STAFF:
            {
                JSONArray userIdxArray = system.getJSONArray("to");
                List<Integer> userIdList = new ArrayList<>();
                for (int i = 0; i < userIdxArray.length(); ++i) {
                    int userIdx = userIdxArray.getInt(i);
                    userIdList.add(userIdx);
                }
                chatRoom.setIdList(userIdList);

                JSONArray userIdArray = system.getJSONArray("to_name");
                List<String> userIdNameList = new ArrayList<>();
                for (int i = 0; i < userIdArray.length(); ++i) {
                    String userId = userIdArray.getString(i);
                    userIdNameList.add(userId);
                }
                chatRoom.setTagList(userIdNameList);
                chatRoom.setCount(msg.getPriority());
            }
                break;

            // Unlike the other list cases this reads only to_name, not to. The version and title
            // come from the system JSON here, and invite_link is passed to markPending.
            case INVITE_GROUP_CHAT_ROOM: {
                List<String> userIdNameList = new ArrayList<>();
                JSONArray userIdArray = system.getJSONArray("to_name");
                for (int i = 0; i < userIdArray.length(); ++i) {
                    String userName = userIdArray.getString(i);
                    userIdNameList.add(userName);
                }
                chatRoom.setTagList(userIdNameList);
                chatRoom.setOffset(system.getInt("from"));
                chatRoom.setCursor(system.getString("from_name"));
                chatRoom.setVersion(system.getInt("chat_room_idx"));
                chatRoom.setTitle(system.getString("chat_room_title"));
                chatRoom.markPending(system.getString("invite_link"));
            }
                break;

            // Join and leave carry only the acting member, taken from from and from_name.
            case JOIN_CHAT_ROOM:
            case LEAVE_CHAT_ROOM:
            {
                chatRoom.setOffset(system.getInt("from"));
                chatRoom.setCursor(system.getString("from_name"));
                chatRoom.setCount(msg.getPriority());
            }
            break;

            // Reads the same fields as MANDATE_MANAGER and also resets the count from the message
            // priority.
            case INVITE_CHAT_ROOM:
            {
                chatRoom.setOffset(system.getInt("from"));
                String userId = system.getString("from_name");
                chatRoom.setCursor(userId);

                JSONArray userIdNameArray = system.getJSONArray("to");
                List<Integer> userIdList = new ArrayList<>();
                for (int i = 0; i < userIdNameArray.length(); ++i) {
                    int name = userIdNameArray.getInt(i);
                    userIdList.add(name);
                }
                chatRoom.setIdList(userIdList);

                JSONArray userIdNameNameArray = system.getJSONArray("to_name");
                List<String> userIdNameList = new ArrayList<>();
                for (int i = 0; i < userIdNameNameArray.length(); ++i) {
                    String name = userIdNameNameArray.getString(i);
                    userIdNameList.add(name);
                }
                chatRoom.setTagList(userIdNameList);
                chatRoom.setCount(msg.getPriority());
            }
            break;
            }

        } catch (JSONException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }

        return chatRoom;
    }

}
