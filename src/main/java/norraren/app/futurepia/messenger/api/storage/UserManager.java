/*
 * Keeps the signed-in user's local values in app preferences through Prefs, one fixed string key
 * per value, and sends user-account calls to the server. Each request method follows the same
 * path: it picks a USER_API endpoint on a new ApiInfo, wraps it in a new CmdParam, copies fields
 * from its request object into named parameters, attaches the caller's listener and hands the
 * CmdParam to a new CmdRequest to execute. The only instance state is the httpRequest field, which
 * every request method overwrites with the CmdParam it builds. saveUserInfo and loadUserInfo form
 * a round trip over a UserDetail, so both must keep using the same key for each field.
 */
package norraren.app.futurepia.messenger.api.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.ApiInfo.ApiType;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.api.method.ApiMethod;
import norraren.app.futurepia.messenger.api.request.AddFriendNotificationRequest;
import norraren.app.futurepia.messenger.api.request.AllNotifyRequest;
import norraren.app.futurepia.messenger.api.request.AuthCodeRequest;
import norraren.app.futurepia.messenger.api.request.BetNotificationRequest;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatAlias;
import norraren.app.futurepia.messenger.api.request.ChatArchive;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.api.request.ChatBlock;
import norraren.app.futurepia.messenger.api.request.ChatDraft;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatFeed;
import norraren.app.futurepia.messenger.api.request.ChatFlag;
import norraren.app.futurepia.messenger.api.request.ChatHandle;
import norraren.app.futurepia.messenger.api.request.ChatHistory;
import norraren.app.futurepia.messenger.api.request.ChatInvite;
import norraren.app.futurepia.messenger.api.request.ChatLabel;
import norraren.app.futurepia.messenger.api.request.ChatLink;
import norraren.app.futurepia.messenger.api.request.ChatMedia;
import norraren.app.futurepia.messenger.api.user.request.ModifyPasswordRequest;
import norraren.app.futurepia.messenger.api.request.ChatMute;
import norraren.app.futurepia.messenger.api.request.ChatNotice;
import norraren.app.futurepia.messenger.api.request.ChatNotificationRequest;
import norraren.app.futurepia.messenger.api.user.request.HiddenUserRemoveRequest;
import norraren.app.futurepia.messenger.api.request.ChatPrefs;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatReaction;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.user.request.ChatRoomInfo;
import norraren.app.futurepia.messenger.api.request.ChatSession;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.request.ChatSticker;
import norraren.app.futurepia.messenger.api.request.ChatTimestamps;
import norraren.app.futurepia.messenger.api.request.ChatTitles;
import norraren.app.futurepia.messenger.api.request.ChatToken;
import norraren.app.futurepia.messenger.api.request.ChatUser;
import norraren.app.futurepia.messenger.api.request.ChatVote;
import norraren.app.futurepia.messenger.api.request.CheckAccountRequest;
import norraren.app.futurepia.messenger.api.request.CheckUserTelRequest;
import norraren.app.futurepia.messenger.api.request.CommentNotifyRequest;
import norraren.app.futurepia.messenger.api.request.DeleteFootPrintRequest;
import norraren.app.futurepia.messenger.api.request.EmailChangeRequest;
import norraren.app.futurepia.messenger.api.request.EmailSearchRequest;
import norraren.app.futurepia.messenger.api.request.FeedNotificationRequest;
import norraren.app.futurepia.messenger.api.request.FindUserRequest;
import norraren.app.futurepia.messenger.api.request.FriendListOpenRequest;
import norraren.app.futurepia.messenger.api.request.IdSearchRequest;
import norraren.app.futurepia.messenger.api.request.ImageListRequest;
import norraren.app.futurepia.messenger.api.request.MasterKeyRequest;
import norraren.app.futurepia.messenger.api.request.ModifyNicknameRequest;
import norraren.app.futurepia.messenger.api.request.ModifyProfileOpenRequest;
import norraren.app.futurepia.messenger.api.request.ChatMembers;
import norraren.app.futurepia.messenger.api.request.ProfileImageUploadRequest;
import norraren.app.futurepia.messenger.api.request.ProfileLinkRequest;
import norraren.app.futurepia.messenger.api.request.RewardNotificationRequest;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.api.request.WebUserConfirmRequest;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;
import app.crypto.RsaUtil;

/**
 * Preference methods take a Context on every call instead of holding one, so one instance can be
 * used from any screen; only the request methods touch instance state.
 */
public class UserManager {
    /**
     * Holds the CmdParam built by the most recent request method and starts as null, so
     * getHttpRequest returns null until the first request is built. Each request method replaces
     * it, so when several calls run on one instance, the field names only the last one built.
     */
    private CmdParam httpRequest = null;

    /**
     * Paired with getUniqueId through the literal key "unique_id"; a key changed on one side only
     * leaves the getter reading a key nobody writes.
     */
    public void setUniqueId(Context context, String unique_id) {
        Prefs.putStringPref(context, "unique_id", unique_id);
    }

    public String getUniqueId(Context context) {
        return Prefs.getStringPref(context, "unique_id");
    }

    /**
     * Stored under "code" as given; nothing in this class checks or transforms it, and getCode
     * returns the same string.
     */
    public void setCode(Context context, String code) {
        Prefs.putStringPref(context, "code", code);
    }

    public String getCode(Context context) {
        return Prefs.getStringPref(context, "code");
    }

    /**
     * Stored as the raw string given; hasUserTel reads this same key to decide whether a number is
     * present.
     */
    public void setUserTel(Context context, String user_tel) {
        Prefs.putStringPref(context, "user_tel", user_tel);
    }

    public String getUserTel(Context context) {
        return Prefs.getStringPref(context, "user_tel");
    }

    /**
     * Kept under its own key, separate from the boolean set by setUserTelCountryIsKorea; setting
     * one does not update the other.
     */
    public void setUserTelCountry(Context context, String user_tel_country) {
        Prefs.putStringPref(context, "user_tel_country", user_tel_country);
    }

    public String getUserTelCountry(Context context) {
        return Prefs.getStringPref(context, "user_tel_country");
    }

    public void setUserSnacBalance(Context context, String user_snac_balance) {
        Prefs.putStringPref(context, "user_snac_balance", user_snac_balance);
    }

    /**
     * No setter for "user_id" exists in this class; only saveUserInfo writes it, so the result is
     * the id from the last saved UserDetail.
     */
    public String getUserId(Context context) {
        return Prefs.getStringPref(context, "user_id");
    }

    /**
     * Stored under "token"; unrelated to the boolean flag kept by setRefreshToken under
     * "refresh_token", despite the similar name.
     */
    public void setToken(Context context, String token) {
        Prefs.putStringPref(context, "token", token);
    }

    public String getToken(Context context) {
        return Prefs.getStringPref(context, "token");
    }

    /**
     * The value stored here is what hasKey tests; the request methods below do not read it and
     * instead take "key" from each request object.
     */
    public void setKey(Context context, String key) {
        Prefs.putStringPref(context, "key", key);
    }

    public String getKey(Context context) {
        return Prefs.getStringPref(context, "key");
    }

    /**
     * Treats null and the empty string alike as no key: "" gives false, and any non-empty text
     * gives true, with no check of its form.
     */
    public boolean hasKey(Context context) {
        String key = getKey(context);
        return key != null && !key.isEmpty();
    }

    /**
     * Only saveUserInfo writes this key, and it stores getUserIdx() there.
     */
    public String getUserIdx(Context context) {
        return Prefs.getStringPref(context, "user_idx");
    }

    /**
     * "domain" is also written by saveUserInfo, so whichever of the two runs last decides what
     * getDomain returns.
     */
    public void setDomain(Context context, String domain) {
        Prefs.putStringPref(context, "domain", domain);
    }

    public String getDomain(Context context) {
        return Prefs.getStringPref(context, "domain");
    }

    /**
     * The key is spelled "contry_code" in both getter and setter; the spelling must stay identical
     * on both sides or stored values stop being found.
     */
    public String getContryCode(Context context) {
        return Prefs.getStringPref(context, "contry_code");
    }

    public void setContryCode(Context context, String contry_code) {
        Prefs.putStringPref(context, "contry_code", contry_code);
    }

    /**
     * Only saveUserInfo writes "user_nickname" in this class; modifyMyNickname sends a new
     * nickname to the server but does not update this stored copy.
     */
    public String getUserNickname(Context context) {
        return Prefs.getStringPref(context, "user_nickname");
    }

    /**
     * Returns the stored RSA ciphertext written by setPwCryptoEncrypted, not the plain value; no
     * decryption happens in this class.
     */
    public String getPwCrypto(Context context) {
        return Prefs.getStringPref(context, "pw_crypto");
    }

    /**
     * The plain value is never stored: it is encrypted with RsaUtil.encryptRsa under the static
     * HttpRequest.publicKey first, so the result depends on that key as it stands at the moment of
     * the call.
     */
    public void setPwCryptoEncrypted(Context context, String pw_crypto) {
        String encrypt_pw_crypto =  RsaUtil.encryptRsa(HttpRequest.publicKey, pw_crypto);
        Prefs.putStringPref(context, "pw_crypto", encrypt_pw_crypto);
    }

    /**
     * Boolean flag under "rec_code_pia"; isRecCodePia reads the same key back through
     * getBooleanPref.
     */
    public void setRecCodePia(Context context, boolean rec_code_pia) {
        Prefs.putBooleanPref(context, "rec_code_pia", rec_code_pia);
    }

    public boolean isRecCodePia(Context context) {
        return Prefs.getBooleanPref(context, "rec_code_pia");
    }

    /**
     * A boolean flag, not the token itself; the token string is kept separately by setToken.
     */
    public void setRefreshToken(Context context, boolean refresh_token) {
        Prefs.putBooleanPref(context, "refresh_token", refresh_token);
    }

    public boolean isRefreshToken(Context context) {
        return Prefs.getBooleanPref(context, "refresh_token");
    }

    public String getPinNumber(Context context) {
        return Prefs.getStringPref(context, "pin_number");
    }

    /**
     * Stored as the string given; this class does not compare it, so any check against it happens
     * in the caller.
     */
    public void setPinNumber(Context context, String pin_number) {
        Prefs.putStringPref(context, "pin_number", pin_number);
    }

    /**
     * Whether the PIN is in use is kept apart from the PIN itself, so clearing this flag leaves
     * the stored PIN in place.
     */
    public void setPinNumberUse(Context context, boolean pin_number_use) {
        Prefs.putBooleanPref(context, "pin_number_use", pin_number_use);
    }

    public boolean isPinNumberUse(Context context) {
        return Prefs.getBooleanPref(context, "pin_number_use");
    }

    /**
     * Independent of pin_number_use: the two flags are read and written separately, so callers
     * must set both when they change together.
     */
    public void setPinCheckNeed(Context context, boolean pin_check_need) {
        Prefs.putBooleanPref(context, "pin_check_need", pin_check_need);
    }

    public boolean isPinCheckNeed(Context context) {
        return Prefs.getBooleanPref(context, "pin_check_need");
    }

    /**
     * Writes only; the contact-sync flags under "sync_contact_need", "sync_contact_first_time" and
     * "sync_contact_is_show_not_need" have no getters in this class.
     */
    public void setSyncContactNeed(Context context, boolean sync_contact_need) {
        Prefs.putBooleanPref(context, "sync_contact_need", sync_contact_need);
    }

    public void setSyncContactFirstTime(Context context, boolean sync_contact_first_time) {
        Prefs.putBooleanPref(context, "sync_contact_first_time", sync_contact_first_time);
    }

    /**
     * Same emptiness rule as hasKey: a null or empty stored number counts as absent.
     */
    public boolean hasUserTel(Context context) {
        String tel = getUserTel(context);
        return tel != null && !tel.isEmpty();
    }

    public void setSyncContactIsShowNotNeed(Context context, boolean sync_contact_is_show_not_need) {
        Prefs.putBooleanPref(context, "sync_contact_is_show_not_need", sync_contact_is_show_not_need);
    }

    /**
     * Boolean under "alarm_history_is_now_open_activity", read back by
     * isAlarmHistoryIsNowOpenActivity from the same key.
     */
    public void setAlarmHistoryIsNowOpenActivity(Context context, boolean alarm_history_is_now_open_activity) {
        Prefs.putBooleanPref(context, "alarm_history_is_now_open_activity", alarm_history_is_now_open_activity);
    }

    public boolean isAlarmHistoryIsNowOpenActivity(Context context) {
        return Prefs.getBooleanPref(context, "alarm_history_is_now_open_activity");
    }

    /**
     * Stores hasNew under "alarm_history_is_read"; hasNewAlarmHistory reads that same key, so true
     * in this key means there is new history, whatever the key text suggests.
     */
    public void setNewAlarmHistory(Context context, boolean hasNew) {
        Prefs.putBooleanPref(context, "alarm_history_is_read", hasNew);
    }

    public boolean hasNewAlarmHistory(Context context) {
        return Prefs.getBooleanPref(context, "alarm_history_is_read");
    }

    /**
     * Stored with putLongPref, so it must be read with the long reader; getAlarmHistoryNowIdx does
     * that and hands back a boxed Long.
     */
    public void setAlarmHistoryNowIdx(Context context, long alarm_history_now_idx) {
        Prefs.putLongPref(context, "alarm_history_now_idx", alarm_history_now_idx);
    }

    public Long getAlarmHistoryNowIdx(Context context) {
        return Prefs.getLongPref(context, "alarm_history_now_idx");
    }

    /**
     * Logs the value before storing it under "on_view_chatroom", so every change shows in the log
     * with the value written.
     */
    public void setOnUseChatRoom(Context context, int value) {
        LogUtils.logInfo("UserManager", "## setOnUseChatRoom cRI : " + value);
        Prefs.putIntPref(context, "on_view_chatroom", value);
    }

    /**
     * Reads the int from "on_view_chatroom" and logs it before returning, so each read also leaves
     * a log line.
     */
    public int getOnUseChatRoom(Context context) {
        int cRI = Prefs.getIntPref(context, "on_view_chatroom");
        LogUtils.logInfo("UserManager", "## getOnUseChatRoom cRI : " + cRI);
        return cRI;
    }

    /**
     * Writes the tag list under "my_hash_tag", the key read by getHashTags and getHashTagObjects.
     * The server call setMyHashTag does not write this key, so the local list changes only through
     * this method.
     */
    public void setMyHashTagList(Context context, List<String> raw_tag) {
        Prefs.putStringListPref(context, "my_hash_tag", raw_tag);
    }

    public List<String> getHashTags(Context context) {
        return Prefs.getStringListPref(context, "my_hash_tag");
    }

    /**
     * Wraps each stored tag in a new FlaggedText with only its text set, keeping list order:
     * stored tags "food" and "travel" give two objects with those texts. No stored list gives null
     * rather than an empty list; a stored empty list gives an empty ArrayList.
     */
    public List<FlaggedText> getHashTagObjects(Context context) {
        List<String> hashtag = Prefs.getStringListPref(context, "my_hash_tag");
        List<FlaggedText> h_tags = null;

        if (hashtag != null) {
            h_tags = new ArrayList<FlaggedText>();

            for (String ht : hashtag) {
                FlaggedText f = new FlaggedText();
                f.setText(ht);
                h_tags.add(f);
            }
        }
        return h_tags;
    }

    /**
     * The date is kept as the caller's string with no parsing, so any comparison with today's date
     * has to use the same format the caller wrote.
     */
    public void setNoticeAlertDate(Context context, String date) {
        Prefs.putStringPref(context, "notice_alert_no_show_only_today_setting_date", date);
    }

    public String getNoticeAlertDate(Context context) {
        return Prefs.getStringPref(context, "notice_alert_no_show_only_today_setting_date");
    }

    /**
     * Kept separately from the date key above; a caller that sets this flag and the date must
     * write both to keep them in step.
     */
    public void setNoticeAlertNoShowOnlyToday(Context context, boolean notice_alert_no_show_only_today) {
        Prefs.putBooleanPref(context, "notice_alert_no_show_only_today", notice_alert_no_show_only_today);
    }

    public boolean isNoticeAlertNoShowOnlyToday(Context context) {
        return Prefs.getBooleanPref(context, "notice_alert_no_show_only_today");
    }

    /**
     * Boolean under "fingerprint_use"; separate from the popup flag under "fingerprint_use_popup".
     */
    public void setFingerprintUse(Context context, boolean use) {
        Prefs.putBooleanPref(context, "fingerprint_use", use);
    }

    public boolean isFingerprintUse(Context context) {
        return Prefs.getBooleanPref(context, "fingerprint_use");
    }

    public void setFingerprintUsePopup(Context context, boolean use) {
        Prefs.putBooleanPref(context, "fingerprint_use_popup", use);
    }

    /**
     * Reads through Prefs.readBooleanPref, unlike every other boolean getter in this class, which
     * uses Prefs.getBooleanPref; the result comes from whatever that reader does with the key.
     */
    public boolean isFingerprintUsePopup(Context context) {
        return Prefs.readBooleanPref(context, "fingerprint_use_popup");
    }

    /**
     * This boolean lives under its own key and is not derived from the country string stored by
     * setUserTelCountry.
     */
    public void setUserTelCountryIsKorea(Context context, boolean user_tel_country_is_korea) {
        Prefs.putBooleanPref(context, "user_tel_country_is_korea", user_tel_country_is_korea);
    }

    public boolean isUserTelCountryIsKorea(Context context) {
        return Prefs.getBooleanPref(context, "user_tel_country_is_korea");
    }

    public void setPressCompletionBtn(Context context, boolean press) {
        Prefs.putBooleanPref(context, "press_completion_btn", press);
    }

    /** Set after a successful sign-up (SignUpActivity). */
    public void setJoined(Context context, boolean joined) {
        Prefs.putBooleanPref(context, "joined", joined);
    }

    /**
     * Writes every UserDetail field under its own pref key. Each key must match the key
     * loadUserInfo reads back for the same field. The pairing is by key string, not by the key's
     * wording: "user_tel1" holds getBirthday(). Changing a key on one side only breaks the round
     * trip.
     */
    public void saveUserInfo(Context context, UserDetail user) {
        // The pairs here are fixed by key text, and several keys name something other than the
        // field stored: company goes to "user_state", address to "user_recommend_code", gender and
        // job to "user_tel2" and "user_tel3", and title to "user_reg_date".
        Prefs.putStringPref(context, "user_id", user.getUserId());
        Prefs.putStringPref(context, "user_email", user.getEmail());
        // getUserIdx() reads this same key.
        Prefs.putStringPref(context, "user_idx", user.getUserIdx());
        Prefs.putStringPref(context, "user_nickname", user.getNickname());
        // Company is written under "user_state"; loadUserInfo reads "user_state" back into
        // setCompany.
        Prefs.putStringPref(context, "user_state", user.getCompany());

        Prefs.putStringPref(context, "user_auth", user.getAuth());
        // Also updates the key behind getDomain, replacing any value set earlier by setDomain.
        Prefs.putStringPref(context, "domain", user.getDomain());

        // Address is written under "user_recommend_code"; loadUserInfo reads this key back into
        // setAddress.
        Prefs.putStringPref(context, "user_recommend_code", user.getAddress());
        Prefs.putStringPref(context, "user_tel1", user.getBirthday());
        Prefs.putStringPref(context, "user_tel2", user.getGender());
        Prefs.putStringPref(context, "user_tel3", user.getJob());

        // Counts are stored as the strings the UserDetail returns, with no conversion to numbers.
        Prefs.putStringPref(context, "friend_count", user.getFriendCount());
        Prefs.putStringPref(context, "follower_count", user.getFollowerCount());
        Prefs.putStringPref(context, "member_count", user.getMemberCount());
        Prefs.putStringPref(context, "user_profile_img", user.getProfileImg());
        Prefs.putStringPref(context, "user_background_img", user.getBackgroundImg());
        Prefs.putStringPref(context, "user_reg_date", user.getTitle());
        // The only field stored as a long; loadUserInfo must keep reading it with getLongPref,
        // since it was not written as a string.
        Prefs.putLongPref(context, "user_reg_timestamp", user.getJoinedAt());

        // The search and open settings are stored as strings; modifyUserEmailSearch and the other
        // modify methods do not write these keys, so the stored copies change only when
        // saveUserInfo runs again.
        Prefs.putStringPref(context, "email_search", user.getEmailSearch());
        Prefs.putStringPref(context, "id_search", user.getIdSearch());
        Prefs.putStringPref(context, "friend_list_open", user.getFriendListOpen());
        Prefs.putStringPref(context, "profile_open", user.getProfileOpen());
        Prefs.putStringPref(context, "group_member_open", user.getGroupMemberOpen());

        // Each notification kind gets its own key, and total_notification below is stored as
        // given, not computed from these six.
        Prefs.putStringPref(context, "feed_notification", user.getFeedNotification());
        Prefs.putStringPref(context, "reply_notification", user.getReplyNotification());
        Prefs.putStringPref(context, "chat_notification", user.getChatNotification());
        Prefs.putStringPref(context, "bet_notification", user.getBetNotification());
        Prefs.putStringPref(context, "reward_notification", user.getRewardNotification());
        Prefs.putStringPref(context, "add_friend_notification", user.getAddFriendNotification());

        Prefs.putStringPref(context, "total_notification", user.getTotalNotification());
    }

    /**
     * Builds a fresh UserDetail on every call from the keys saveUserInfo writes, so edits to the
     * returned object are not stored until it is passed back to saveUserInfo.
     */
    public UserDetail loadUserInfo(Context context) {

        UserDetail user = new UserDetail();

        user.setUserId(Prefs.getStringPref(context, "user_id"));
        user.setEmail(Prefs.getStringPref(context, "user_email"));
        user.setUserIdx(Prefs.getStringPref(context, "user_idx"));
        user.setNickname(Prefs.getStringPref(context, "user_nickname"));
        // Reads "user_state" into company, the reverse of the saveUserInfo write.
        user.setCompany(Prefs.getStringPref(context, "user_state"));


        user.setAuth(Prefs.getStringPref(context, "user_auth"));
        user.setDomain(Prefs.getStringPref(context, "domain"));

        // Address comes back from "user_recommend_code", birthday from "user_tel1", gender from
        // "user_tel2" and job from "user_tel3", mirroring the writes in saveUserInfo.
        user.setAddress(Prefs.getStringPref(context, "user_recommend_code"));
        user.setBirthday(Prefs.getStringPref(context, "user_tel1"));
        user.setGender(Prefs.getStringPref(context, "user_tel2"));
        user.setJob(Prefs.getStringPref(context, "user_tel3"));

        user.setFriendCount(Prefs.getStringPref(context, "friend_count"));
        user.setFollowerCount(Prefs.getStringPref(context, "follower_count"));
        user.setMemberCount(Prefs.getStringPref(context, "member_count"));
        user.setProfileImg(Prefs.getStringPref(context, "user_profile_img"));
        user.setBackgroundImg(Prefs.getStringPref(context, "user_background_img"));
        // Title is read from "user_reg_date", where saveUserInfo put it.
        user.setTitle(Prefs.getStringPref(context, "user_reg_date"));
        // Read with the long reader to match the putLongPref write in saveUserInfo.
        user.setJoinedAt(Prefs.getLongPref(context, "user_reg_timestamp"));

        user.setEmailSearch(Prefs.getStringPref(context, "email_search"));
        user.setIdSearch(Prefs.getStringPref(context, "id_search"));
        user.setFriendListOpen(Prefs.getStringPref(context, "friend_list_open"));
        user.setProfileOpen(Prefs.getStringPref(context, "profile_open"));
        user.setGroupMemberOpen(Prefs.getStringPref(context, "group_member_open"));

        user.setFeedNotification(Prefs.getStringPref(context, "feed_notification"));
        user.setReplyNotification(Prefs.getStringPref(context, "reply_notification"));
        user.setChatNotification(Prefs.getStringPref(context, "chat_notification"));
        user.setBetNotification(Prefs.getStringPref(context, "bet_notification"));
        user.setRewardNotification(Prefs.getStringPref(context, "reward_notification"));
        user.setAddFriendNotification(Prefs.getStringPref(context, "add_friend_notification"));

        user.setTotalNotification(Prefs.getStringPref(context, "total_notification"));

        return user;
    }

    /**
     * Returns the CmdParam from the latest request method on this instance, or null if none has
     * run yet.
     */
    public CmdParam getHttpRequest() {
        return httpRequest;
    }

    /**
     * Builds the key-fetch call. The password goes out under one of two parameter names depending
     * on which field of the request is filled.
     */
    public void getPrivateKeys(MasterKeyRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getPrivateKeys");

        // The null check only logs; the getter calls after it still run, so a null req ends in a
        // NullPointerException at the first req access. The same holds in every request method
        // below that has this check.
        if (req == null) {
            LogUtils.logDebug("UserManager", "reqGetPrivateKeys is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_PRIVATE_KEYS);

        // Replaces the shared field before any parameter is added, so getHttpRequest sees this
        // request from here on.
        httpRequest = new CmdParam(api);

        String password = req.getUserPassword();

        // A non-empty user password wins: with getUserPassword "abc" the call sends
        // user_password=abc and no "password". With getUserPassword null or "", it sends
        // password=getPassword() instead, so exactly one of the two names is sent.
        if (password != null && !password.isEmpty())
            httpRequest.addParam("user_password", password);
        else
            httpRequest.addParam("password", req.getPassword());

        httpRequest.addParam("key", req.getKey());
        // The roles value is a fixed JSON array text holding the single role "owner"; nothing in
        // the request object changes it.
        httpRequest.addParam("roles", "[\"owner\"]");

        // The listener is attached before execute, so the CmdParam passed to CmdRequest already
        // carries it; each call uses a new CmdRequest.
        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the session key together with the user id, and no password.
     */
    public void checkAccount(CheckAccountRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "checkAccount");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqCheckAccount is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_CHECK_ACCOUNT);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_id", req.getUserId());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the unique id and code pair; userRegister and webUserConfirm send the same pair along
     * with their account fields.
     */
    public void userAuthCheck(ChatUser req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "userAuthCheck");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqUserAuthCheck is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_USER_AUTH_CHECK);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("unique_id", req.getUniqueId());
        httpRequest.addParam("code", req.getCode());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends only the email address; no key or user id is attached.
     */
    public void userEmailAuth(ChatNotice req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "userEmailAuth");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqUserEmailAuth is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_USER_EMAIL_AUTH);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_email", req.getEmail());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the number and its country as two separate parameters, plus the request's send value
     * passed through unchanged.
     */
    public void userSmsAuth(ChatSettings req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "userSmsAuth");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqUserSmsAuth is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_USER_SMS_AUTH);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_tel", req.getUserTel());
        httpRequest.addParam("user_tel_country", req.getUserTelCountry());
        httpRequest.addParam("send", req.getSend());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends user id, country and number together; the country goes before the number here, which
     * only changes the order they are added.
     */
    public void checkUserTelById(CheckUserTelRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "checkUserTelById");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqCheckUserTelById is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_CHECK_USER_TEL_BY_ID);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_id", req.getUserId());
        httpRequest.addParam("user_tel_country", req.getUserTelCountry());
        httpRequest.addParam("user_tel", req.getUserTel());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the email with a type value; both come straight from the AuthCodeRequest.
     */
    public void findUserId(AuthCodeRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "findUserID");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqFindUserID is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_FIND_USER_ID);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_email", req.getEmail());
        httpRequest.addParam("type", req.getType());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends nine fields, including the plain password from req.getPassword(); device and uuid come
     * from the request object, unlike webUserConfirm, which fixes the device.
     */
    public void userRegister(ChatProfile req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerUser");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqRegisterUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_USER_REGISTER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("unique_id", req.getUniqueId());
        httpRequest.addParam("code", req.getCode());
        httpRequest.addParam("user_id", req.getUserId());
        httpRequest.addParam("user_email", req.getEmail());
        httpRequest.addParam("user_password", req.getPassword());
        httpRequest.addParam("user_tel", req.getUserTel());
        httpRequest.addParam("device", req.getDevice());
        httpRequest.addParam("uuid", req.getUuid());
        httpRequest.addParam("user_tel_country", req.getUserTelCountry());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Unlike userRegister, the device parameter is the fixed string "Android" rather than a value
     * from the request, and no uuid or email is sent.
     */
    public void webUserConfirm(WebUserConfirmRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "webUserConfirm");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqWebUserConfirm is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_WEBUSER_CONFIRM);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("unique_id", req.getUniqueId());
        httpRequest.addParam("code", req.getCode());
        httpRequest.addParam("user_id", req.getUserId());
        httpRequest.addParam("user_password", req.getUserPassword());
        httpRequest.addParam("device", "Android");
        httpRequest.addParam("user_tel", req.getUserTel());
        httpRequest.addParam("user_tel_country", req.getUserTelCountry());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends id, password, number, country, device and uuid; there is no unique id or code pair
     * here, unlike the registration calls.
     */
    public void loginProcess(ChatFeed req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "loginProcess");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqLoginProcess is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_LOGIN_PROCESS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_id", req.getUserId());
        httpRequest.addParam("user_password", req.getUserPassword());
        httpRequest.addParam("user_tel", req.getUserTel());
        httpRequest.addParam("user_tel_country", req.getUserTelCountry());
        httpRequest.addParam("device", req.getDevice());
        httpRequest.addParam("uuid", req.getUuid());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Logs in with the stored-session key, device and phone number only; no user id or password
     * goes with it.
     */
    public void simpleLogin(ChatTitles req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "simpleLogin");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqSimpleLogin is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_SIMPLE_LOGIN);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("device", req.getDevice());
        httpRequest.addParam("user_tel", req.getUserTel());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Only sends the new nickname; the "user_nickname" value stored locally is not changed by this
     * method.
     */
    public void modifyMyNickname(ModifyNicknameRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyMyNickname");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqModifyMyNickname is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_MY_NICKNAME);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_nickname", req.getUserNickname());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the new email under "user_email"; the local "user_email" copy is written only by
     * saveUserInfo.
     */
    public void modifyMyEmail(EmailChangeRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyMyEmail");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqModifyMyEmail is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_MY_EMAIL);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_email", req.getEmail());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Needs the session key and the old password in its crypto form, plus the unique id and code
     * pair; compare modifyPasswordByKey, which uses an owner key and user id instead of the
     * session key.
     */
    public void modifyMyPassword(ModifyPasswordRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyMyPassword");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqModifyMyPassword is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_MY_PASSWORD);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("new_password", req.getNewPassword());
        httpRequest.addParam("old_password_crypto", req.getOldPasswordCrypto());
        httpRequest.addParam("unique_id", req.getUniqueId());
        httpRequest.addParam("code", req.getCode());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends owner_key and user_id rather than the session key, along with the new password and the
     * unique id and code pair.
     */
    public void modifyPasswordByKey(ChatMedia req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyPasswordByKey");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqModifyPasswordByKey is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_PASSWORD_BY_KEY);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("user_id", req.getUserId());
        httpRequest.addParam("owner_key", req.getOwnerKey());
        httpRequest.addParam("new_password", req.getNewPassword());
        httpRequest.addParam("unique_id", req.getUniqueId());
        httpRequest.addParam("code", req.getCode());


        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Key-only call: the session key is the single parameter, as in getHiddenUserList and
     * getRelationFriends.
     */
    public void getBlockUserList(ChatLabel req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getBlockUserList");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetBlockUserList is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_BLOCK_USER_LIST);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getHiddenUserList(ChatAlias req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getHiddenUserList");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetHiddenUserList is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_HIDDEN_USER_LIST);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getRelationFriends(ChatFlag req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getRelationFriends");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetRelationFriends is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_RELATION_FRIENDS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends a single user_idx as given; getUserByIdxs below sends several at once as a JSON array.
     */
    public void getUserByIdx(UserInfoRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getUserByIdx");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetUserByIdx is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_USER_BY_IDX);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_idx", req.getUserIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Copies the list into a JSONArray in list order and sends its text under "user_idx"; two
     * indexes give a two-element JSON array, and an empty list gives "[]".
     */
    public void getUserByIdxs(ChatHistory req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getUserByIdxs");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetUserByIdxs is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_USER_BY_IDXS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        // Each get(i) is called twice per pass through getIdxs(), so the list must not change
        // while this loop runs.
        JSONArray ja_keys = new JSONArray();
        for (int i = 0; i < req.getIdxs().size(); i++) {
            ja_keys.put(req.getIdxs().get(i));
        }

        httpRequest.addParam("user_idx", ja_keys.toString());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the key and user_id to the single-user lookup, whose answer carries user_info as for
     * getUserByIdx.
     */
    public void getUserById(FindUserRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getUserById");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetUserById is null");
        }

        // Uses the same endpoint constant as getUserByIdx; the two differ only in sending user_id
        // here instead of user_idx.
        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_USER_BY_IDX);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_id", req.getUserId());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Key-only call; the account data it returns is not written to preferences here, so storing it
     * is up to the listener.
     */
    public void getMyAccount(ChatEmoji req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getMyAccount");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetMyAccount is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_MY_ACCOUNT);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getMyFavoriteFriends(ChatSticker req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getMyFavoriteFriends");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetMyFavoriteFriends is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_MY_FAVORITE_FRIENDS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getMyFriends(ChatDraft req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getMyFriends");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetMyFriends is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_MY_FRIENDS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getMyAccountBlock(ChatBadge req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getMyAccountBlock");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetMyAccountBlock is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_MY_ACCOUNT_BLOCK);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Page, limit and user index are turned into text with String.valueOf before adding, so page 2
     * and limit 20 go out as "2" and "20".
     */
    public void getFollowerList(ChatReaction req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getFollowerList");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetFollowerList is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_FOLLOWER_LIST);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("page", String.valueOf(req.getPage()));
        httpRequest.addParam("limit", String.valueOf(req.getLimit()));
        httpRequest.addParam("user_idx", String.valueOf(req.getUserIdx()));

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * The user index goes through addValueParam instead of the addParam used for the key, so it is
     * added the way that method handles values.
     */
    public void getUserRelation(UserRelationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getUserRelation");

        if (null == req) {
            LogUtils.logDebug("UserManager", "getUserRelation is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_USER_RELATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addValueParam("user_idx", req.getUserIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the key with friend_idx, the same pair used by removeFriend and the favorite and
     * hidden calls.
     */
    public void getUserFriends(ChatBlock req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getUserFriends");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetUserFriends is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_USER_FRIENDS);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Has no null log check; req is used directly, so a null req throws at req.getKey().
     */
    public void getInviteLink(ChatHandle req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getInviteLink");

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_INVITE_LINK);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends key and user_idx, the same two parameters getProfileLink sends to its own endpoint.
     */
    public void getImageList(ImageListRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getImageList");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetImageList is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_IMAGE_LIST);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_idx", req.getUserIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void getProfileLink(ProfileLinkRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getProfileLink");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetProfileLink is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_PROFILE_LINK);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_idx", req.getUserIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * All four paging values, including last_idx, go through addNumberParam, unlike
     * getFollowerList, which turns its numbers into strings first.
     */
    public void getFootPrintList(ChatTimestamps req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "getFootPrintList");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqGetFootPrintList is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_GET_FOOT_PRINT_LIST);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addNumberParam("page", req.getPage());
        httpRequest.addNumberParam("limit", req.getLimit());
        httpRequest.addNumberParam("user_idx", req.getUserIdx());
        httpRequest.addNumberParam("last_idx", req.getLastIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the tags to the server only; the local list under "my_hash_tag" is written by
     * setMyHashTagList, which this method does not call.
     */
    public void setMyHashTag(ChatMembers req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "setMyHashTag");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqHashTags is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_SET_MY_HASHTAG);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        // The tags are serialised as a JSON array of strings in list order: "food" and "travel"
        // become ["food","travel"], and an empty list sends "[]".
        List<String> hashTags = req.getHashTags();
        JSONArray ja_tags = new JSONArray();
        for (int i = 0; i < hashTags.size(); i++) {
            ja_tags.put(hashTags.get(i));
        }

        httpRequest.addParam("hashtag", ja_tags.toString());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Key plus friend_idx; the removal endpoints below differ mainly by the API constant they
     * pick.
     */
    public void removeFriend(ChatLink req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "removeFriend");

        if (null == req) {
            LogUtils.logDebug("UserManager", "reqRemoveFriend is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REMOVE_FRIEND);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * The log text names a favorite user while the method name says friend; both refer to this
     * single call, which sends key and friend_idx.
     */
    public void removeFavoriteFriend(ChatPrefs req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "removeFavoriteFriend");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRemoveFavoriteUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REMOVE_FAVORITE_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void removeHiddenUser(HiddenUserRemoveRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "removeHiddenUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRemoveHiddenUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REMOVE_HIDDEN_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the file type together with the unique id; no key-to-file lookup happens here.
     */
    public void removeProfileImage(ChatToken req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "removeProfileImage");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRemoveProfileImageOfUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REMOVE_PROFILE_IMAGE);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("file_type", req.getFileType());
        httpRequest.addParam("unique_id", req.getUniqueId());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * The index text is trimmed and wrapped before sending, while registerBlockUser sends its
     * value unchanged.
     */
    public void removeBlockUser(ChatArchive req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "removeBlockUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRemoveBlockUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REMOVE_BLOCK_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());

        // the server expects a JSON array of indexes
        String key_id = req.getBlockUserIdx().trim();
        // Wraps only when no "[" appears anywhere in the text: "12" becomes "[12]", "12,13"
        // becomes "[12,13]", and " [4,5] " is trimmed to "[4,5]" and sent as is.
        if(!key_id.contains("["))
            key_id = "[" + key_id + "]";

        httpRequest.addParam("block_user_idx", key_id);

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void registerBlockUser(BlockUserRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerBlockUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterUsersToBlock is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_BLOCK_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        // Sent exactly as the request holds it, with no trimming or bracket wrapping, unlike
        // removeBlockUser.
        httpRequest.addParam("block_user_idx", req.getBlockUserIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void registerFavoriteUser(ChatInvite req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerFavoriteUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterFavoriteUser is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_FAVORITE_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Alongside the key and friend_idx, sends the request's reward value unchanged.
     */
    public void registerFriendOfUser(ChatReadState req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerFriendOfUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterFriend is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_FRIEND);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());
        httpRequest.addParam("reward", req.getReward());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the image as a file parameter; the same file path is passed as both of the
     * path-related arguments to addFileParam.
     */
    public void registerProfileImage(ProfileImageUploadRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerProfileImage");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterProfileImage is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_PROFILE_IMAGE);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addFileParam("user_profile_img", req.getFilePath(), req.getFilePath());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void registerHiddenUser(ChatMute req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerHiddenUser");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterUsersToHide is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_HIDDEN_USER);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Creates a footprint addressed to to_user_idx with content and a secret value;
     * updateFootPrint sends the same content and secret fields keyed by print_idx instead.
     */
    public void registerFootPrint(ChatVote req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "registerFootPrint");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqRegisterFootPrint is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_REGISTER_FOOT_PRINT);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("to_user_idx", req.getToUserIdx());
        httpRequest.addParam("content", req.getContent());
        httpRequest.addParam("secret", req.getSecret());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Identifies the footprint by print_idx rather than by user, so the caller needs the index
     * from an earlier list or create call.
     */
    public void updateFootPrint(ChatRoomInfo req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "updateFootPrint");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqUpdateFootPrint is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_UPDATE_FOOT_PRINT);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("print_idx", req.getPrintIdx());
        httpRequest.addParam("content", req.getContent());
        httpRequest.addParam("secret", req.getSecret());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Only key and print_idx are sent; nothing is removed locally.
     */
    public void deleteFootPrint(DeleteFootPrintRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "deleteFootPrint");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqDeleteFootPrint is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_DELETE_FOOT_PRINT);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("print_idx", req.getPrintIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Both the new nickname and friend_idx go out; this is the friend's nickname, and the user's
     * own stored nickname is untouched.
     */
    public void modifyFriendNickName(ChatSession req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyFriendNickName");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyFriendNickName is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_FRIEND_NICK_NAME);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("user_nickname", req.getUserNickname());
        httpRequest.addParam("friend_idx", req.getFriendIdx());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends status as given; the locally stored "email_search" value follows only after the next
     * saveUserInfo.
     */
    public void modifyUserEmailSearch(EmailSearchRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserEmailSearch");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserEmailSearch is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_EMAIL_SEARCH);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Same shape as modifyUserEmailSearch: key plus status, with only the endpoint constant
     * differing.
     */
    public void modifyUserIdSearch(IdSearchRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserIdSearch");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserIdSearch is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_ID_SEARCH);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Status for friend-list visibility; the matching local key "friend_list_open" is not written
     * here.
     */
    public void modifyUserFriendListOpen(FriendListOpenRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserFriendListOpen");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserFriendListOpen is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_FRIEND_LIST_OPEN);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Key plus status; the stored "profile_open" copy is left as it was until saveUserInfo runs
     * again.
     */
    public void modifyUserProfileOpen(ModifyProfileOpenRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserProfileOpen");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserProfileOpen is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_PROFILE_OPEN);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * This and the other notification setters below send key and status and differ only in the
     * endpoint constant each selects.
     */
    public void modifyUserBetNotification(BetNotificationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserBetNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserBetNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_BET_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Changes the chat setting on the server only; "chat_notification" in preferences keeps its
     * old value until saveUserInfo.
     */
    public void modifyUserChatNotification(ChatNotificationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserChatNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserChatNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_CHAT_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void modifyAddFriendNotification(AddFriendNotificationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyAddFriendNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyAddFriendNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_ADD_FRIEND_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends to the endpoint named API_MODIFY_USER_REWORD_NOTIFICATION, with the same key and
     * status parameters as its siblings.
     */
    public void modifyUserRewardNotification(RewardNotificationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserRewardNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserRewardNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_REWORD_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    public void modifyUserFeedNotification(FeedNotificationRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserFeedNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserFeedNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_FEED_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * The reply setting corresponds to the "reply_notification" key read in loadUserInfo; only
     * saveUserInfo updates that key.
     */
    public void modifyUserReplyNotification(CommentNotifyRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserReplyNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserReplyNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_REPLY_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }

    /**
     * Sends the total setting by itself; the six per-kind notification calls above are not sent
     * along with it.
     */
    public void modifyUserTotalNotification(AllNotifyRequest req, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("UserManager", "modifyUserTotalNotification");

        if ( null == req ) {
            LogUtils.logDebug("UserManager", "reqModifyUserTotalNotification is null");
        }

        ApiInfo api = new ApiInfo(ApiType.USER_API);
        api.setUserApi(ApiMethod.API_MODIFY_USER_TOTAL_NOTIFICATION);

        httpRequest = new CmdParam(api);
        httpRequest.addParam("key", req.getKey());
        httpRequest.addParam("status", req.getStatus());

        httpRequest.setListener(listener);
        new CmdRequest().execute(httpRequest);
    }
}
