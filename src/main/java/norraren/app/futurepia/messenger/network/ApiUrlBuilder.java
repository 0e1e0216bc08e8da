/*
 * Builds the endpoint Uri for an ApiInfo in a fixed order: scheme, host, the "api" prefix, one or
 * two group segments chosen by ApiType, and finally the method name. The method name is looked up
 * in a per-group string table by the ordinal of the method value. The tables run parallel to their
 * method enums, so each array position must match a constant's ordinal. Reordering either side
 * silently calls a different endpoint, and an ordinal past the end throws
 * ArrayIndexOutOfBoundsException. buildUrl is the only non-private entry point.
 */
package norraren.app.futurepia.messenger.network;

import android.net.Uri;

import norraren.app.futurepia.messenger.util.Prefs;

class ApiUrlBuilder {

    /**
     * Indexed by the ordinal of ApiInfo.getUserApi(), so ordinal 0 gives check_account and ordinal
     * 1 gives check_user_tel_by_id. Some names here, such as check_account and
     * get_my_transfer_log, also appear in the wallet table. They still reach different endpoints
     * because the group segment comes first.
     */
    private static final String[] userMethods = {
            "check_account",
            "check_user_tel_by_id",
            "delete_foot_print",
            "find_user_id",
            "user_email_auth_snac",
            "get_block_user_list",
            "get_follow_list",
            "get_foot_print_list",
            "get_hidden_user_list",
            "get_image_list",
            "get_invite_link",
            "get_my_account",
            "get_my_account_block",
            "get_my_favorite_friends",
            "get_my_friends",
            "get_private_keys",
            "get_profile_link",
            "get_recommend_friend_list",
            "get_relation_friends",
            "get_user_by_idx",
            "get_user_by_idxs",
            "get_user_friends",
            "get_user_relation",
            "get_user_view_list",
            "login_process",
            "modify_add_friend_notification",
            "modify_friend_nick_name",
            "modify_my_email",
            "modify_my_nickname",
            "modify_my_password",
            "modify_password_by_key",
            "modify_user_bet_notification",
            "modify_user_chat_notification",
            "modify_user_email_search",
            "modify_user_feed_notification",
            "modify_user_friend_list_open",
            "modify_user_id_search",
            "modify_user_profile_open",
            "modify_user_reply_notification",
            "modify_user_reward_notification",
            "modify_user_total_notification",
            "register_background_image",
            "register_block_user",
            "register_favorite_user",
            "register_foot_print",
            "register_friend",
            "register_hidden_user",
            "register_private_question",
            "register_profile_image",
            "register_recommend_user",
            "remove_background_image",
            "remove_block_users",
            "remove_favorite_user",
            "remove_friend",
            "remove_hidden_user",
            "remove_profile_image",
            "set_my_hashtag",
            "simple_login",
            "update_foot_print",
            "user_auth_by_find_password",
            "user_leave",
            "user_register_snac",
            "user_sms_auth_snac",
            "get_my_transfer_log",
            "webuser_confirm_snac",
            "user_auth_check"
    };

    /**
     * Indexed by the FeedApi ordinal. get_feed_by_user_idx, get_my_feed_scrap and get_notice_feed
     * also appear in the feed-list table, but they resolve under "feed" here and under "feed/list"
     * there.
     */
    private static final String[] feedMethods =
            {
                    "best_feed_deadline",
                    "check_distance",
                    "check_feed_mine_distance",
                    "delete_feed",
                    "delete_feed_reply",
                    "delete_feed_scrap",
                    "feed_bet",
                    "feed_file_upload",
                    "feed_reply_file_upload",
                    "feed_reply_report",
                    "feed_report",
                    "feed_report_category",
                    "feed_up_down",
                    "get_chat_room_image_list",
                    "get_current_contest_cycle",
                    "get_feed_block_user",
                    "get_feed_by_idx",
                    "get_feed_by_user_idx",
                    "get_feed_link",
                    "get_feed_reply_list",
                    "get_feed_reply_list_by_family",
                    "get_feed_up_list",
                    "get_my_feed_scrap",
                    "get_notice_feed",
                    "get_re_feed_list",
                    "insert_feed_scrap",
                    "modify_feed",
                    "register_feed_block_user",
                    "register_notice",
                    "remove_feed_block_user",
                    "remove_notice",
                    "re_feed",
                    "modify_re_feed",
                    "update_feed_reply",
                    "write_feed",
                    "write_feed_reply",
                    "feed_vote",
                    "bet_result_by_user",
                    "bet_win_percent",
                    "contest_result",
                    "contest_result_cycle",
                    "feed_today_keyword",
                    "feed_mine_count_info",
                    "modify_feed_mine_address"
            };

    /**
     * Indexed by the FeedListApi ordinal and served under the two-segment path feed/list. For
     * example, ordinal 0 gives the path api/feed/list/get_best_feed_crypto.
     */
    private static final String[] feedListMethods =
            {
                    "get_best_feed",
                    "get_chat_room_feed",
                    "get_contest_feed",
                    "get_feed_by_user_idx",
                    "get_follow_feed",
                    "get_mine_feed",
                    "get_mine_feed_map",
                    "get_mine_feed_participate_map",
                    "get_my_feed_scrap",
                    "get_notice_feed",
                    "get_popular_feed",
                    "get_recommend_feed"
            };

    /**
     * Indexed by the ChatRoomApiCode ordinal, set through ApiInfo.setApiCode. New entries must go
     * at the same position as their new enum constant.
     */
    private static final String[] chatRoomMethods =
            {
                    "accept_manager",
                    "add_staff",
                    "add_chat_user",
                    "appoint_staff",
                    "cancel_mandate_manager",
                    "check_user_authority",
                    "check_write_feed_authority",
                    "create",
                    "create_chat",
                    "delete_wait_user",
                    "get_block_user",
                    "get_chat_room_info",
                    "get_hashtag",
                    "get_invite_link",
                    "get_chat_room_staff_authority",
                    "get_chat_room_user_list",
                    "get_manager_chat_room_list",
                    "get_my_chat_room_list",
                    "get_my_friends",
                    "get_recommend_chat_room",
                    "get_recommend_chat_room_category",
                    "get_wait_user_list",
                    "get_write_feed_authority",
                    "invite_chat_user",
                    "join",
                    "leave_chat_room",
                    "mandate_manager",
                    "refuse_manager",
                    "set_hashtag",
                    "register_background_image",
                    "register_block_user",
                    "register_profile_image",
                    "remove_block_user",
                    "remove_profile_image",
                    "remove_staff",
                    "set_chat_room_staff_authority",
                    "set_favorite_chat_room",
                    "set_notification",
                    "update_chat_room_title",
                    "update_feed_private",
                    "update_init_view",
                    "update_join_condition",
                    "set_write_feed_authority",
                    "wait_user_approve",
                    "update_use_refeed"
            };

    /**
     * Indexed by the ApiOperation ordinal and placed under the "chat" segment, which is separate
     * from "chatroom".
     */
    private static final String[] chatMethods =
            {
                    "get_message",
                    "get_message_list",
                    "get_non_read_message",
                    "set_read_message",
                    "relay",
                    "reply",
                    "write",
                    "write_file",
                    "get_hidden_message",
                    "get_hidden_message_list",
                    "set_hidden_message"
            };

    /**
     * Indexed by the SearchApi ordinal.
     */
    private static final String[] searchMethods =
            {
                    "get_realtime_hashtag",
                    "get_recommend_hashtag",
                    "main_chat_room_search",
                    "main_feed_search",
                    "main_search",
                    "main_user_search",
                    "search_chat_room_by_hashtag",
                    "search_feed_by_hashtag",
                    "search_fork",
                    "search_fork_by_hashtag",
                    "total_hashtag_search"
            };

    /**
     * Indexed by the ApiInfoType ordinal. Position 15 holds get_public_key, the only name in any
     * table that appendMethodPath sends without a suffix, giving api/info/get_public_key. Moving
     * it changes which ordinal reaches that path.
     */
    private static final String[] infoMethods =
            {
                    "check_reward_info",
                    "event_reply_file_upload",
                    "event_reply_report",
                    "get_alarm_list",
                    "get_alarm_log_list",
                    "get_faq",
                    "get_my_question",
                    "get_notice_list",
                    "get_tel_country",
                    "register_question",
                    "get_event_list",
                    "get_event",
                    "get_event_reply_list",
                    "get_app_version",
                    "get_notice_alert",
                    "get_public_key",
                    "question_file_upload",
                    "register_event_reply",
                    "register_event_reply_up",
                    "check_password",
                    "get_random_coupon",
                    "get_shortcut",
                    "register_shortcut",
                    "delete_shortcut",
                    "get_exhibit_category"
            };

    /**
     * Indexed by the UserAddressApi ordinal. The trailing comma adds no element, so this table
     * holds five names.
     */
    private static final String[] userAddressMethods =
            {
                    "recommend_friend",
                    "register_friend",
                    "user_address_info",
                    "user_address_init",
                    "user_address_update",
            };

    /**
     * Indexed by the NotificationApi ordinal.
     */
    private static final String[] notificationMethods =
            {
                    "send_multi_notification",
                    "send_notification",
                    "send_topic_notification",
                    "set_fcm_info",
            };

    /**
     * Indexed by the ordinal of the wallet-package ApiMethod, not the user ApiMethod, even though
     * both types share a simple name.
     */
    private static final String[] walletMethods =
            {
                    "transfer",
                    "transfer_token",
                    "check_account",
                    "check_staking",
                    "staking_fund",
                    "get_exchange_rate",
                    "get_fund_info",
                    "get_fund_order_amount",
                    "get_user_info",
                    "check_otp_key",
                    "check_otp_register",
                    "create_otp_key",
                    "register_exchange",
                    "register_exchange_coin",
                    "register_otp_key",
                    "remove_otp_key",
                    "mine",
                    "order",
                    "pay_snac",
                    "mine_coupon",
                    "get_exchange_list",
                    "get_my_balance_list",
                    "get_my_transfer_log",
                    "get_exchange_coin_rate",
                    "get_exchange_coin_list",
            };

    /**
     * Indexed by the ForkApi ordinal, with names sent under the "park" segment.
     */
    private static final String[] parkMethods =
            {
                    "delete_fork_reply",
                    "fork_file_upload",
                    "fork_reply_report",
                    "get_fork_bet_result",
                    "get_fork_by_idx",
                    "get_fork_list",
                    "get_fork_reply_list",
                    "get_fork_reply_list_by_family",
                    "get_main_fork_list",
                    "get_my_fork_list",
                    "modify_fork_reply",
                    "register_fork",
                    "register_fork_bet",
                    "register_fork_reply",
                    "register_fork_reply_up",
            };

    /**
     * Indexed by the GameApi ordinal.
     */
    private static final String[] gameMethods =
            {
                    "app_game_info",
                    "app_game_key",
                    "app_game_list",
                    "app_game_rank_list",
                    "app_game_turn_list",
                    "app_my_game_info",
                    "get_game_link"
            };

    /**
     * Indexed by the AdApiMethod ordinal.
     */
    private static final String[] adMethods =
            {
                    "get_my_ad_info",
                    "get_my_ad_info_list",
                    "register_video_view"
            };

    /**
     * Adds the group part of the path, which is one segment for every type except FEED_LIST_API. A
     * null type throws NullPointerException at the switch. A type with no case adds nothing, so
     * the method segment would follow "api" directly.
     */
    private static void appendApiPath(ApiInfo apiInfo, Uri.Builder builder) {
        ApiInfo.ApiType type = apiInfo.getApiType();
        switch (type) {
            case USER_API:
                builder.appendPath("user");
                break;
            case FEED_API:
                builder.appendPath("feed");
                break;
            case FEED_LIST_API:
                // Shares the "feed" root with FEED_API and adds "list" beneath it. That is why the
                // same method name can exist in both tables without clashing.
                builder.appendPath("feed").appendPath("list");
                break;
            case CHAT_ROOM_API:
                builder.appendPath("chatroom");
                break;
            case CHAT_API:
                builder.appendPath("chat");
                break;
            case SEARCH_API:
                builder.appendPath("search");
                break;
            case INFO_API:
                builder.appendPath("info");
                break;
            case USERADDRESS_API:
                builder.appendPath("useraddress");
                break;
            case NOTIFICATION_API:
                builder.appendPath("notification");
                break;
            case WALLET_API:
                builder.appendPath("wallet");
                break;
            case PARK_API:
                builder.appendPath("park");
                break;
            case GAME_API:
                builder.appendPath("game");
                break;
            case AD_API:
                builder.appendPath("ad");
                break;
        }
    }

    /**
     * Resolves the last path segment from the method value that matches the type, so it needs that
     * value set on the ApiInfo. A null value throws NullPointerException at ordinal().
     */
    private static void appendMethodPath(ApiInfo apiInfo, Uri.Builder builder) {
        ApiInfo.ApiType type = apiInfo.getApiType();
        // If no case matches, this stays empty and the appended segment becomes just "_crypto".
        String method = "";
        switch (type) {
            case USER_API:
                // Converts the enum value into its index. For example, USER_API with ordinal 24
                // gives login_process, which becomes login_process_crypto below.
                method = userMethods[apiInfo.getUserApi().ordinal()];
                break;
            case FEED_API:
                method = feedMethods[apiInfo.getFeedApi().ordinal()];
                break;
            case FEED_LIST_API:
                method = feedListMethods[apiInfo.getFeedListApi().ordinal()];
                break;
            case CHAT_ROOM_API:
                method = chatRoomMethods[apiInfo.getChatRoomApi().ordinal()];
                break;
            case CHAT_API:
                method = chatMethods[apiInfo.getChatApi().ordinal()];
                break;
            case SEARCH_API:
                method = searchMethods[apiInfo.getSearchApi().ordinal()];
                break;
            case INFO_API:
                method = infoMethods[apiInfo.getInfoApi().ordinal()];
                break;
            case USERADDRESS_API:
                method = userAddressMethods[apiInfo.getUserAddressApi().ordinal()];
                break;
            case NOTIFICATION_API:
                method = notificationMethods[apiInfo.getNotificationApi().ordinal()];
                break;
            case WALLET_API:
                method = walletMethods[apiInfo.getWalletApi().ordinal()];
                break;
            case PARK_API:
                method = parkMethods[apiInfo.getParkApi().ordinal()];
                break;
            case GAME_API:
                method = gameMethods[apiInfo.getGameApi().ordinal()];
                break;
            case AD_API:
                method = adMethods[apiInfo.getAdApi().ordinal()];
                break;
        }
        // every endpoint except the public key lookup uses the "_crypto" variant
        if (method.equals("get_public_key"))
            builder.appendPath(method);
        else
            builder.appendPath(method + "_crypto");
    }

    /**
     * Always the first path segment after the host, so every URL starts with /api.
     */
    private static String getApiPrefix() {
        return "api";
    }

    /**
     * Evaluated on every buildUrl call, so a change to Prefs.pushEnabled affects the next URL
     * built without any other reset. The two hosts share the same path layout.
     */
    private static String getHost() {
        return Prefs.pushEnabled ? "pub.messenger-api.example" : "messenger-api.example";
    }

    /**
     * Every URL uses HTTPS.
     */
    private static String getScheme() {
        return "https";
    }

    static Uri buildUrl(ApiInfo apiInfo) {
        // encodedAuthority takes the host string as given, while appendPath encodes each segment.
        // The lower-case, underscore-only names in the tables pass through unchanged.
        Uri.Builder builder = new Uri.Builder()
                .scheme(getScheme())
                .encodedAuthority(getHost())
                .appendPath(getApiPrefix());

        // The group must be appended before the method because Uri.Builder adds segments in call
        // order. Reversing these calls would produce paths such as api/get_my_friends_crypto/user.
        appendApiPath(apiInfo, builder);

        // Appends exactly one segment, after all group segments.
        appendMethodPath(apiInfo, builder);

        return builder.build();
    }
}
