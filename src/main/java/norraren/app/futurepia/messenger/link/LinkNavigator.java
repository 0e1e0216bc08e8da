/*
 * Turns message text and in-app links into navigation. It builds clickable spans for URLs and
 * reply headers, decodes links on the app's own domain into a user, feed or chat-room target, and
 * starts the matching activity. Feed and profile targets go through a chain of asynchronous
 * requests: a feed lookup finds the user, a user lookup checks whether that user is active, and a
 * relation lookup supplies the blocked flag before ProfileAndFootPrintActivity starts. Each step
 * creates its own manager and passes the same Context and LoadingDialog into the listener it
 * builds, so the next request starts from inside the previous response. When the target is the
 * signed-in user, the chain is skipped and the profile opens at once with is_user_blocked false.
 */
package norraren.app.futurepia.messenger.link;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.WebActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Every method takes the Context it navigates from as a parameter, and the class keeps no fields,
 * so calls share no state beyond the managers and dialogs each call creates.
 */
public class LinkNavigator extends AppCompatActivity {

    /**
     * Opens a feed known only by its number. It fetches that single feed, then routes to its
     * writer through createFeedHandlerSimple, which keeps feedNumInt as the feed to jump to and
     * passes rewardTypeInt on unchanged.
     */
    private void openFeedByIdx(Context context, int feedNumInt, int rewardTypeInt) {

        ChatRoomPageInfo chatRoomPageInfo = new ChatRoomPageInfo();

        // The page field carries the feed number. Total, size and offset are parsed from string
        // resources with Integer.valueOf, so a non-numeric resource throws NumberFormatException
        // straight to the caller, because nothing here catches it.
        chatRoomPageInfo.setPage(feedNumInt);
        chatRoomPageInfo.setToken(new UserManager().getKey(context));
        chatRoomPageInfo.setTotal(Integer.valueOf(context.getString(R.string.common_num_one)));
        chatRoomPageInfo.setSize(Integer.valueOf(context.getString(R.string.common_num_one)));
        chatRoomPageInfo.setOffset(Integer.valueOf(context.getString(R.string.common_num_zero)));

        FeedManager feedManager = new FeedManager();

        // A fresh FeedManager per call means the handler's getLastRequest() reads the request this
        // manager sent and no other.
        ResponseListener getFeedByIdxHandler = createFeedHandlerSimple(context, feedManager, feedNumInt, rewardTypeInt);
        feedManager.getFeedByIdx(chatRoomPageInfo, getFeedByIdxHandler);
    }

    /**
     * Sends the same single-feed request as openFeedByIdx, but the answer goes to
     * createFeedHandler, which takes the target user and feed index from the returned feed rather
     * than from the arguments.
     */
    private void openFeedWithType(Context context, int feedNumInt, FeedTypes.RewardType rewardType) {

        ChatRoomPageInfo chatRoomPageInfo = new ChatRoomPageInfo();

        chatRoomPageInfo.setPage(feedNumInt);
        chatRoomPageInfo.setToken(new UserManager().getKey(context));
        chatRoomPageInfo.setTotal(Integer.valueOf(context.getString(R.string.common_num_one)));
        chatRoomPageInfo.setSize(Integer.valueOf(context.getString(R.string.common_num_one)));
        chatRoomPageInfo.setOffset(Integer.valueOf(context.getString(R.string.common_num_zero)));


        FeedManager feedManager = new FeedManager();
        ResponseListener getFeedByIdxHandler = createFeedHandler(context, feedManager, feedNumInt, rewardType);
        feedManager.getFeedByIdx(chatRoomPageInfo, getFeedByIdxHandler);
    }

    /**
     * Builds the listener for openFeedWithType. On success it decides whose profile to open and at
     * which feed index, then either opens the profile directly for the signed-in user or starts
     * the user and relation lookups through openUserFeed.
     */
    private ResponseListener createFeedHandler(Context context, FeedManager feedManager, int feedNumInt, FeedTypes.RewardType rewardType) {
        ResponseListener getFeedByIdxHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam requestInfo = feedManager.getLastRequest();
                    String strStatus = response.getString("status");

                    String msg = "";

                    // Only a status of exactly "success" is parsed. Any other status shows the
                    // server's "msg" text as a toast, and a missing key throws into the catch
                    // below.
                    if ("success".equals(strStatus)) {
                        // setJson must come before applySuccess, which fills the result map that
                        // the "feed" lookup reads next.
                        requestInfo.setJson(response);
                        requestInfo.applySuccess();

                        MessageDetail messageDetail = (MessageDetail) requestInfo.getResult().get("feed");

                        int toUserIdx = 0;
                        int feedIdx = 0;

                        // When getUpvotes() is positive, the target user is read from
                        // getDownvotes(); otherwise it is read from getUserIdx(). For example,
                        // upvotes 0 and userIdx 17 gives toUserIdx 17.
                        if (messageDetail.getUpvotes() > 0)
                            toUserIdx = messageDetail.getDownvotes();
                        else
                            toUserIdx = messageDetail.getUserIdx();
                        // A re-feed opens the original writer at the feed it re-feeds (prev_feed_idx);
                        // any other feed opens at getFeedIdx().
                        if (messageDetail.getLabel() > 0)
                            feedIdx = messageDetail.getLabel();
                        else
                            feedIdx = messageDetail.getFeedIdx();

                        Intent intent = new Intent();
                        // getUserIdx returns a String, so the int target is turned into text
                        // before the comparison. A match means the target is the signed-in user,
                        // and no user or relation lookup is made.
                        if (new UserManager().getUserIdx(context).equals(String.valueOf(toUserIdx))) {
                            intent = new Intent(context, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(toUserIdx));
                            intent.putExtra("is_user_blocked", false);
                            intent.putExtra("move_feed_num", String.valueOf(feedIdx));
                            // move_feed_type carries the reward type as its enum ordinal, the same
                            // int form that openUserFeed forwards down the chain to the relation
                            // handler.
                            intent.putExtra("move_feed_type", rewardType.ordinal());
                            context.startActivity(intent);
                        } else {
                            openUserFeed(context, toUserIdx, feedIdx, rewardType.ordinal());
                        }
                    } else {
                        msg = response.getString("msg");
                        AppUtils.showToast(context, msg);
                    }
                } catch (Exception exp) {
                    // Any parse or cast failure is logged, including a null feed that fails on its
                    // first getter, and navigation ends with nothing opened.
                    LogUtils.logConnectError(context, "ProfileManager", exp, "getFeedByIdxHandler");
                }
            }
        };

        return getFeedByIdxHandler;
    }

    /**
     * Listener for openFeedByIdx. The target user is always the feed's getUserIdx(), and the feed
     * to jump to is the requested number itself. A non-success status is dropped without a toast,
     * and the self path sets no move_feed_type extra, unlike createFeedHandler.
     */
    private ResponseListener createFeedHandlerSimple(Context context, FeedManager feedManager, int feedNumInt, int rewardTypeInt) {
        ResponseListener getFeedByIdxHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam requestInfo = feedManager.getLastRequest();
                    String strStatus = response.getString("status");
                    String msg = "";
                    if ("success".equals(strStatus)) {
                        requestInfo.setJson(response);
                        requestInfo.applySuccess();

                        // After applySuccess, the result map holds the parsed "feed". If that
                        // entry has another type, or is null, the code ends in the catch below.
                        MessageDetail messageDetail = (MessageDetail) requestInfo.getResult().get("feed");

                        int toUserIdx = messageDetail.getUserIdx();

                        Intent intent = new Intent();
                        if (new UserManager().getUserIdx(context).equals(String.valueOf(toUserIdx))) {
                            intent = new Intent(context, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(toUserIdx));
                            intent.putExtra("is_user_blocked", false);
                            intent.putExtra("move_feed_num", String.valueOf(feedNumInt));
                            context.startActivity(intent);
                        } else {
                            openUserFeed(context, toUserIdx, feedNumInt, rewardTypeInt);
                        }
                    }
                } catch (Exception exp) {
                    LogUtils.logConnectError(context, "ProfileManager", exp, "getFeedByIdxHandler");
                }
            }
        };

        return getFeedByIdxHandler;
    }


    /**
     * First step of the feed chain for another user. It shows a LoadingDialog when a context
     * exists, then asks for the user's info. The dialog is handed down through every later
     * listener, and those listeners dismiss it on their end paths.
     */
    private void openUserFeed(Context context, int toUserIdx, int feedNumInt, int feedScope) {
        LoadingDialog loadingDialog = null;
        if (context != null) {
            loadingDialog = new LoadingDialog(context);
        }

        if (loadingDialog != null)
            loadingDialog.show();

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();

        userInfoRequest.setToken(userManager.getKey(context));
        userInfoRequest.setUserIdx(String.valueOf(toUserIdx));

        ResponseListener handler = createUserFeedHandler(userManager, context, toUserIdx, feedNumInt, feedScope, loadingDialog);
        userManager.getUserByIdx(userInfoRequest, handler);
    }

    /**
     * Listener for loadUserProfile. An active user leads to requestUserRelation with the dialog
     * still showing. An inactive user skips the relation lookup and opens the profile with
     * is_user_blocked true. A response that handleResponse rejects only dismisses the dialog.
     */
    private ResponseListener createUserHandler(Context context, UserManager userManager, String strUserIdx, LoadingDialog loadingDialog) {
        ResponseListener getUserHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam requestInfo = userManager.getHttpRequest();

                    // handleResponse reports whether the response succeeded; only then is
                    // "user_info" read from the result map. Any failure after that point, such as
                    // a null entry, goes to the catch, which dismisses the dialog and logs.
                    if (requestInfo.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {


                        UserInfo userInfo = (UserInfo) requestInfo.getResult().get("user_info");
                        if (userInfo.isActive()) {
                            requestUserRelation(context, strUserIdx, loadingDialog);
                        } else {                           /// blocked user
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            if (context != null) {
                                Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                                intent.putExtra("people_Info", String.valueOf(strUserIdx));
                                intent.putExtra("is_user_blocked", true);
                                if (context != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }


                } catch (Exception exp) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (context != null) {
                        LogUtils.logConnectError(context, "ProfileManager", exp, "getUserByIdxHandler");
                    }
                }
            }
        };

        return getUserHandler;
    }


    /**
     * Feed variant of createUserHandler. It makes the same active/inactive split, but carries
     * feedNum and the reward type ordinal forward. Its inactive path adds move_feed_num, but not
     * move_feed_type, to the profile intent.
     */
    private ResponseListener createUserFeedHandler(UserManager userManager, Context context, int toUserIdx, int feedNum, int feedTypeOrdinal, LoadingDialog loadingDialog) {
        ResponseListener getUserHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam requestInfo = userManager.getHttpRequest();
                    if (requestInfo.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) requestInfo.getResult().get("user_info");
                        if (userInfo.isActive()) {
                            requestUserFeed(context, toUserIdx, feedNum, feedTypeOrdinal, loadingDialog);
                        } else {                           /// blocked user
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            if (context != null) {
                                Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                                intent.putExtra("people_Info", String.valueOf(toUserIdx));
                                intent.putExtra("is_user_blocked", true);
                                intent.putExtra("move_feed_num", String.valueOf(feedNum));
                                if (context != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                } catch (Exception exp) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (context != null) {
                        LogUtils.logConnectError(context, "ProfileManager", exp, "getUserByIdxHandler");
                    }
                }
            }
        };

        return getUserHandler;
    }

    /**
     * Second request of the feed chain. It asks for the relation with toUserIdx and answers
     * through createRelationFeedHandler, which finally starts the profile at the given feed.
     */
    private void requestUserFeed(Context context, int toUserIdx, int feedNumInt, int rewardTypeInt, LoadingDialog loadingDialog) {
        UserRelationRequest userRelationRequest = new UserRelationRequest();

        UserManager userManager = new UserManager();
        userRelationRequest.setToken(userManager.getKey(context));
        userRelationRequest.setUserIdx(toUserIdx);

        ResponseListener handler = createRelationFeedHandler(userManager, context, toUserIdx, feedNumInt, rewardTypeInt, loadingDialog);
        userManager.getUserRelation(userRelationRequest, handler);
    }

    /**
     * Relation lookup for the plain profile chain. strUserIdx was built with String.valueOf from
     * an int, so Integer.valueOf parses it back; for example, "42" becomes 42.
     */
    private void requestUserRelation(Context context, String strUserIdx, LoadingDialog loadingDialog) {
        UserRelationRequest userRelationRequest = new UserRelationRequest();

        UserManager userManager = new UserManager();

        if (context != null) {
            userRelationRequest.setToken(userManager.getKey(context));
        }
        userRelationRequest.setUserIdx(Integer.valueOf(strUserIdx));

        ResponseListener handler = createRelationHandler(context, userManager, strUserIdx, loadingDialog);
        userManager.getUserRelation(userRelationRequest, handler);
    }

    /**
     * Last step of the profile chain. The dialog is dismissed first on every response, and the
     * profile opens with is_user_blocked taken from the "relation" ChatState.
     */
    private ResponseListener createRelationHandler(Context context, UserManager userManager, String strUserIdx, LoadingDialog loadingDialog) {
        ResponseListener getUserRelationHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam requestInfo = userManager.getHttpRequest();

                    if (requestInfo.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // A missing "relation" entry leaves chatState null, so isBlocked throws,
                        // and the catch logs without opening the profile.
                        ChatState chatState = (ChatState) requestInfo.getResult().get("relation");

                        if (context != null) {
                            Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(strUserIdx));

                            intent.putExtra("is_user_blocked", chatState.isBlocked());

                            if (context != null) {
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception exp) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (context != null) {
                        LogUtils.logConnectError(context, "ProfileManager", exp, "getUserRelationHandler");
                    }
                }
            }
        };

        return getUserRelationHandler;
    }

    /**
     * Last step of the feed chain. It works like createRelationHandler, but the profile also gets
     * move_feed_num as text and move_feed_type as the reward type ordinal, so it can move to that
     * feed.
     */
    private ResponseListener createRelationFeedHandler(UserManager userManager, Context context, int toUserIdx, int feedNumInt, int rewardTypeInt, LoadingDialog loadingDialog) {
        ResponseListener getUserRelationHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam requestInfo = userManager.getHttpRequest();

                    if (requestInfo.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState chatState = (ChatState) requestInfo.getResult().get("relation");
                        if (context != null) {
                            Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(toUserIdx));
                            intent.putExtra("is_user_blocked", chatState.isBlocked());
                            intent.putExtra("move_feed_num", String.valueOf(feedNumInt));
                            intent.putExtra("move_feed_type", rewardTypeInt);
                            if (context != null) {
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                } catch (Exception exp) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (context != null) {
                        LogUtils.logConnectError(context, "ProfileManager", exp, "getUserRelationHandler");
                    }
                }
            }
        };

        return getUserRelationHandler;
    }

    //#region Go Profile
    private void loadUserProfile(Context context, String strUserIdx) {
        // Starts the plain profile chain for a user other than the signed-in one: show a dialog,
        // fetch the user's info, then let createUserHandler continue.
        LoadingDialog loadingDialog = null;
        if (context != null) {
            loadingDialog = new LoadingDialog(context);
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();

        if (context != null) {
            userInfoRequest.setToken(userManager.getKey(context));
        }
        userInfoRequest.setUserIdx(strUserIdx);

        ResponseListener handler = createUserHandler(context, userManager, strUserIdx, loadingDialog);
        userManager.getUserByIdx(userInfoRequest, handler);
    }
    //#endregion

    private void openChatRoom(Context context, int chatRoomIdx) {
        // Picks the room screen from the locally stored membership. Guest or join opens
        // GroupRoomActivity; anything else opens GroupRoomPreviewActivity, including a room with
        // no local row. For example, a stored status of "wait" gives the preview.
        LogUtils.logDebug("ProfileManager", "## goChatLink chatRoomIdx : " + chatRoomIdx);
        int status = getChatRoomStatus(context, chatRoomIdx);
        Intent intent;
        if (status == FeedTypes.JoinState.guest.ordinal() || status == FeedTypes.JoinState.join.ordinal()) {
            intent = new Intent(context, GroupRoomActivity.class);
        } else {
            intent = new Intent(context, GroupRoomPreviewActivity.class);
        }
        intent.putExtra("chat_room_idx", chatRoomIdx);
        // setFlags replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP. If an instance
        // of the room screen is already in the task, it is brought forward and the activities
        // above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void openFeedLink(Context context, int feedNum) {
        // Feed links carry only a feed number, so userIdx -1 sends openFeed down its by-number
        // path, with RewardType.DAILY as the type.
        new LinkNavigator().openFeed(context, -1, feedNum, FeedTypes.RewardType.DAILY);
    }

    /**
     * Scans the message with the regex. For every match it adds an underlined ClickableSpan that
     * passes the matched text to openUrl, plus a colour span over the same range; text outside the
     * matches is left as is. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
     * the link.
     */
    public SpannableString linkifyUrls(Context context, String message) {
        SpannableString sp = new SpannableString(message);
        Pattern pattern = Pattern.compile("[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-zA-Z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            final String url = matcher.group(0);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(context, url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.selector_feed_tag_text)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sp;
    }

    /**
     * Maps the stored room status text to a JoinState ordinal by comparing it with the enum names.
     * A missing room row and any unmatched status both give wait, so callers only ever see guest,
     * join or wait.
     */
    public int getChatRoomStatus(Context context, int chatRoomIdx) {
        RoomInfo roomInfo = null;
        DatabaseService db = DatabaseService.getInstance(context);
        roomInfo = db.getContact(chatRoomIdx);

        if (roomInfo == null) {
            return FeedTypes.JoinState.wait.ordinal();
        } else {
            if (FeedTypes.JoinState.guest.toString().equals(roomInfo.getStatus())) {
                return FeedTypes.JoinState.guest.ordinal();
            } else if (FeedTypes.JoinState.join.toString().equals(roomInfo.getStatus())) {
                return FeedTypes.JoinState.join.ordinal();
            } else if (FeedTypes.JoinState.wait.toString().equals(roomInfo.getStatus())) {
                return FeedTypes.JoinState.wait.ordinal();
            }
        }
        return FeedTypes.JoinState.wait.ordinal();
    }

    public void openUrl(Context context, String url) {
        if (context == null) {
            LogUtils.logInfo("ProfileManager", "## goUrlLink context null");
            return;
        }

        // In-app links are recognised by the user's domain followed by "/link/". Everything else
        // opens in WebActivity, and so does any in-app link whose command letter is not u, f or c.
        String strDomain = new UserManager().getDomain(context) + "/link/";

        Intent intent = null;
        try {
            if (url.toLowerCase().contains(strDomain)) {
                // in-app links carry a Base64 text: a command letter followed by an index
                String strBase64 = url.substring(strDomain.length());

                // Decoding uses NO_WRAP. Malformed Base64, an empty decoded text or a non-numeric
                // index all throw, and the catch at the end only prints the stack trace, so no
                // screen opens.
                byte[] base64decodedBytes = Base64.decode(strBase64, Base64.NO_WRAP);

                String strLink = new String(base64decodedBytes);
                // The command is lowercased, and the index is the text up to the first "/" after
                // it. For example, the decoded text "u42/x" gives command "u" and index 42, which
                // opens user 42.
                String strCmd = strLink.substring(0, 1).toLowerCase();

                String strParam = strLink.substring(1);
                String[] splitStr = strParam.split("/");
                int getIdx = Integer.valueOf(splitStr[0]);

                if (strCmd.equals("u")) {               //// user
                    openUserProfile(context, getIdx);
                    return;
                } else if (strCmd.equals("f")) {        //// feed
                    openFeedLink(context, getIdx);
                    return;
                } else if (strCmd.equals("c")) {        //// chat
                    openChatRoom(context, getIdx);
                    return;
                } else {                                //// go external url
                    // An in-app link with an unknown command is treated like any outside URL and
                    // gets the same http prefix rule as the branch below.
                    String linkedUrl;
                    if (!url.toLowerCase().contains("http")) {
                        linkedUrl = "http://" + url;
                    } else {
                        linkedUrl = url;
                    }
                    intent = new Intent();
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("LinkedUrl", linkedUrl);
                }
            } else {
                String linkedUrl;
                if (!url.toLowerCase().contains("http")) {
                    linkedUrl = "http://" + url;
                } else {
                    linkedUrl = url;
                }
                intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("LinkedUrl", linkedUrl);
            }
            // Only the two WebActivity paths reach this line, because the u, f and c commands
            // return before it.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply header from a string resource formatted with the nickname and the trimmed
     * title; a null title counts as empty. Each "@" word, which runs up to a space, tab, newline
     * or another "@", gets one colour. The first nickname.length() characters then get another
     * colour and a click that opens that user's profile. That range covers the nickname only if
     * the formatted text starts with it.
     */
    public SpannableString buildReplyText(Context context, String nickname, int toUserIdx, String title) {
        if (context == null) {
            return null;
        }

        if (title == null) {
            title = "";
        } else {
            title = title.trim();
        }

        String replyContent = String.format(context.getString(R.string.homepage_feed_reply_content), nickname, title);

        SpannableString sp = new SpannableString(replyContent);

        Pattern pattern = Pattern.compile("@([^ \t\n@]+)");
        Matcher matcher = pattern.matcher(sp);
        while (matcher.find()) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_3b3090)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openUserProfile(context, toUserIdx);
            }
        }, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Color_01)), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    /**
     * For the signed-in user, the profile opens at once with is_user_blocked false. For anyone
     * else, loadUserProfile first runs the user and relation lookups to learn the block state.
     */
    public void openUserProfile(Context context, int userIdx) {
        if (context == null) {
            return;
        }

        if (new UserManager().getUserIdx(context).equals(String.valueOf(userIdx))) {
            Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
            intent.putExtra("people_Info", String.valueOf(userIdx));
            intent.putExtra("is_user_blocked", false);
            context.startActivity(intent);
        } else {
            loadUserProfile(context, String.valueOf(userIdx));
        }
    }

    /**
     * A userIdx of -1 means only the feed number is known. When userIdx equals the signed-in user,
     * the profile opens straight at the feed. Otherwise openFeedWithType fetches the feed by
     * number and takes the owner from it, so the given userIdx is used only for that comparison.
     */
    public void openFeed(Context context, int userIdx, int feedNumInt, FeedTypes.RewardType rewardType) {
        if (context == null) {
            return;
        }

        if (userIdx == -1) {     /// by feed num
            openFeedByIdx(context, feedNumInt, rewardType.ordinal());
        } else {                /// by user idx
            Intent intent = new Intent();
            if (new UserManager().getUserIdx(context).equals(String.valueOf(userIdx))) {
                intent = new Intent(context, ProfileAndFootPrintActivity.class);
                intent.putExtra("people_Info", String.valueOf(userIdx));
                intent.putExtra("is_user_blocked", false);
                intent.putExtra("move_feed_num", String.valueOf(feedNumInt));
                intent.putExtra("move_feed_type", rewardType.ordinal());
                context.startActivity(intent);
            } else {
                openFeedWithType(context, feedNumInt, rewardType);
            }
        }
    }
}
