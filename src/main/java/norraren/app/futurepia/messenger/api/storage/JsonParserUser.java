/*
 * Turns the JSON body of a user-related server response into a ParamMap of model objects, and
 * picks the conversion from the user API of the ApiInfo given at construction. parse is the single
 * public entry point: it returns null for a null body, switches on request.getUserApi() and hands
 * the body to one private parser. Each parser builds a fresh ParamMap, fills it under fixed string
 * keys and returns it; many return it empty. Parsers differ in how they treat a missing key: some
 * throw JSONException on the first missing required key, some substitute defaults and some skip
 * absent or null keys. For API_USER_REGISTER, the ResultTiming argument chooses between the
 * success parser and the failure parser.
 */
package norraren.app.futurepia.messenger.api.storage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatListener;
import norraren.app.futurepia.messenger.api.request.ChatRoster;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.ChatThread;
import norraren.app.futurepia.messenger.api.request.ChatTopic;
import norraren.app.futurepia.messenger.api.request.ProfileImage;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.ProfileInfo;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.model.misc.SortKey;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Holds no state apart from the request given at construction, which it never reassigns. Each
 * parse call builds new model objects and a new map, so one instance can parse several responses
 * for the same API.
 */
public class JsonParserUser implements JsonMessageParser {

    /**
     * Only its getUserApi() value is read, in parse, to choose which private parser handles a
     * body.
     */
    private ApiInfo request;

    /**
     * The ApiInfo passed here decides every later dispatch. A null request makes parse throw
     * NullPointerException at the switch, but only after the null-body check has passed.
     */
    public JsonParserUser(ApiInfo request) {
        this.request = request;
    }

    /**
     * The body is not read. An empty map is returned so the caller still gets a non-null result
     * for this API.
     */
    private ParamMap parseCheckAccount(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseCheckAccount");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Ignores the body and returns an empty map; callers get no keys from this API.
     */
    private ParamMap parseCheckUserTelById(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseCheckUserTelById");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map whatever the body holds.
     */
    private ParamMap parseDeleteFootPrint(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseDeleteFootPrint");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Puts the top-level code string under "code" and a UserDetail built from user_info under
     * "user_info". All seven reads are required: a missing code, a missing user_info or any
     * missing one of its six fields throws JSONException, and no map is returned.
     * user_reg_timestamp is read as a long, unlike the string timestamps that the UserInfo parsers
     * store.
     */
    private ParamMap parseFindUserId(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseFindUserId");

        ParamMap parameters = new ParamMap();
        parameters.put("code", json.getString("code"));

        JSONObject userInfo = json.getJSONObject("user_info");
        UserDetail user = new UserDetail();

        user.setUserRegTimestamp(userInfo.getLong("user_reg_timestamp"));
        user.setEmail(userInfo.getString("user_email"));
        user.setUserId(userInfo.getString("user_id"));
        user.setRegDate(userInfo.getString("user_reg_date"));
        user.setNickname(userInfo.getString("user_nickname"));
        user.setUserIdx(userInfo.getString("user_idx"));

        parameters.put("user_info", user);

        return parameters;
    }

    /**
     * Builds the blocked-user list from the required user_list array, keeping only entries that
     * end up with both a nickname and a user_idx.
     */
    private ParamMap parseGetBlockUserList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetBlockUserList");

        ParamMap parameters = new ParamMap();

        JSONArray userListJson = json.getJSONArray("user_list");
        List<UserInfo> userList = new ArrayList<>();

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            if (userJson.has("user_id") && !userJson.isNull("user_id"))
                user.setUserId(userJson.getString("user_id"));

            // An empty nickname string is stored as null, which then fails the filter below. So an
            // entry with user_nickname "" is dropped, just like one without the key.
            if (userJson.has("user_nickname") && !userJson.isNull("user_nickname")) {
                String nick = userJson.getString("user_nickname");
                if (nick != null && !nick.isEmpty())
                    user.setNickname(nick);
                else
                    user.setNickname(null);
            }

            if (userJson.has("user_idx") && !userJson.isNull("user_idx"))
                user.setUserIdx(userJson.getString("user_idx"));

            // Entries missing either value are skipped, and the profile image and registration
            // timestamp are read only for kept entries. Example: {user_id:"a",
            // user_nickname:"Kim"} has no user_idx and is not added, so user_list can be shorter
            // than the JSON array.
            if (user.getNickname() != null && user.getUserIdx() != null) {

                if (userJson.has("user_profile_img") && !userJson.isNull("user_profile_img"))
                    user.setProfileImg(userJson.getString("user_profile_img"));

                if (userJson.has("user_reg_timestamp") && !userJson.isNull("user_reg_timestamp"))
                    user.setRegTimestamp(userJson.getString("user_reg_timestamp"));

                // friend_idx is set to the same value as user_idx, because this parser reads no
                // friend_idx key of its own.
                user.setFriendIdx(user.getUserIdx());
                userList.add(user);
            }
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Unlike the block list, every array entry is kept, even one with no recognised keys; absent
     * fields keep their UserInfo defaults. user_list is required, and each optional field is
     * copied only when it is present and not JSON null.
     */
    private ParamMap parseGetFollowerList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetFollowerList");

        ParamMap parameters = new ParamMap();

        JSONArray userListJson = json.getJSONArray("user_list");
        // domain is read once from the top level and copied into each user. When it is absent or
        // null, the users' domain is left unset rather than set to null.
        String domain = null;
        if (json.has("domain") && !json.isNull("domain"))
            domain = json.getString("domain");

        List<UserInfo> userList = new ArrayList<>();

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            if (domain != null)
                user.setDomain(domain);

            if (userJson.has("user_profile_img") && !userJson.isNull("user_profile_img"))
                user.setProfileImg(userJson.getString("user_profile_img"));

            if (userJson.has("user_id") && !userJson.isNull("user_id"))
                user.setUserId(userJson.getString("user_id"));

            if (userJson.has("user_nickname") && !userJson.isNull("user_nickname"))
                user.setNickname(userJson.getString("user_nickname"));

            if (userJson.has("user_idx") && !userJson.isNull("user_idx"))
                user.setUserIdx(userJson.getString("user_idx"));

            // is_friend becomes true only for the exact string "Y"; any other value, such as "N"
            // or "y", gives false. An absent key leaves the flag untouched.
            if (userJson.has("is_friend") && !userJson.isNull("is_friend")) {
                String isFriend = userJson.getString("is_friend");
                user.setFriend(isFriend.equals("Y"));
            }

            // friend_idx copies user_idx, which is still null here when the entry had no user_idx.
            user.setFriendIdx(user.getUserIdx());
            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Ignores the body and returns an empty map.
     */
    private ParamMap parseUpdateFootPrint(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUpdateFootPrint");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns the footprint entries as model2 MessageDetail objects under "foot_print_list". The
     * existing loop comment lists the per-entry keys, and foot_print_list itself is required too.
     */
    private ParamMap parseGetFootPrint(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetFootPrint");

        ParamMap parameters = new ParamMap();

        JSONArray footPrintListJson = json.getJSONArray("foot_print_list");
        List<MessageDetail> footPrintList = new ArrayList<>();

        // Every key in each entry is required: print_idx, user_profile_img, reg_timestamp,
        // is_secret, user_nickname, user_idx, content and from_user_id. One missing key aborts the
        // whole list.
        for (int i = 0; i < footPrintListJson.length(); i++) {
            JSONObject footPrintJson = footPrintListJson.getJSONObject(i);
            MessageDetail msg = new MessageDetail();

            // The top-level domain goes into each message's title and is read inside the loop. A
            // missing domain therefore aborts on the first entry, while an empty foot_print_list
            // succeeds even without a domain.
            msg.setTitle(json.getString("domain"));
            // print_idx is stored through setCreatedAt2 as a long, and further down from_user_id
            // is stored through setUserId. Code that reads these messages must use the matching
            // members, not the JSON key names.
            msg.setCreatedAt2(footPrintJson.getLong("print_idx"));
            msg.setProfileImg(footPrintJson.getString("user_profile_img"));
            msg.setTimestamp(footPrintJson.getLong("reg_timestamp"));

            // is_secret maps to the archived flag: "Y" gives true and any other string gives
            // false. Since getString is used, a missing key throws.
            if (footPrintJson.getString("is_secret").equals("Y"))
                msg.setArchived(true);
            else
                msg.setArchived(false);

            msg.setUserNickname(footPrintJson.getString("user_nickname"));
            // user_idx is read with getInt here, whereas the user-list parsers keep it as a
            // string.
            msg.setUserIdx(footPrintJson.getInt("user_idx"));

            msg.setContent(footPrintJson.getString("content"));
            msg.setUserId(footPrintJson.getString("from_user_id"));

            footPrintList.add(msg);
        }

        parameters.put("foot_print_list", footPrintList);

        return parameters;
    }

    /**
     * Each entry needs user_nickname, user_idx and user_profile_img; one missing key throws and
     * the whole list is lost. user_idx fills both userIdx and friendIdx, and no domain is set on
     * these users.
     */
    private ParamMap parseGetHiddenUserList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetHiddenUserList");

        ParamMap parameters = new ParamMap();

        JSONArray userListJson = json.getJSONArray("user_list");
        List<UserInfo> userList = new ArrayList<>();

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            user.setNickname(userJson.getString("user_nickname"));
            user.setUserIdx(userJson.getString("user_idx"));
            user.setFriendIdx(userJson.getString("user_idx"));
            user.setProfileImg(userJson.getString("user_profile_img"));

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Returns one ChatThread under "image_list" that holds the domain and two ProfileInfo lists,
     * taken from image.profile and image.background. domain, image and both arrays are required,
     * and each element needs thumbnail, unique_id and origin.
     */
    private ParamMap parseGetImageList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetImageList");

        ParamMap parameters = new ParamMap();

        // The thread is filled as parsing goes, but any JSONException propagates out of the
        // method, so callers never receive a half-filled ChatThread.
        ChatThread imageList = new ChatThread();
        imageList.setDomain(json.getString("domain"));

        JSONObject imageListJson = json.getJSONObject("image");
        List<ProfileInfo> profileList = new ArrayList<>();
        List<ProfileInfo> backgroundList = new ArrayList<>();

        // 프로파일 이미지
        JSONArray profileListJson = imageListJson.getJSONArray("profile");
        for (int i = 0; i < profileListJson.length(); i++) {
            JSONObject profileImageJson = profileListJson.getJSONObject(i);
            ProfileInfo profile = new ProfileInfo();

            // setNickname, setAvatarUrl and setStatusMessage store thumbnail, unique_id and origin,
            // which getThumbnail, getUniqueId and getOrigin read. Profiles and backgrounds use the
            // same mapping.
            profile.setNickname(profileImageJson.getString("thumbnail"));
            profile.setAvatarUrl(profileImageJson.getString("unique_id"));
            profile.setStatusMessage(profileImageJson.getString("origin"));

            profileList.add(profile);
        }

        // 백그라운드 이미지
        JSONArray backgroundListJson = imageListJson.getJSONArray("background");
        for (int i = 0; i < backgroundListJson.length(); i++) {
            JSONObject backgroundImageJson = backgroundListJson.getJSONObject(i);
            ProfileInfo background = new ProfileInfo();

            background.setNickname(backgroundImageJson.getString("thumbnail"));
            background.setAvatarUrl(backgroundImageJson.getString("unique_id"));
            background.setStatusMessage(backgroundImageJson.getString("origin"));

            backgroundList.add(background);
        }

        // Both lists are attached only after both loops finish; an empty array yields an empty
        // list, not a missing one.
        imageList.setProfiles(profileList);
        imageList.setBackgrounds(backgroundList);

        parameters.put("image_list", imageList);

        return parameters;
    }

    /**
     * invite_link is required. Its absence throws rather than storing null, which differs from
     * parseGetProfileLink.
     */
    private ParamMap parseGetInviteLink(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetInviteLink");

        ParamMap parameters = new ParamMap();

        parameters.put("invite_link", json.getString("invite_link"));

        return parameters;
    }

    /**
     * Builds the signed-in user's UserInfo from user_info with per-field defaults, and also
     * returns the hashtag strings. Only domain, user_info and hashtag are required. Every
     * user_info read is wrapped in try/catch, so a missing field falls back to "" for strings,
     * false for Y/N flags and 0 for friend_count. Only this parser and parseUserRegister read the
     * fields in this defaulting style.
     */
    private ParamMap parseGetMyAccount(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetMyAccount");

        ParamMap parameters = new ParamMap();
        UserInfo user = new UserInfo();

        // domain
        user.setDomain((String) json.get("domain"));

        // user_info
        JSONObject userInfoJson = json.getJSONObject("user_info");

        // user_background_img
        try {
            // Each try/catch below catches only JSONException, so one bad field becomes a default
            // instead of failing the whole account parse. Example: a body without
            // user_background_img stores "" as the background image.
            user.setBackgroundImg(userInfoJson.getString("user_background_img"));
        } catch (JSONException e) {
            user.setBackgroundImg("");
        }

        // last_login_timestamp
        try {
            user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));
        } catch (JSONException e) {
            user.setLastLoginTimestamp("");
        }

        // group_member_open
        try {
            // Flags compare against "Y" exactly. An absent key and any other value both give
            // false, so the else branch and the catch branch agree.
            if (userInfoJson.getString("group_member_open").equals("Y"))
                user.setGroupMemberOpen(true);
            else
                user.setGroupMemberOpen(false);
        } catch (JSONException e) {
            user.setGroupMemberOpen(false);
        }

        try {
            user.setUserState(userInfoJson.getString("user_state"));
        } catch (JSONException e) {
            user.setUserState("");
        }

        try {
            user.setTel3(userInfoJson.getString("user_tel3"));
        } catch (JSONException e) {
            user.setTel3("");
        }

        try {
            user.setFpUserIdx(userInfoJson.getString("fp_user_idx"));
        } catch (JSONException e) {
            user.setFpUserIdx("");
        }

        try {
            user.setTel1(userInfoJson.getString("user_tel1"));
        } catch (JSONException e) {
            user.setTel1("");
        }

        try {
            user.setTel2(userInfoJson.getString("user_tel2"));
        } catch (JSONException e) {
            user.setTel2("");
        }

        try {
            user.setNickname(userInfoJson.getString("user_nickname"));
        } catch (JSONException e) {
            user.setNickname("");
        }

        try {
            if (userInfoJson.getString("bet_notification").equals("Y"))
                user.setBetNotification(true);
            else
                user.setBetNotification(false);
        } catch (JSONException e) {
            user.setBetNotification(false);
        }

        try {
            if (userInfoJson.getString("friend_list_open").equals("Y"))
                user.setFriendListOpen(true);
            else
                user.setFriendListOpen(false);
        } catch (JSONException e) {
            user.setFriendListOpen(false);
        }

        try {
            if (userInfoJson.getString("profile_open").equals("Y"))
                user.setProfileOpen(true);
            else
                user.setProfileOpen(false);
        } catch (JSONException e) {
            user.setProfileOpen(false);
        }

        try {
            // friend_count is read as a long, and a missing value becomes 0.
            user.setFriendCount(userInfoJson.getLong("friend_count"));
        } catch (JSONException e) {
            user.setFriendCount(0);
        }

        try {
            // member_count stays a string, unlike friend_count, so the two counts come back as
            // different types.
            user.setMemberCount(userInfoJson.getString("member_count"));
        } catch (JSONException e) {
            user.setMemberCount("");
        }

        try {
            user.setRecommendCode(userInfoJson.getString("user_recommend_code"));
        } catch (JSONException e) {
            user.setRecommendCode("");
        }

        try {
            if (userInfoJson.getString("chat_notification").equals("Y"))
                user.setChatNotification(true);
            else
                user.setChatNotification(false);
        } catch (JSONException e) {
            user.setChatNotification(false);
        }

        // The telephone country is always set to ""; this parser reads no country key from
        // user_info.
        user.setTelCountry("");

        try {
            if (userInfoJson.getString("reward_notification").equals("Y"))
                user.setRewardNotification(true);
            else
                user.setRewardNotification(false);
        } catch (JSONException e) {
            user.setRewardNotification(false);
        }

        try {
            user.setEmail(userInfoJson.getString("user_email"));
        } catch (JSONException e) {
            user.setEmail("");
        }

        try {
            if (userInfoJson.getString("add_friend_notification").equals("Y"))
                user.setAddFriendNotification(true);
            else
                user.setAddFriendNotification(false);
        } catch (JSONException e) {
            user.setAddFriendNotification(false);
        }

        try {
            user.setProfileImg(userInfoJson.getString("user_profile_img"));
        } catch (JSONException e) {
            user.setProfileImg("");
        }

        try {
            if (userInfoJson.getString("feed_notification").equals("Y"))
                user.setFeedNotification(true);
            else
                user.setFeedNotification(false);
        } catch (JSONException e) {
            user.setFeedNotification(false);
        }

        try {
            user.setRegDate(userInfoJson.getString("user_reg_date"));
        } catch (JSONException e) {
            user.setRegDate("");
        }

        try {
            if (userInfoJson.getString("user_auth").equals("Y"))
                user.setUserAuth(true);
            else
                user.setUserAuth(false);
        } catch (JSONException e) {
            user.setUserAuth(false);
        }

        try {
            user.setUserIdx(userInfoJson.getString("user_idx"));
        } catch (JSONException e) {
            user.setUserIdx("");
        }

        try {
            if (userInfoJson.getString("reply_notification").equals("Y"))
                user.setReplyNotification(true);
            else
                user.setReplyNotification(false);
        } catch (JSONException e) {
            user.setReplyNotification(false);
        }

        try {
            user.setLastLoginDate(userInfoJson.getString("last_login_date"));
        } catch (JSONException e) {
            user.setLastLoginDate("");
        }

        try {
            if (userInfoJson.getString("total_notification").equals("Y"))
                user.setTotalNotification(true);
            else
                user.setTotalNotification(false);
        } catch (JSONException e) {
            user.setTotalNotification(false);
        }

        try {
            if (userInfoJson.getString("email_search").equals("Y"))
                user.setEmailSearch(true);
            else
                user.setEmailSearch(false);
        } catch (JSONException e) {
            user.setEmailSearch(false);
        }

        try {
            user.setRegTimestamp(userInfoJson.getString("user_reg_timestamp"));
        } catch (JSONException e) {
            user.setRegTimestamp("");
        }

        try {
            user.setUserUpdateTimestamp(userInfoJson.getString("user_update_timestamp"));
        } catch (JSONException e) {
            user.setUserUpdateTimestamp("");
        }

        try {
            user.setUserId(userInfoJson.getString("user_id"));
        } catch (JSONException e) {
            user.setUserId("");
        }

        try {
            if (userInfoJson.getString("id_search").equals("Y"))
                user.setIdSearch(true);
            else
                user.setIdSearch(false);
        } catch (JSONException e) {
            user.setIdSearch(false);
        }

        // The user goes into the map before hashtag is read. A missing hashtag array still throws,
        // and the whole map, user included, is discarded.
        parameters.put("user_info", user);

        // hashtag
        JSONArray hashtagJson = json.getJSONArray("hashtag");
        List<String> hashtag = new ArrayList<>();

        for (int i = 0; i < hashtagJson.length(); i++)
            hashtag.add(hashtagJson.getString(i));

        parameters.put("hashtag", hashtag);

        return parameters;
    }

    /**
     * user_block_info is optional: without it, or when it is JSON null, the map is empty and
     * callers find no "user_block_info" key. When it is present, all four balance fields are
     * required and kept as strings.
     */
    private ParamMap parseGetMyAccountBlock(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetMyAccountBlock");

        ParamMap parameters = new ParamMap();

        // user_block_info
        if (json.has("user_block_info") && !json.isNull("user_block_info")) {
            JSONObject userInfoJson = json.getJSONObject("user_block_info");
            ChatAccounts accounts = new ChatAccounts();

            accounts.setBalance(userInfoJson.getString("balance"));
            accounts.setSavingsBalance(userInfoJson.getString("savings_balance"));
            accounts.setSnacBalance(userInfoJson.getString("snac_balance"));
            accounts.setSavingsSnacBalance(userInfoJson.getString("savings_snac_balance"));

            parameters.put("user_block_info", accounts);
        }

        return parameters;
    }

    /**
     * Every entry needs last_login_timestamp, user_profile_img, user_nickname, user_idx and
     * last_login_date. The top-level domain is re-read on each pass, so an empty user_list
     * succeeds without a domain, while a non-empty one needs a string domain.
     */
    private ParamMap parseGetMyFavoriteFriends(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetMyFavoriteFriends");

        ParamMap parameters = new ParamMap();
        List<UserInfo> userList = new ArrayList<>();

        JSONArray userListJson = json.getJSONArray("user_list");

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userInfoJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            // domain
            user.setDomain((String) json.get("domain"));

            // last_login_timestamp
            user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));

            // profile_img
            user.setProfileImg(userInfoJson.getString("user_profile_img"));

            // nickname
            user.setNickname(userInfoJson.getString("user_nickname"));

            // user_idx
            user.setFriendIdx(userInfoJson.getString("user_idx"));

            // user_idx fills userIdx here as well as friendIdx, so both hold the same id.
            user.setUserIdx(userInfoJson.getString("user_idx"));

            // last_login_date
            user.setLastLoginDate(userInfoJson.getString("last_login_date"));

            // Each user from this call is marked favorite, not following and not selected,
            // whatever the response says.
            user.setFavorite(true);
            user.setFollowing(false);
            user.setSelected(false);

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Needs the same fields as the favorites parser, but it does not set friendIdx, and it marks
     * users as not favorite.
     */
    private ParamMap parseGetMyFriends(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetMyFriends");

        ParamMap parameters = new ParamMap();
        List<UserInfo> userList = new ArrayList<>();

        JSONArray userListJson = json.getJSONArray("user_list");

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userInfoJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            // domain
            user.setDomain((String) json.get("domain"));

            // last_login_timestamp
            user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));

            // profile_img
            user.setProfileImg(userInfoJson.getString("user_profile_img"));

            // nickname
            user.setNickname(userInfoJson.getString("user_nickname"));

            // user_idx
            user.setUserIdx(userInfoJson.getString("user_idx"));

            // last_login_date
            user.setLastLoginDate(userInfoJson.getString("last_login_date"));

            // These three flags are set explicitly, so no list entry carries leftover UI state.
            user.setFavorite(false);
            user.setFollowing(false);
            user.setSelected(false);

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Returns a list of ChatMessageDetail under "my_transger_log". An absent or null transfer_list
     * gives an empty list rather than a missing key. Each entry needs block_num, amount,
     * reg_date_timestamp, in_out, tr_idx, balance_type, from, to, message, detail_message and
     * operation. memo and the three linked objects are optional.
     */
    private ParamMap parseGetMyTransferLog(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetMyTransferLog");

        ParamMap parameters = new ParamMap();
        List<ChatMessageDetail> transferList = new ArrayList<>();

        if (json.has("transfer_list") && !json.isNull("transfer_list")) {
            JSONArray transferListJson = json.getJSONArray("transfer_list");

            for (int i = 0; i < transferListJson.length(); i++) {
                JSONObject transferJson = transferListJson.getJSONObject(i);
                ChatMessageDetail transfer = new ChatMessageDetail();

                transfer.setBlockNum(transferJson.getString("block_num"));
                transfer.setAmount(transferJson.getString("amount"));
                transfer.setRegDateTimestamp(transferJson.getLong("reg_date_timestamp"));
                transfer.setInOut(transferJson.getString("in_out"));
                transfer.setTrIdx(transferJson.getString("tr_idx"));

                // memo becomes "" when it is absent or JSON null, so callers get a non-null memo.
                if (transferJson.has("memo") && !transferJson.isNull("memo"))
                    transfer.setMemo(transferJson.getString("memo"));
                else
                    transfer.setMemo("");

                transfer.setBalanceType(transferJson.getString("balance_type"));
                transfer.setFrom(transferJson.getString("from"));
                transfer.setTo(transferJson.getString("to"));
                // message is stored through setRoomName and detail_message through setSenderName;
                // readers must use those members.
                transfer.setRoomName(transferJson.getString("message"));
                transfer.setSenderName(transferJson.getString("detail_message"));

                // 연관 글 정보
                if (transferJson.has("feedData") && !transferJson.isNull("feedData")) {
                    JSONObject feedListJson = transferJson.getJSONObject("feedData");
                    if (feedListJson.has("feed_idx") && !feedListJson.isNull("feed_idx")) {
                        norraren.app.futurepia.messenger.model2.MessageDetail feed = new norraren.app.futurepia.messenger.model2.MessageDetail();

                        // domain
                        if (transferJson.has("domain") && !transferJson.isNull("domain"))
                            feed.setTitle(transferJson.getString("domain"));

                        // Several counters go into setters with other names: scrap_count into
                        // setSequence, my_bet_count into setRank2, hit_count into setPriority2,
                        // my_best_count into setViewCount, my_vote_count into setReplyCount,
                        // reply_count into setReplyTotal, my_scrap_count into setLikeCount and
                        // my_up_count into setCommentCount.
                        feed.setFeedIdx(feedListJson.getInt("feed_idx"));
                        feed.setTurn(feedListJson.getInt("turn"));
                        feed.setSequence(feedListJson.getInt("scrap_count"));
                        // content is passed through AppUtils.convertHtmlToText before it is
                        // stored, so the feed keeps text rather than HTML.
                        feed.setContentText(AppUtils.convertHtmlToText(feedListJson.getString("content")));
                        feed.setRank2(feedListJson.getInt("my_bet_count"));
                        feed.setNickname(feedListJson.getString("user_nickname"));
                        feed.setUp(feedListJson.getInt("up"));
                        // bet_enable "Y" sets sticky to true; any other string sets it to false.
                        feed.setSticky(feedListJson.getString("bet_enable").equals("Y"));
                        feed.setPriority2(feedListJson.getInt("hit_count"));
                        feed.setViewCount(feedListJson.getInt("my_best_count"));
                        feed.setAmount(feedListJson.getInt("amount"));
                        feed.setProfileImg(feedListJson.getString("user_profile_img"));
                        feed.setUserIdx(feedListJson.getInt("user_idx"));
                        feed.setReplyCount(feedListJson.getInt("my_vote_count"));
                        feed.setReplyTotal(feedListJson.getInt("reply_count"));
                        feed.setRegDate(feedListJson.getString("reg_date"));
                        feed.setCategory2(feedListJson.getString("user_id"));
                        feed.setFeedLink(feedListJson.getString("feed_link"));
                        feed.setChatRoomIdx(feedListJson.getInt("chat_room_idx"));
                        feed.setFeedRegTimestamp(feedListJson.getLong("feed_reg_timestamp"));
                        feed.setLikeCount(feedListJson.getInt("my_scrap_count"));
                        feed.setCommentCount(feedListJson.getInt("my_up_count"));
                        transfer.setFeed(feed);
                    }
                }

                // 연관 의견 정보
                if (transferJson.has("forkReplyData") && !transferJson.isNull("forkReplyData")) {
                    JSONObject forkReplyListJson = transferJson.getJSONObject("forkReplyData");
                    if (forkReplyListJson.has("reply_idx") && !forkReplyListJson.isNull("reply_idx")) {
                        MessageRecord forkReply = new MessageRecord();

                        // domain
                        if (transferJson.has("domain") && !transferJson.isNull("domain"))
                            forkReply.setTitle(transferJson.getString("domain"));

                        // reply_idx goes to setType and fork_idx to setChecksum as ints. The
                        // string fields go to setHash, setDescription, setSender, setAuthor,
                        // setNote and setUrl, in the order they are read.
                        forkReply.setType(forkReplyListJson.getInt("reply_idx"));
                        forkReply.setChecksum(forkReplyListJson.getInt("fork_idx"));
                        forkReply.setHash(forkReplyListJson.getString("user_profile_img"));
                        forkReply.setDescription(forkReplyListJson.getString("fork_subject"));
                        forkReply.setSender(forkReplyListJson.getString("user_id"));
                        forkReply.setAuthor(forkReplyListJson.getString("user_nickname"));
                        forkReply.setNote(forkReplyListJson.getString("fork_content"));
                        forkReply.setUrl(forkReplyListJson.getString("reply_content"));
                        transfer.setForkReply(forkReply);
                    }
                }

                // 연관 포크 정보
                if (transferJson.has("forkData") && !transferJson.isNull("forkData")) {
                    JSONObject forkDataJson = transferJson.getJSONObject("forkData");
                    if (forkDataJson.has("fork_idx") && !forkDataJson.isNull("fork_idx")) {
                        // This is the model.message MessageDetail, a different class from the
                        // model2 MessageDetail used for the feed above. fork_idx goes to setKind,
                        // the subject to setIcon and the content to setHeadline.
                        norraren.app.futurepia.messenger.model.message.MessageDetail msgDetail =
                                new norraren.app.futurepia.messenger.model.message.MessageDetail();
                        msgDetail.setKind(forkDataJson.getInt("fork_idx"));
                        msgDetail.setIcon(forkDataJson.getString("fork_subject"));
                        msgDetail.setHeadline(forkDataJson.getString("fork_content"));
                        transfer.setForkData(msgDetail);
                    }
                }

                // operation is read last, so a missing value throws only after the optional parts
                // were built; the entry and the whole log are still lost.
                transfer.setOperation(transferJson.getString("operation"));

                transferList.add(transfer);
            }
        }

        // The list is stored under this exact key even when it is empty.
        parameters.put("my_transger_log", transferList);

        return parameters;
    }

    /**
     * Only owner is read from the required user_key object and wrapped in a ChatTopic under
     * "user_key".
     */
    private ParamMap parseGetPrivateKeys(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetPrivateKeys");

        ParamMap parameters = new ParamMap();

        JSONObject userKeyJson = json.getJSONObject("user_key");

        ChatTopic userKey = new ChatTopic();
        userKey.setOwner(userKeyJson.getString("owner"));

        parameters.put("user_key", userKey);

        return parameters;
    }

    /**
     * profile_link is optional. put is always called for "profile_link", with null when the key is
     * absent or JSON null, so callers must check the value rather than whether the key exists.
     */
    private ParamMap parseGetProfileLink(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetProfileLink");

        ParamMap parameters = new ParamMap();

        String profileLinkJson = null;
        if (json.has("profile_link") && !json.isNull("profile_link"))
            profileLinkJson = json.getString("profile_link");

        parameters.put("profile_link", profileLinkJson);

        return parameters;
    }

    /**
     * user_list is required, and entries are kept whatever keys they hold. domain is optional and
     * may stay null.
     */
    private ParamMap parseGetRecommendFriendList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetRecommendFriendList");

        ParamMap parameters = new ParamMap();
        List<UserInfo> userList = new ArrayList<>();

        String domain =  null;
        if (json.has("domain") && !json.isNull("domain"))
            domain = json.getString("domain");

        JSONArray userListJson = json.getJSONArray("user_list");

        // With size 0 the loop is skipped and an empty list is stored.
        int size = userListJson.length();
        if (userListJson != null && size > 0) {
            for (int i = 0; i < size; i++) {

                JSONObject userInfoJson = userListJson.getJSONObject(i);
                UserInfo user = new UserInfo();

                // domain is set on every user even when it is null, unlike the follower parser,
                // which skips a null domain.
                user.setDomain(domain);

                // Optional fields are copied only when present and not null. The nickname comes
                // from name, not from user_nickname as in the other lists, and friend_exist,
                // friend_idx and gubun are kept as raw strings.
                if (userInfoJson.has("friend_exist") && !userInfoJson.isNull("friend_exist"))
                    user.setFriendExist(userInfoJson.getString("friend_exist"));

                // 프로필 이미지
                if (userInfoJson.has("user_profile_img") && !userInfoJson.isNull("user_profile_img"))
                    user.setProfileImg(userInfoJson.getString("user_profile_img"));

                // 닉네임
                if (userInfoJson.has("name") && !userInfoJson.isNull("name"))
                    user.setNickname(userInfoJson.getString("name"));

                if (userInfoJson.has("user_idx") && !userInfoJson.isNull("user_idx"))
                    user.setUserIdx(userInfoJson.getString("user_idx"));

                if (userInfoJson.has("friend_idx") && !userInfoJson.isNull("friend_idx"))
                    user.setFriendIdx(userInfoJson.getString("friend_idx"));

                if (userInfoJson.has("gubun") && !userInfoJson.isNull("gubun"))
                    user.setGubun(userInfoJson.getString("gubun"));

                // Recommendation entries always start as not favorite, not following and not
                // selected.
                user.setFavorite(false);
                user.setFollowing(false);
                user.setSelected(false);

                userList.add(user);
            }
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Keeps every user_list entry; each field is optional. domain is read once from the top level
     * and applied only when it is non-null.
     */
    private ParamMap parseGetRelationFriends(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetRelationFriends");

        ParamMap parameters = new ParamMap();

        JSONArray userListJson = json.getJSONArray("user_list");
        List<UserInfo> userList = new ArrayList<>();

        String domain = null;
        if (json.has("domain") && !json.isNull("domain"))
            domain = json.getString("domain");

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            if (domain != null)
                user.setDomain(domain);

            if (userJson.has("user_profile_img") && !userJson.isNull("user_profile_img"))
                user.setProfileImg(userJson.getString("user_profile_img"));

            if (userJson.has("user_id") && !userJson.isNull("user_id"))
                user.setUserId(userJson.getString("user_id"));

            // myself_check and opponent_check are stored as the ints given; no meaning is applied
            // to them here.
            if (userJson.has("myself_check") && !userJson.isNull("myself_check"))
                user.setMyselfCheck(userJson.getInt("myself_check"));

            if (userJson.has("opponent_check") && !userJson.isNull("opponent_check"))
                user.setOpponentCheck(userJson.getInt("opponent_check"));

            // An empty nickname is replaced by user.getNickname(), which is whatever the fresh
            // UserInfo holds, because nothing in this loop set a nickname earlier.
            if (userJson.has("user_nickname") && !userJson.isNull("user_nickname")) {
                String nick = userJson.getString("user_nickname");
                if (nick == null || nick.isEmpty())
                    nick = user.getNickname();
                user.setNickname(nick);
            }

            // A myself_favorite of 1 sets favorite to true; other values leave favorite at its
            // default. The raw int is kept through setMyselfFavorite either way.
            if (userJson.has("myself_favorite") && !userJson.isNull("myself_favorite")) {
                int myselfFavorite = userJson.getInt("myself_favorite");
                if (myselfFavorite == 1)
                    user.setFavorite(true);
                user.setMyselfFavorite(userJson.getInt("myself_favorite"));
            }

            // friend_idx comes from its own key here, unlike the follower and block lists, which
            // copy user_idx.
            if (userJson.has("friend_idx") && !userJson.isNull("friend_idx"))
                user.setFriendIdx(userJson.getString("friend_idx"));

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Every field is optional and is copied only when present and not null, so absent fields keep
     * the UserInfo defaults rather than the "" and false that parseGetMyAccount writes. Only
     * user_info itself is required. Counts such as today_print_count and follow_count are read as
     * longs.
     */
    private ParamMap parseGetUserByIdx(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetUserByIdx");

        ParamMap parameters = new ParamMap();
        UserInfo user = new UserInfo();

        // domain
        if (json.has("domain") && !json.isNull("domain"))
            user.setDomain((String) json.get("domain"));

        // user_info
        JSONObject userInfoJson = json.getJSONObject("user_info");

        // user_background_img
        if (userInfoJson.has("user_background_img") && !userInfoJson.isNull("user_background_img"))
            user.setBackgroundImg(userInfoJson.getString("user_background_img"));

        // last_login_timestamp
        if (userInfoJson.has("last_login_timestamp") && !userInfoJson.isNull("last_login_timestamp"))
            user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));

        // today_print_count
        if (userInfoJson.has("today_print_count") && !userInfoJson.isNull("today_print_count"))
            user.setTodayPrintCount(userInfoJson.getLong("today_print_count"));

        // group_member_open
        if (userInfoJson.has("group_member_open") && !userInfoJson.isNull("group_member_open")) {
            // As elsewhere, "Y" gives true and any other string gives false; a missing key leaves
            // the flag unset.
            if (userInfoJson.getString("group_member_open").equals("Y"))
                user.setGroupMemberOpen(true);
            else
                user.setGroupMemberOpen(false);
        }

        // friend_idx
        if (userInfoJson.has("friend_idx") && !userInfoJson.isNull("friend_idx"))
            user.setFriendIdx(userInfoJson.getString("friend_idx"));

        // total_print_count
        if (userInfoJson.has("total_print_count") && !userInfoJson.isNull("total_print_count"))
            user.setTotalPrintCount(userInfoJson.getLong("total_print_count"));

        // user_state
        if (userInfoJson.has("user_state") && !userInfoJson.isNull("user_state"))
            user.setUserState(userInfoJson.getString("user_state"));

        // today_view_count
        if (userInfoJson.has("today_view_count") && !userInfoJson.isNull("today_view_count"))
            user.setTodayViewCount(userInfoJson.getLong("today_view_count"));

        // nickname
        if (userInfoJson.has("user_nickname") && !userInfoJson.isNull("user_nickname"))
            user.setNickname(userInfoJson.getString("user_nickname"));

        // bet_notification
        if (userInfoJson.has("bet_notification") && !userInfoJson.isNull("bet_notification")) {
            if (userInfoJson.getString("bet_notification").equals("Y"))
                user.setBetNotification(true);
            else
                user.setBetNotification(false);
        }

        // friend_list_open
        if (userInfoJson.has("friend_list_open") && !userInfoJson.isNull("friend_list_open")) {
            if (userInfoJson.getString("friend_list_open").equals("Y"))
                user.setFriendListOpen(true);
            else
                user.setFriendListOpen(false);
        }

        // user_update_timestamp
        if (userInfoJson.has("user_update_timestamp") && !userInfoJson.isNull("user_update_timestamp"))
            user.setUserUpdateTimestamp(userInfoJson.getString("user_update_timestamp"));

        // friend_count
        if (userInfoJson.has("friend_count") && !userInfoJson.isNull("friend_count"))
            user.setFriendCount(userInfoJson.getLong("friend_count"));

        // member_count
        if (userInfoJson.has("member_count") && !userInfoJson.isNull("member_count"))
            user.setMemberCount(userInfoJson.getString("member_count"));

        // chat_notification
        if (userInfoJson.has("chat_notification") && !userInfoJson.isNull("chat_notification")) {
            if (userInfoJson.getString("chat_notification").equals("Y"))
                user.setChatNotification(true);
            else
                user.setChatNotification(false);
        }

        // reward_notification
        if (userInfoJson.has("reward_notification") && !userInfoJson.isNull("reward_notification")) {
            if (userInfoJson.getString("reward_notification").equals("Y"))
                user.setRewardNotification(true);
            else
                user.setRewardNotification(false);
        }

        // add_friend_notification
        if (userInfoJson.has("add_friend_notification") && !userInfoJson.isNull("add_friend_notification")) {
            if (userInfoJson.getString("add_friend_notification").equals("Y"))
                user.setAddFriendNotification(true);
            else
                user.setAddFriendNotification(false);
        }

        // user_profile_img
        if (userInfoJson.has("user_profile_img") && !userInfoJson.isNull("user_profile_img"))
            user.setProfileImg(userInfoJson.getString("user_profile_img"));

        // feed_notification
        if (userInfoJson.has("feed_notification") && !userInfoJson.isNull("feed_notification")) {
            if (userInfoJson.getString("feed_notification").equals("Y"))
                user.setFeedNotification(true);
            else
                user.setFeedNotification(false);
        }

        // user_reg_date
        if (userInfoJson.has("user_reg_date") && !userInfoJson.isNull("user_reg_date"))
            user.setRegDate(userInfoJson.getString("user_reg_date"));

        // user_idx
        if (userInfoJson.has("user_idx") && !userInfoJson.isNull("user_idx"))
            user.setUserIdx(userInfoJson.getString("user_idx"));

        // reply_notification
        if (userInfoJson.has("reply_notification") && !userInfoJson.isNull("reply_notification")) {
            if (userInfoJson.getString("reply_notification").equals("Y"))
                user.setReplyNotification(true);
            else
                user.setReplyNotification(false);
        }

        // last_login_date
        if (userInfoJson.has("last_login_date") && !userInfoJson.isNull("last_login_date"))
            user.setLastLoginDate(userInfoJson.getString("last_login_date"));

        // total_view_count
        if (userInfoJson.has("total_view_count") && !userInfoJson.isNull("total_view_count"))
            user.setTotalViewCount(userInfoJson.getLong("total_view_count"));

        // total_notification
        if (userInfoJson.has("total_notification") && !userInfoJson.isNull("total_notification")) {
            if (userInfoJson.getString("total_notification").equals("Y"))
                user.setTotalNotification(true);
            else
                user.setTotalNotification(false);
        }

        // email_search
        if (userInfoJson.has("email_search") && !userInfoJson.isNull("email_search")) {
            if (userInfoJson.getString("email_search").equals("Y"))
                user.setEmailSearch(true);
            else
                user.setEmailSearch(false);
        }

        // user_reg_timestamp
        if (userInfoJson.has("user_reg_timestamp") && !userInfoJson.isNull("user_reg_timestamp"))
            user.setRegTimestamp(userInfoJson.getString("user_reg_timestamp"));

        // user_update_date
        if (userInfoJson.has("user_update_date") && !userInfoJson.isNull("user_update_date"))
            user.setUserUpdateDate(userInfoJson.getString("user_update_date"));

        // id_search
        if (userInfoJson.has("id_search") && !userInfoJson.isNull("id_search")) {
            if (userInfoJson.getString("id_search").equals("Y"))
                user.setIdSearch(true);
            else
                user.setIdSearch(false);
        }

        // user_id
        if (userInfoJson.has("user_id") && !userInfoJson.isNull("user_id"))
            user.setUserId(userInfoJson.getString("user_id"));

        // favorite
        if (userInfoJson.has("favorite") && !userInfoJson.isNull("favorite")) {
            // favorite is the one flag tested against "0": "0" gives false, and any other string,
            // such as "1" or "Y", gives true.
            if (userInfoJson.getString("favorite").equals("0"))
                user.setFavorite(false);
            else
                user.setFavorite(true);
        }

        // profile_open
        if (userInfoJson.has("profile_open") && !userInfoJson.isNull("profile_open")) {
            if (userInfoJson.getString("profile_open").equals("Y"))
                user.setProfileOpen(true);
            else
                user.setProfileOpen(false);
        }

        // follow_count
        if (userInfoJson.has("follow_count") && !userInfoJson.isNull("follow_count"))
            user.setFollowCount(userInfoJson.getLong("follow_count"));

        // Stored under the same "user_info" key that parseGetMyAccount uses, but built with
        // optional-field rules.
        parameters.put("user_info", user);

        return parameters;
    }

    /**
     * Applies the optional-field approach of parseGetUserByIdx to each user_list entry. It adds
     * the three phone fields and user_tel_country, and it does not read the counts, favorite,
     * profile_open, user_update_timestamp or user_update_date. user_list is required, and every
     * entry is kept.
     */
    private ParamMap parseGetUserByIdxs(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetUserByIdxs");

        ParamMap parameters = new ParamMap();
        List<UserInfo> userList = new ArrayList<>();

        JSONArray userListJson = json.getJSONArray("user_list");

        for (int i = 0; i < userListJson.length(); i++) {
            // The top-level domain is checked and read again on each pass. A missing domain leaves
            // the field unset; a domain that is not a string throws ClassCastException.
            UserInfo user = new UserInfo();
            JSONObject userInfoJson = userListJson.getJSONObject(i);

            // domain
            if (json.has("domain") && !json.isNull("domain"))
                user.setDomain((String) json.get("domain"));

            // user_background_img
            if (userInfoJson.has("user_background_img") && !userInfoJson.isNull("user_background_img"))
                user.setBackgroundImg(userInfoJson.getString("user_background_img"));

            // last_login_timestamp
            if (userInfoJson.has("last_login_timestamp") && !userInfoJson.isNull("last_login_timestamp"))
                user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));

            // group_member_open
            if (userInfoJson.has("group_member_open") && !userInfoJson.isNull("group_member_open")) {
                if (userInfoJson.getString("group_member_open").equals("Y"))
                    user.setGroupMemberOpen(true);
                else
                    user.setGroupMemberOpen(false);
            }

            // friend_idx
            if (userInfoJson.has("friend_idx") && !userInfoJson.isNull("friend_idx"))
                user.setFriendIdx(userInfoJson.getString("friend_idx"));

            // user_state
            if (userInfoJson.has("user_state") && !userInfoJson.isNull("user_state"))
                user.setUserState(userInfoJson.getString("user_state"));

            // user_tel1
            if (userInfoJson.has("user_tel1") && !userInfoJson.isNull("user_tel1"))
                user.setTel1(userInfoJson.getString("user_tel1"));

            // user_tel2
            if (userInfoJson.has("user_tel2") && !userInfoJson.isNull("user_tel2"))
                user.setTel2(userInfoJson.getString("user_tel2"));

            // user_tel3
            if (userInfoJson.has("user_tel3") && !userInfoJson.isNull("user_tel3"))
                user.setTel3(userInfoJson.getString("user_tel3"));

            // nickname
            if (userInfoJson.has("user_nickname") && !userInfoJson.isNull("user_nickname"))
                user.setNickname(userInfoJson.getString("user_nickname"));

            // bet_notification
            if (userInfoJson.has("bet_notification") && !userInfoJson.isNull("bet_notification")) {
                if (userInfoJson.getString("bet_notification").equals("Y"))
                    user.setBetNotification(true);
                else
                    user.setBetNotification(false);
            }

            // friend_list_open
            if (userInfoJson.has("friend_list_open") && !userInfoJson.isNull("friend_list_open")) {
                if (userInfoJson.getString("friend_list_open").equals("Y"))
                    user.setFriendListOpen(true);
                else
                    user.setFriendListOpen(false);
            }

            // chat_notification
            if (userInfoJson.has("chat_notification") && !userInfoJson.isNull("chat_notification")) {
                if (userInfoJson.getString("chat_notification").equals("Y"))
                    user.setChatNotification(true);
                else
                    user.setChatNotification(false);
            }

            // tel_country
            if (userInfoJson.has("user_tel_country") && !userInfoJson.isNull("user_tel_country"))
                user.setTelCountry(userInfoJson.getString("user_tel_country"));

            // reward_notification
            if (userInfoJson.has("reward_notification") && !userInfoJson.isNull("reward_notification")) {
                if (userInfoJson.getString("reward_notification").equals("Y"))
                    user.setRewardNotification(true);
                else
                    user.setRewardNotification(false);
            }

            // add_friend_notification
            if (userInfoJson.has("add_friend_notification") && !userInfoJson.isNull("add_friend_notification")) {
                if (userInfoJson.getString("add_friend_notification").equals("Y"))
                    user.setAddFriendNotification(true);
                else
                    user.setAddFriendNotification(false);
            }

            // user_profile_img
            if (userInfoJson.has("user_profile_img") && !userInfoJson.isNull("user_profile_img"))
                user.setProfileImg(userInfoJson.getString("user_profile_img"));

            // feed_notification
            if (userInfoJson.has("feed_notification") && !userInfoJson.isNull("feed_notification")) {
                if (userInfoJson.getString("feed_notification").equals("Y"))
                    user.setFeedNotification(true);
                else
                    user.setFeedNotification(false);
            }

            // user_reg_date
            if (userInfoJson.has("user_reg_date") && !userInfoJson.isNull("user_reg_date"))
                user.setRegDate(userInfoJson.getString("user_reg_date"));

            // user_idx
            if (userInfoJson.has("user_idx") && !userInfoJson.isNull("user_idx"))
                user.setUserIdx(userInfoJson.getString("user_idx"));

            // reply_notification
            if (userInfoJson.has("reply_notification") && !userInfoJson.isNull("reply_notification")) {
                if (userInfoJson.getString("reply_notification").equals("Y"))
                    user.setReplyNotification(true);
                else
                    user.setReplyNotification(false);
            }

            // last_login_date
            if (userInfoJson.has("last_login_date") && !userInfoJson.isNull("last_login_date"))
                user.setLastLoginDate(userInfoJson.getString("last_login_date"));

            // total_notification
            if (userInfoJson.has("total_notification") && !userInfoJson.isNull("total_notification")) {
                if (userInfoJson.getString("total_notification").equals("Y"))
                    user.setTotalNotification(true);
                else
                    user.setTotalNotification(false);
            }

            // email_search
            if (userInfoJson.has("email_search") && !userInfoJson.isNull("email_search")) {
                if (userInfoJson.getString("email_search").equals("Y"))
                    user.setEmailSearch(true);
                else
                    user.setEmailSearch(false);
            }

            // user_reg_timestamp
            if (userInfoJson.has("user_reg_timestamp") && !userInfoJson.isNull("user_reg_timestamp"))
                user.setRegTimestamp(userInfoJson.getString("user_reg_timestamp"));

            // user_id
            if (userInfoJson.has("user_id") && !userInfoJson.isNull("user_id"))
                user.setUserId(userInfoJson.getString("user_id"));

            // id_search
            if (userInfoJson.has("id_search") && !userInfoJson.isNull("id_search")) {
                if (userInfoJson.getString("id_search").equals("Y"))
                    user.setIdSearch(true);
                else
                    user.setIdSearch(false);
            }

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Like parseGetMyFriends, but user_idx goes only to friendIdx, leaving userIdx unset.
     * favorite, following and selected are not touched. All five per-entry fields and a string
     * domain are required for a non-empty list.
     */
    private ParamMap parseGetUserFriends(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetUserFriends");

        ParamMap parameters = new ParamMap();
        List<UserInfo> userList = new ArrayList<>();

        JSONArray userListJson = json.getJSONArray("user_list");

        for (int i = 0; i < userListJson.length(); i++) {
            JSONObject userInfoJson = userListJson.getJSONObject(i);
            UserInfo user = new UserInfo();

            // domain
            user.setDomain((String) json.get("domain"));


            // last_login_timestamp
            user.setLastLoginTimestamp(userInfoJson.getString("last_login_timestamp"));

            // profile_img
            user.setProfileImg(userInfoJson.getString("user_profile_img"));

            // nickname
            user.setNickname(userInfoJson.getString("user_nickname"));

            // user_idx
            user.setFriendIdx(userInfoJson.getString("user_idx"));

            // last_login_date
            user.setLastLoginDate(userInfoJson.getString("last_login_date"));

            userList.add(user);
        }

        parameters.put("user_list", userList);

        return parameters;
    }

    /**
     * Both keys are optional; a ChatState is always stored under "relation", possibly empty.
     * blocked is true only for "Y", and relation is kept as the raw string.
     */
    private ParamMap parseGetUserRelation(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetUserRelation");

        ParamMap parameters = new ParamMap();
        ChatState chatState = new ChatState();

        // relation
        if (json.has("relation") && !json.isNull("relation"))
            chatState.setRelation(json.getString("relation"));

        // blocked
        if (json.has("blocked") && !json.isNull("blocked")) {
            String blocked = json.getString("blocked");
            chatState.setBlocked(blocked.equals("Y"));
        }

        parameters.put("relation", chatState);

        return parameters;
    }

    /**
     * Stores a ChatListener under "view_log_list" with the two view counters and a SortKey list.
     * Every key is optional, and a missing view_log_list gives an empty list, not a null one.
     */
    private ParamMap parseGetUserViewList(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseGetUserViewList");

        ParamMap parameters = new ParamMap();
        ChatListener chatListener = new ChatListener();
        List<SortKey> viewList = new ArrayList<>();

        String domain = null;
        if (json.has("domain") && !json.isNull("domain"))
            domain = json.getString("domain");

        if (json.has("total_view_count") && !json.isNull("total_view_count"))
            chatListener.setTotalViewCount(json.getInt("total_view_count"));

        if (json.has("today_view_count") && !json.isNull("today_view_count"))
            chatListener.setTodayViewCount(json.getInt("today_view_count"));

        JSONArray userViewList = null;
        if (json.has("view_log_list") && !json.isNull("view_log_list"))
            userViewList = json.getJSONArray("view_log_list");

        if (userViewList != null) {
            for (int i = 0; i < userViewList.length(); i++) {
                JSONObject viewJson = userViewList.getJSONObject(i);
                SortKey view = new SortKey();
                // clearLabel receives the top-level domain, possibly null, for every view.
                view.clearLabel(domain);

                // The fields go into SortKey members with unrelated names: viewer to setRank,
                // user_background_img to clearNote, user_profile_img to clearTitle, view_user_id
                // to clearCaption, reg_timestamp to setTimestamp, user_nickname to clearTag,
                // user_idx to clearSlot, friend_idx to resetFlag and view_idx to setScore.
                if (viewJson.has("viewer") && !viewJson.isNull("viewer"))
                    view.setRank(viewJson.getInt("viewer"));

                // user_background_img
                if (viewJson.has("user_background_img") && !viewJson.isNull("user_background_img"))
                    view.clearNote(viewJson.getString("user_background_img"));

                // profile_img
                if (viewJson.has("user_profile_img") && !viewJson.isNull("user_profile_img"))
                    view.clearTitle(viewJson.getString("user_profile_img"));

                // view_user_id
                if (viewJson.has("view_user_id") && !viewJson.isNull("view_user_id"))
                    view.clearCaption(viewJson.getString("view_user_id"));

                // reg_timestamp
                if (viewJson.has("reg_timestamp") && !viewJson.isNull("reg_timestamp"))
                    view.setTimestamp(viewJson.getLong("reg_timestamp"));

                // nickname
                if (viewJson.has("user_nickname") && !viewJson.isNull("user_nickname"))
                    view.clearTag(viewJson.getString("user_nickname"));

                // user idx
                if (viewJson.has("user_idx") && !viewJson.isNull("user_idx"))
                    view.clearSlot(viewJson.getInt("user_idx"));

                if (viewJson.has("friend_idx") && !viewJson.isNull("friend_idx"))
                    view.resetFlag(viewJson.getInt("friend_idx"));

                if (viewJson.has("view_idx") && !viewJson.isNull("view_idx"))
                    view.setScore(viewJson.getInt("view_idx"));

                viewList.add(view);
            }
        }

        chatListener.setViewLogs(viewList);

        parameters.put("view_log_list", chatListener);

        return parameters;
    }

    /**
     * webuser is required and always stored. When user_info is absent and webuser is "1", the map
     * holds only webuser and a null user_info. Otherwise key, domain, user_info, its five user
     * fields and hashtag are all required.
     */
    private ParamMap parseLoginProcess(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseLoginProcess");

        ParamMap parameters = new ParamMap();

        boolean existUserInfo = json.has("user_info");

        String webuser = json.getString("webuser");
        parameters.put("webuser", webuser);

        // Example: {webuser:"1"} returns early. {webuser:"0"} without user_info falls into the
        // else branch and throws when it reads key or user_info.
        if (existUserInfo == false && webuser.equals("1"))
        {
            parameters.put("webuser", webuser);
            // In this branch user_info is put as null and no key or hashtag is stored.
            parameters.put("user_info", null);
            return parameters;
        }
        else
        {
            String key = json.getString("key");
            String domain = json.getString("domain");

            parameters.put("key", key);

            // user_id, user_idx, user_nickname, user_profile_img and user_state are required here,
            // with no defaults.
            JSONObject userInfoJson = json.getJSONObject("user_info");
            UserDetail user = new UserDetail();

            user.setUserId(userInfoJson.getString("user_id"));
            user.setUserIdx(userInfoJson.getString("user_idx"));
            user.setNickname(userInfoJson.getString("user_nickname"));
            user.setProfileImg(userInfoJson.getString("user_profile_img"));
            user.setUserState(userInfoJson.getString("user_state"));
            // The top-level domain, read before user_info, is copied into the UserDetail.
            user.setDomain(domain);

            parameters.put("user_info", user);

            // hashtag
            JSONArray hashtagJson = json.getJSONArray("hashtag");
            List<String> hashtag = new ArrayList<>();

            for (int i = 0; i < hashtagJson.length(); i++)
                hashtag.add(hashtagJson.getString(i));

            parameters.put("hashtag", hashtag);
        }

        return parameters;
    }

    /**
     * Returns an empty map; the response body is not inspected.
     */
    private ParamMap parseModifyAddFriendNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyAddFriendNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map whatever the body holds.
     */
    private ParamMap parseModifyFriendNickName(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyFriendNickName");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * The body is ignored; no keys come back.
     */
    private ParamMap parseModifyMyEmail(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyMyEmail");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyMyNickname(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyNickName");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * key is required and is the only value returned, under "key".
     */
    private ParamMap parseModifyMyPassword(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyMyPassword");

        ParamMap parameters = new ParamMap();

        parameters.put("key", json.getString("key"));

        return parameters;
    }

    /**
     * Same shape as parseModifyMyPassword: one required key, stored under "key".
     */
    private ParamMap parseModifyPasswordByKey(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyPasswordByKey");

        ParamMap parameters = new ParamMap();

        parameters.put("key", json.getString("key"));

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyTotalNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyTotalNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map; nothing is read.
     */
    private ParamMap parseModifyUserBetNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserBetNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map; nothing is read from the body.
     */
    private ParamMap parseModifyUserChatNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyMyPassword");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserEmailSearch(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyMyPassword");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserFeedNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserFeedNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserFriendListOpen(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserFriendListOpen");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserIdSearch(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserIdSearch");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserProfileOpen(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserProfileOpen");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserReplyNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserReplyNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseModifyUserRewordNotification(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseModifyUserRewordNotification");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Also handles API_REMOVE_BACKGROUND_IMAGE. domain, file_name and unique_id are all required
     * and are stored in a ProfileImage under "background_image".
     */
    private ParamMap parseRegisterBackgroundImage(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterBackgroundImage");

        ParamMap parameters = new ParamMap();

        ProfileImage backgroundImage = new ProfileImage();

        backgroundImage.setDomain(json.getString("domain"));
        backgroundImage.setFileName(json.getString("file_name"));
        backgroundImage.setUniqueId(json.getString("unique_id"));
        parameters.put("background_image", backgroundImage);

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterBlockUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterBlockUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterFavoriteUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterFavoriteUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterFootPrint(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterFootPrint");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterFriend(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterFriend");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterHiddenUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterHiddenUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterPrivateQuestion(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterPrivateQuestion");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Requires the same three fields as the background parser and stores them under
     * "profile_image".
     */
    private ParamMap parseRegisterProfileImage(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterProfileImage");

        ParamMap parameters = new ParamMap();

        ProfileImage profileImage = new ProfileImage();

        profileImage.setDomain(json.getString("domain"));
        profileImage.setFileName(json.getString("file_name"));
        profileImage.setUniqueId(json.getString("unique_id"));
        parameters.put("profile_image", profileImage);

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRegisterRecommendUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRegisterRecommendUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRemoveBlockUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRemoveBlockUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRemoveFavoriteUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRemoveFavoriteUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRemoveFriend(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRemoveFriend");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseRemoveHiddenUser(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRemoveHiddenUser");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Every key is optional. A ChatRoster always goes under "remove_profile_img", with domain and
     * user_profile_img possibly null and an image list that may be empty.
     */
    private ParamMap parseRemoveProfileImage(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseRemoveProfileImage");

        ParamMap parameters = new ParamMap();

        ChatRoster chatRoster = new ChatRoster();
        List<ImageItem> imageList = new ArrayList<>();

        String domain = null;
        if (json.has("domain") && !json.isNull("domain"))
            domain = json.getString("domain");

        String userProfileImg = null;
        if (json.has("user_profile_img") && !json.isNull("user_profile_img"))
            userProfileImg = json.getString("user_profile_img");

        chatRoster.setDomain(domain);
        chatRoster.setUserProfileImg(userProfileImg);

        if (json.has("image") && !json.isNull("image")) {
            JSONArray imageArray = json.getJSONArray("image");
            if (imageArray.length() > 0) {
                for (int imageIndex = 0; imageIndex < imageArray.length(); imageIndex++) {
                    JSONObject imageJson = imageArray.getJSONObject(imageIndex);
                    ImageItem image = new ImageItem();

                    // Each ImageItem gets the response-level domain, which may be null.
                    image.setDomain(domain);

                    if (imageJson.has("thumbnail") && !imageJson.isNull("thumbnail"))
                        image.setThumbnail(imageJson.getString("thumbnail"));

                    if (imageJson.has("unique_id") && !imageJson.isNull("unique_id"))
                        image.setUniqueId(imageJson.getString("unique_id"));

                    if (imageJson.has("origin") && !imageJson.isNull("origin"))
                        image.setOrigin(imageJson.getString("origin"));

                    // Height and width are read as ints and are left unset when missing.
                    if (imageJson.has("image_height") && !imageJson.isNull("image_height"))
                        image.setImageHeight(imageJson.getInt("image_height"));

                    if (imageJson.has("image_width") && !imageJson.isNull("image_width"))
                        image.setImageWidth(imageJson.getInt("image_width"));

                    imageList.add(image);
                }
            }
        }

        chatRoster.setImageItems(imageList);
        parameters.put("remove_profile_img", chatRoster);

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseSetMyHashTag(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseSetMyHashTag");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Reads the same five user fields as the full-login branch of parseLoginProcess, with no
     * webuser check and with an optional auth_type. key, domain, user_info and hashtag are all
     * required.
     */
    private ParamMap parseSimpleLogin(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseSimpleLogin");

        ParamMap parameters = new ParamMap();

        String key = json.getString("key");
        String authType = null;
        String domain = json.getString("domain");

        parameters.put("key", key);

        // auth_type is put only when the key exists; otherwise callers find no "auth_type" key at
        // all.
        if (json.has("auth_type")) {
            authType = json.getString("auth_type");
            parameters.put("auth_type", authType);
        }

        JSONObject userInfoJson = json.getJSONObject("user_info");
        UserDetail user = new UserDetail();

        user.setUserId(userInfoJson.getString("user_id"));
        user.setUserIdx(userInfoJson.getString("user_idx"));
        user.setNickname(userInfoJson.getString("user_nickname"));
        user.setProfileImg(userInfoJson.getString("user_profile_img"));
        user.setUserState(userInfoJson.getString("user_state"));
        user.setDomain(domain);

        parameters.put("user_info", user);

        // hashtag
        JSONArray hashtagJson = json.getJSONArray("hashtag");
        List<String> hashtag = new ArrayList<>();

        for (int i = 0; i < hashtagJson.length(); i++)
            hashtag.add(hashtagJson.getString(i));

        parameters.put("hashtag", hashtag);

        return parameters;
    }

    /**
     * code and key are both required and returned under keys of the same names.
     */
    private ParamMap parseUserAuthByFindPassword(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserAuthByFindPassword");

        ParamMap parameters = new ParamMap();

        String code = json.getString("code");
        String key = json.getString("key");

        parameters.put("code", code);
        parameters.put("key", key);

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseUserAuthCheck(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserAuthCheck");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * unique_id is required and is the only value returned.
     */
    private ParamMap parseUserEmailAuth(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserEmailAuth");

        ParamMap parameters = new ParamMap();

        parameters.put("unique_id", json.getString("unique_id"));

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseUserLeave(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserLeave");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Parses the success response for API_USER_REGISTER. key, user_info and six user_info fields
     * are read first without defaults, so their absence throws. The try blocks below then read
     * many fields with defaults. Flags are passed to UserDetail as raw strings, and a missing flag
     * defaults to "Y", unlike parseGetMyAccount, which stores booleans that default to false.
     */
    private ParamMap parseUserRegister(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserRegister");

        ParamMap parameters = new ParamMap();

        String key = json.getString("key");
        String authType = null;

        parameters.put("key", key);

        if (json.has("auth_type")) {
            authType = json.getString("auth_type");
            parameters.put("auth_type", authType);
        }

        JSONObject userInfoJson = json.getJSONObject("user_info");
        UserDetail user = new UserDetail();

        user.setUserId(userInfoJson.getString("user_id"));
        user.setUserIdx(userInfoJson.getString("user_idx"));
        user.setNickname(userInfoJson.getString("user_nickname"));
        user.setProfileImg(userInfoJson.getString("user_profile_img"));
        user.setUserState(userInfoJson.getString("user_state"));
        user.setEmail(userInfoJson.getString("user_email"));

        // A missing group_member_open defaults to "Y".
        try {
            user.setGroupMemberOpen(userInfoJson.getString("group_member_open"));
        } catch (JSONException e) {
            user.setGroupMemberOpen("Y");
        }

        try {
            user.setBackgroundImg(userInfoJson.getString("user_background_img"));
        } catch (JSONException e) {
            user.setBackgroundImg("");
        }

        // Fields already read above are set again here with the same value when present.
        try {
            user.setUserState(userInfoJson.getString("user_state"));
        } catch (JSONException e) {
            user.setUserState("");
        }

        try {
            user.setTel3(userInfoJson.getString("user_tel3"));
        } catch (JSONException e) {
            user.setTel3("");
        }

        try {
            user.setTel1(userInfoJson.getString("user_tel1"));
        } catch (JSONException e) {
            user.setTel1("");
        }

        try {
            user.setTel2(userInfoJson.getString("user_tel2"));
        } catch (JSONException e) {
            user.setTel2("");
        }

        try {
            user.setNickname(userInfoJson.getString("user_nickname"));
        } catch (JSONException e) {
            user.setNickname("");
        }

        // The notification and search flags below keep the server string; each missing one becomes
        // "Y".
        try {
            user.setBetNotification(userInfoJson.getString("bet_notification"));
        } catch (JSONException e) {
            user.setBetNotification("Y");
        }

        try {
            user.setFriendListOpen(userInfoJson.getString("friend_list_open"));
        } catch (JSONException e) {
            user.setFriendListOpen("Y");
        }

        try {
            user.setRecommendCode(userInfoJson.getString("user_recommend_code"));
        } catch (JSONException e) {
            user.setRecommendCode("");
        }

        try {
            user.setChatNotification(userInfoJson.getString("chat_notification"));
        } catch (JSONException e) {
            user.setChatNotification("Y");
        }

        try {
            user.setRewardNotification(userInfoJson.getString("reward_notification"));
        } catch (JSONException e) {
            user.setRewardNotification("Y");
        }

        try {
            user.setEmail(userInfoJson.getString("user_email"));
        } catch (JSONException e) {
            user.setEmail("");
        }

        try {
            user.setAddFriendNotification(userInfoJson.getString("add_friend_notification"));
        } catch (JSONException e) {
            user.setAddFriendNotification("Y");
        }

        try {
            user.setProfileImg(userInfoJson.getString("user_profile_img"));
        } catch (JSONException e) {
            user.setProfileImg("");
        }

        try {
            user.setFeedNotification(userInfoJson.getString("feed_notification"));
        } catch (JSONException e) {
            user.setFeedNotification("Y");
        }

        try {
            user.setRegDate(userInfoJson.getString("user_reg_date"));
        } catch (JSONException e) {
            user.setRegDate("");
        }

        try {
            user.setUserAuth(userInfoJson.getString("user_auth"));
        } catch (JSONException e) {
            user.setUserAuth("Y");
        }

        try {
            user.setUserIdx(userInfoJson.getString("user_idx"));
        } catch (JSONException e) {
            user.setUserIdx("");
        }

        try {
            user.setReplyNotification(userInfoJson.getString("reply_notification"));
        } catch (JSONException e) {
            user.setReplyNotification("Y");
        }

        try {
            user.setTotalNotification(userInfoJson.getString("total_notification"));
        } catch (JSONException e) {
            user.setTotalNotification("Y");
        }

        try {
            user.setEmailSearch(userInfoJson.getString("email_search"));
        } catch (JSONException e) {
            user.setEmailSearch("Y");
        }

        // user_reg_timestamp is read as a long and defaults to 0.
        try {
            user.setUserRegTimestamp(userInfoJson.getLong("user_reg_timestamp"));
        } catch (JSONException e) {
            user.setUserRegTimestamp(0);
        }

        try {
            user.setUserId(userInfoJson.getString("user_id"));
        } catch (JSONException e) {
            user.setUserId("");
        }

        try {
            user.setIdSearch(userInfoJson.getString("id_search"));
        } catch (JSONException e) {
            user.setIdSearch("Y");
        }

        parameters.put("user_info", user);

        return parameters;
    }

    /**
     * unique_id and user_tel are required. user_info is decoded only when it is present, non-null
     * and non-empty, and then its seven fields are required. When web_user_list is present it
     * becomes LogEntry items under "web_user"; when it is absent, that key is not put at all.
     */
    private ParamMap parseUserSmsAuth(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserSmsAuth");

        ParamMap parameters = new ParamMap();

        String unique_id = json.getString("unique_id");
        String user_tel = json.getString("user_tel");

        parameters.put("unique_id", unique_id);
        parameters.put("user_tel", user_tel);

        if (json.has("user_info") && !json.isNull("user_info")) {
            JSONObject userInfoJson = json.getJSONObject("user_info");
            // An empty user_info object is skipped, so "user_info" is absent from the map rather
            // than holding an empty user.
            if (userInfoJson.length() > 0) {
                UserDetail user = new UserDetail();

                user.setUserIdx(userInfoJson.getString("user_idx"));
                user.setUserId(userInfoJson.getString("user_id"));
                user.setEmail(userInfoJson.getString("user_email"));
                user.setNickname(userInfoJson.getString("user_nickname"));
                user.setProfileImg(userInfoJson.getString("user_profile_img"));
                user.setRegDate(userInfoJson.getString("user_reg_date"));
                user.setUserRegTimestamp(userInfoJson.getLong("user_reg_timestamp"));

                parameters.put("user_info", user);
            }
        }

        List<LogEntry> webUser = new ArrayList<>();
        if (json.has("web_user_list") && !json.isNull("web_user_list")) {
            JSONArray webUserArray = json.getJSONArray("web_user_list");
            for (int i = 0; i < webUserArray.length(); i++) {
                JSONObject webUserJson = webUserArray.getJSONObject(i);
                LogEntry logEntry = new LogEntry();
                // Each web user needs user_reg_timestamp, user_email, user_id and user_reg_date.
                // They map to the timestamp, title, message and detail of the LogEntry, in that
                // order.
                logEntry.setTimestamp(webUserJson.getLong("user_reg_timestamp"));
                logEntry.setTitle(webUserJson.getString("user_email"));
                logEntry.setMessage(webUserJson.getString("user_id"));
                logEntry.setDetail(webUserJson.getString("user_reg_date"));
                webUser.add(logEntry);
            }
            parameters.put("web_user", webUser);
        }

        return parameters;
    }

    /**
     * Parses a failed register response. tel_problem defaults to 0 when absent or null, so the key
     * is always present as an int.
     */
    private ParamMap parseUserRegisterWhenFail(JSONObject json) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseUserRegisterWhenFail");

        ParamMap parameters = new ParamMap();

        int tel_problem = 0;

        if (json.has("tel_problem") && !json.isNull("tel_problem"))
            tel_problem = json.getInt("tel_problem");

        parameters.put("tel_problem", tel_problem);

        return parameters;
    }

    /**
     * Returns an empty map.
     */
    private ParamMap parseWebUserConfirm(JSONObject json) {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseWebUserConfirm");

        ParamMap parameters = new ParamMap();

        return parameters;
    }

    /**
     * Returns null for a null body and also for an API with no case below, so a null result means
     * either condition. Any JSONException from a parser propagates to the caller; no parser
     * catches it at this level.
     */
    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException {
        LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "parseJson");
        // Stays null when the API matches none of the cases.
        ParamMap parameters = null;

        // Checked before the switch, so no parser ever receives null.
        if (json == null) {
            LogUtils.logDebug(JsonParserUser.class.getSimpleName(), "json data is null");
            return null;
        }

        switch (request.getUserApi()) {
            case API_CHECK_ACCOUNT:
                parameters = parseCheckAccount(json);
                break;

            case API_CHECK_USER_TEL_BY_ID:
                parameters = parseCheckUserTelById(json);
                break;

            case API_DELETE_FOOT_PRINT:
                parameters = parseDeleteFootPrint(json);
                break;

            case API_FIND_USER_ID:
                parameters = parseFindUserId(json);
                break;

            case API_GET_BLOCK_USER_LIST:
                parameters = parseGetBlockUserList(json);
                break;

            case API_GET_FOLLOWER_LIST:
                parameters = parseGetFollowerList(json);
                break;

            case API_GET_FOOT_PRINT_LIST:
                parameters = parseGetFootPrint(json);
                break;

            case API_GET_HIDDEN_USER_LIST:
                parameters = parseGetHiddenUserList(json);
                break;

            case API_GET_IMAGE_LIST:
                parameters = parseGetImageList(json);
                break;

            case API_GET_INVITE_LINK:
                parameters = parseGetInviteLink(json);
                break;

            case API_GET_MY_ACCOUNT:
                parameters = parseGetMyAccount(json);
                break;

            case API_GET_MY_ACCOUNT_BLOCK:
                parameters = parseGetMyAccountBlock(json);
                break;

            case API_GET_MY_FAVORITE_FRIENDS:
                parameters = parseGetMyFavoriteFriends(json);
                break;

            case API_GET_MY_FRIENDS:
                parameters = parseGetMyFriends(json);
                break;

            case API_GET_MY_TRANSFER_LOG:
                parameters = parseGetMyTransferLog(json);
                break;

            case API_GET_PRIVATE_KEYS:
                parameters = parseGetPrivateKeys(json);
                break;

            case API_GET_PROFILE_LINK:
                parameters = parseGetProfileLink(json);
                break;

            case API_GET_RECOMMEND_FRIEND_LIST:
                parameters = parseGetRecommendFriendList(json);
                break;

            case API_GET_RELATION_FRIENDS:
                parameters = parseGetRelationFriends(json);
                break;

            case API_GET_USER_BY_IDX:
                parameters = parseGetUserByIdx(json);
                break;

            case API_GET_USER_BY_IDXS:
                parameters = parseGetUserByIdxs(json);
                break;

            case API_GET_USER_FRIENDS:
                parameters = parseGetUserFriends(json);
                break;

            case API_GET_USER_RELATION:
                parameters = parseGetUserRelation(json);
                break;

            case API_GET_USER_VIEW_LIST:
                parameters = parseGetUserViewList(json);
                break;

            case API_LOGIN_PROCESS:
                parameters = parseLoginProcess(json);
                break;

            case API_MODIFY_ADD_FRIEND_NOTIFICATION:
                parameters = parseModifyAddFriendNotification(json);
                break;

            case API_MODIFY_FRIEND_NICK_NAME:
                parameters = parseModifyFriendNickName(json);
                break;

            case API_MODIFY_MY_EMAIL:
                parameters = parseModifyMyEmail(json);
                break;

            case API_MODIFY_MY_NICKNAME:
                parameters = parseModifyMyNickname(json);
                break;

            case API_MODIFY_MY_PASSWORD:
                parameters = parseModifyMyPassword(json);
                break;

            case API_MODIFY_PASSWORD_BY_KEY:
                parameters = parseModifyPasswordByKey(json);
                break;

            case API_MODIFY_USER_BET_NOTIFICATION:
                parameters = parseModifyUserBetNotification(json);
                break;

            case API_MODIFY_USER_CHAT_NOTIFICATION:
                parameters = parseModifyUserChatNotification(json);
                break;

            case API_MODIFY_USER_EMAIL_SEARCH:
                parameters = parseModifyUserEmailSearch(json);
                break;

            case API_MODIFY_USER_FEED_NOTIFICATION:
                parameters = parseModifyUserFeedNotification(json);
                break;

            case API_MODIFY_USER_FRIEND_LIST_OPEN:
                parameters = parseModifyUserFriendListOpen(json);
                break;

            case API_MODIFY_USER_ID_SEARCH:
                parameters = parseModifyUserIdSearch(json);
                break;

            case API_MODIFY_USER_PROFILE_OPEN:
                parameters = parseModifyUserProfileOpen(json);
                break;

            case API_MODIFY_USER_REPLY_NOTIFICATION:
                parameters = parseModifyUserReplyNotification(json);
                break;

            case API_MODIFY_USER_REWORD_NOTIFICATION:
                parameters = parseModifyUserRewordNotification(json);
                break;

            case API_MODIFY_USER_TOTAL_NOTIFICATION:
                parameters = parseModifyTotalNotification(json);
                break;

            // Registering and removing a background image share one parser, so both responses must
            // carry domain, file_name and unique_id.
            case API_REGISTER_BACKGROUND_IMAGE:
            case API_REMOVE_BACKGROUND_IMAGE:
                parameters = parseRegisterBackgroundImage(json);
                break;

            case API_REGISTER_BLOCK_USER:
                parameters = parseRegisterBlockUser(json);
                break;

            case API_REGISTER_FAVORITE_USER:
                parameters = parseRegisterFavoriteUser(json);
                break;

            case API_REGISTER_FOOT_PRINT:
                parameters = parseRegisterFootPrint(json);
                break;

            case API_REGISTER_FRIEND:
                parameters = parseRegisterFriend(json);
                break;

            case API_REGISTER_HIDDEN_USER:
                parameters = parseRegisterHiddenUser(json);
                break;

            case API_REGISTER_PRIVATE_QUESTION:
                parameters = parseRegisterPrivateQuestion(json);
                break;

            case API_REGISTER_PROFILE_IMAGE:
                parameters = parseRegisterProfileImage(json);
                break;

            case API_REGISTER_RECOMMEND_USER:
                parameters = parseRegisterRecommendUser(json);
                break;

            case API_REMOVE_BLOCK_USER:
                parameters = parseRemoveBlockUser(json);
                break;

            case API_REMOVE_FAVORITE_USER:
                parameters = parseRemoveFavoriteUser(json);
                break;

            case API_REMOVE_FRIEND:
                parameters = parseRemoveFriend(json);
                break;

            case API_REMOVE_HIDDEN_USER:
                parameters = parseRemoveHiddenUser(json);
                break;

            case API_REMOVE_PROFILE_IMAGE :
                parameters = parseRemoveProfileImage(json);
                break;

            case API_SET_MY_HASHTAG:
                parameters = parseSetMyHashTag(json);
                break;

            case API_SIMPLE_LOGIN:
                parameters = parseSimpleLogin(json);
                break;

            case API_UPDATE_FOOT_PRINT:
                parameters = parseUpdateFootPrint(json);
                break;

            case API_USER_AUTH_BY_FIND_PASSWORD:
                parameters = parseUserAuthByFindPassword(json);
                break;

            case API_USER_AUTH_CHECK:
                parameters = parseUserAuthCheck(json);
                break;

            case API_USER_EMAIL_AUTH:
                parameters = parseUserEmailAuth(json);
                break;

            case API_USER_LEAVE:
                parameters = parseUserLeave(json);
                break;

            case API_USER_REGISTER:
                // Only this API consults timing: WHEN_FAIL reads the failure body for tel_problem,
                // and any other timing reads the success body.
                if (timing == CmdParam.ResultTiming.WHEN_FAIL)
                    parameters = parseUserRegisterWhenFail(json);
                else
                    parameters = parseUserRegister(json);
                break;

            case API_USER_SMS_AUTH:
                parameters = parseUserSmsAuth(json);
                break;

            case API_WEBUSER_CONFIRM:
                parameters = parseWebUserConfirm(json);
                break;

            // APIs not listed above end here, and parse returns null.
            default:
                break;
        }

        return parameters;
    }
}
