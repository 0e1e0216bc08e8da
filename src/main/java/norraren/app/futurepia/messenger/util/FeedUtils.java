/*
 * Static helpers for feed screens: checking hashtags before a feed is written, binding counts,
 * dates, collapsible text and approval labels to views, opening a tapped media item, and sharing a
 * feed link. Sharing runs in two steps. shareFeedText builds the opening text from the user's
 * nickname or id, then shareFeed asks FeedManager for the feed's link. The response handler
 * appends that link to the same StringBuilder and opens the system share chooser. setTrimmedText
 * and expandText work as a pair on the same text view and more button.
 */
package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.feed.info.CountedItem;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.view.FeedImageViewPager;

public class FeedUtils {
    /**
     * Checks stop at the first failure, show one dialog and return false. A valid list has 1 to 10
     * tags, each starting with '#', with no space, not just '#', and at most 21 characters
     * counting the '#'. Examples: "#cat" passes, "cat#" fails the start check, "#" fails as empty,
     * and a 22-character tag fails with a limit of 20 in the message. A null context returns false
     * with no dialog.
     */
    public static boolean validateHashtags(Context context, List<String> hashtags) {
        if (context == null) {
            return false;
        }

        if (hashtags == null || hashtags.size() < 1) {
            String msg = context.getString(R.string.homepage_write_feed_input_hash_tag);
            showDialog(context, msg);
            return false;
        }
        if (hashtags.size() > 10) {
            String msg = String.format(context.getString(R.string.homepage_write_feed_input_max_hashtag), 10);
            showDialog(context, msg);
            return false;
        }
        for (String hash : hashtags) {
            String msg = null;
            String firstStr = "#";
            // indexOf is -1 when there is no '#' and above 0 when the '#' comes later, so both
            // cases fail here.
            int startPos = hash.indexOf(firstStr);
            if (startPos != 0) {
                msg = context.getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_start_char);
            } else if (hash.contains(" ")) {
                msg = context.getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_contain_space_char);
            } else if (hash.length() == 1) {    // '#'로만 되어있음
                msg = context.getString(R.string.tag_recommend_no_hash_tag);
            } else if (hash.length() > 21) {
                // The limit of 21 counts the leading '#', which leaves 20 characters for the tag
                // text; that 20 is the number given to the message.
                msg = String.format(context.getString(R.string.hashtag_menu_add_btn_vali_msg_over_limit_len), 20);
            } else{
                continue;
            }

            showDialog(context, msg);
            return false;
        }

        return true;
    }

    /**
     * The request carries the user's key as name and the feed's hashSeq as count; the link arrives
     * later in the handler, which appends it to sb.
     */
    private static void shareFeed(Context context, int hashSeq, StringBuilder sb) {
        CountedItem item = new CountedItem();
        String userName = new UserManager().getKey(context);
        item.setName(userName);
        item.setCount(hashSeq);

        FeedManager manager = new FeedManager();
        manager.getFeedLink(item, createFeedLinkHandler(context, manager, sb));
    }

    private static HttpRequest.ResponseListener createFeedLinkHandler(Context context, FeedManager manager, StringBuilder sb) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is read through the CmdParam of the last request this manager
                    // sent, and handleResponse decides whether it succeeded; on failure nothing is
                    // shared. Any exception is logged and shown as a connection-error toast by
                    // logConnectError.
                    CmdParam cmdParam = manager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        String feedLink = (String) cmdParam.getResult().get("feed_link");

                        sb.append(feedLink);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        intent.setType("text/plain");
                        context.startActivity(Intent.createChooser(intent, null));

                        LogUtils.logInfo("FeedUtils", "### getFeedLinkHandler");
                    }
                }catch (Exception e) {
                    LogUtils.logConnectError(context, "FeedUtils", e, "getFeedLinkHandler");
                }
            }
        };
    }

    /**
     * time is in seconds and is multiplied by 1000 for the millisecond-based formatter; as a side
     * effect, the view's text color is set to c_999999. A null context returns an empty string and
     * leaves the view unchanged.
     */
    public static String formatTimeText(Context context, long time, TextView textView) {
        if (context == null) {
            return "";
        }

        textView.setTextColor(context.getResources().getColor(R.color.c_999999));

        String dateString = AppUtils.formatDateDot(time * 1000);
        return dateString;

    }

    /**
     * A count of 0 or less hides the layout and leaves the old text in place; a positive count
     * such as 3 shows "3". setCountLayout below behaves the same.
     */
    public static void setCountView(Context context, int count, LinearLayout countLayout, TextView countText) {
        if ((context == null) || (countLayout == null) || (countText == null)) {
            return;
        }

        int vis;

        if (count > 0) {
            countText.setText(String.valueOf(count));
            vis = View.VISIBLE;
        }
        else {
            vis = View.GONE;
        }

        countLayout.setVisibility(vis);
    }

    /**
     * The text is trimmed and linkified, then kept hidden and disabled until the posted runnable
     * checks the line count on a later pass of the UI thread. More than one line collapses to a
     * single line ending in an ellipsis, with the more button shown and the text left disabled; a
     * single line enables the text. expandText reverses the collapse.
     */
    public static void setTrimmedText(Context context, TextView textView, TextView moreButton, String content) {
        if ((context == null) || (textView == null) || (content == null) || (moreButton == null)) {
            return;
        }

        content = content.trim();

        textView.setVisibility(View.GONE);
        textView.setEnabled(false);
        LinkNavigator navigator = new LinkNavigator();
        textView.setText(navigator.linkifyUrls(context, content));

        final TextView v = textView;
        final TextView b = moreButton;
        v.post(new Runnable() {

            @Override
            public void run() {
                if (v.getLineCount() > 1) {
                    v.setMaxLines(1);
                    v.setEllipsize(TextUtils.TruncateAt.END);
                    b.setVisibility(View.VISIBLE);
                }
                else {
                    v.setEnabled(true);
                }

                v.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void setFeedImageSize(Context context, FeedImageViewPager imageLayout) {
        if ((context == null) || (imageLayout == null)) {
            return;
        }

        imageLayout.setVisibility(View.VISIBLE);

        // screen width 만큼 피드 이미지 사이즈 고정
        int width = (int) AppUtils.getScreenWidth(context);
        imageLayout.getLayoutParams().width = width;
        // Height is set to the width, so feed images fill a square as wide as the screen.
        imageLayout.getLayoutParams().height = width;
    }

    public static void setCountLayout(Context context, int count, LinearLayout layout, TextView textView) {
        if (context == null) {
            return;
        }

        if ((layout == null) || (textView == null)) {
            return;
        }

        int v;

        if (count > 0) {
            textView.setText(String.valueOf(count));
            v = View.VISIBLE;
        }
        else {
            v = View.GONE;
        }

        layout.setVisibility(v);
    }

    /**
     * The status comes from the message's note2 text and is compared with ApprovalStatus names.
     * approve shows the remaining mining days or an end label, refuse shows a red label whose
     * click shows the reason from label2, and any other text, including process, shows a waiting
     * label. A null or empty status leaves the view unchanged.
     */
    public static void bindApprovalStatus(Context context, TextView textView, MessageDetail message) {
        if (context == null) {
            return;
        }

        if (textView == null || message == null) {
            return;
        }

        String status = message.getNote2();
        if (status == null || status.isEmpty()) {
            return;
        }

        String msg;
        SpannableString spannable = null;

        if(status.equals(FeedTypes.ApprovalStatus.approve.name())) {
            // 승인 - 채굴중, 채굴종료

            if (message.getSubtitle().isEmpty()) return;    // subtitle 정보가 없으면 return

            long currentTimeInMillis = System.currentTimeMillis();    //현재시간
            long miningDate = Long.valueOf(message.getSubtitle())* 1000L;  //채굴승인된날

            // Integer division drops partial days. Example: approval 10 days and some hours ago
            // gives passingDays 10 and 90 - 10 - 1 = 79 days remaining; at 89 days the result is
            // 0, still mining, and at 90 days it is -1, which ends mining.
            long passingDays = (currentTimeInMillis - miningDate) / (1000 * 60 * 60 * 24);  // 승인된 후 지난 일수
            long remainingMiningDays = (90 - passingDays) - 1;  // 잔여 채굴 일수

            // A subtitle of 0 also counts as ended.
            if (remainingMiningDays < 0 || miningDate == 0) {
                //90일 채굴종료되었을때 - 채굴 종료
                msg = context.getString(R.string.homepage_feed_end_mining);
            } else {
                // 채굴중
                msg = String.format(context.getString(R.string.homepage_feed_mining_day), (int) remainingMiningDays);
            }

            int c = context.getResources().getColor(R.color.c_675e93);
            spannable = AppUtils.colorSpanText(msg, c, false);
        } else if(status.equals(FeedTypes.ApprovalStatus.refuse.name())) {
            // 승인거부

            msg = context.getString(R.string.homepage_feed_refusal_of_approval);
            int c = context.getResources().getColor(R.color.c_ed5462);
            spannable = AppUtils.colorSpanText(msg, c, true);
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    String reason = message.getLabel2();
                    // Only the feed's author, whose user idx matches the logged-in user's, gets
                    // the reason dialog; clicks by other users do nothing.
                    int my_idx = Integer.valueOf(new UserManager().getUserIdx(context));
                    int message_idx = message.getUserIdx();
                    if(message_idx == my_idx) {
                        new InfoDialog2(context, reason, R.layout.dialog_mining_feed_reject, InfoDialog2.InfoDialogType.MINING_REFUSE).show();
                    }
                }
            });
        } else {
            // 승인대기중

            msg = context.getString(R.string.homepage_feed_waiting_for_approval);
            int c = context.getResources().getColor(R.color.c_675e93);
            spannable = AppUtils.colorSpanText(msg, c, false);
        }


        textView.setText(spannable);

    }

    /**
     * Undoes the one-line collapse from setTrimmedText and marks the item pinned through
     * setPinned(true).
     */
    public static void expandText(TextView contentText, TextView moreText, MessageDetail item) {
        if ((contentText == null) || (moreText == null) || (item == null)) {
            return;
        }

        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setEllipsize(null);
        contentText.setEnabled(true);
        moreText.setVisibility(View.GONE);

        item.setPinned(true);
    }


    private static void showDialog(Context caller, String text) {
        if (caller == null) {
            return;
        }

        InfoDialog dialog = new InfoDialog(caller, text, null);
        dialog.show();
    }

    /**
     * Dispatches on the item type. "media" with a non-empty media value opens the video player as
     * a normal video, "ad" opens it in ad mode with the provider and the parsed ad file idx, and
     * "image" opens a pager over the images in imageList. Other types, a null type or media value,
     * or an empty image list do nothing.
     */
    public static void openFeedContent(Context caller, ImageItem item, int provider, List<ImageItem> imageList) {
        if (caller == null) {
            return;
        }

        if (item == null) {
            return;
        }

        String type = item.getType();
        String origin = item.getMedia();

        if ((type == null) || (origin == null)) {
            return;
        }

        if (type.equals("media") && (!origin.isEmpty())) {
            // 동영상 재생
            AppUtils.openVideoPlayer(caller, origin, item.getImageWidth(), item.getImageHeight(), false, -1, -1);
        }
        else {

            if(type.equals("ad") && (!origin.isEmpty())) {
                // 광고 타입
                try {
                    AppUtils.openVideoPlayer(caller, origin, item.getImageWidth(), item.getImageHeight(), true, provider, Integer.parseInt(item.getAdFileIdx()));
                } catch (NumberFormatException e) {
                    // A non-numeric ad file idx is only logged, and no player opens.
                    LogUtils.logDebug("FeedUtils", e.toString());
                }
            } else if (type.equals("image") && (imageList != null) && (imageList.size() != 0)) {

                // 이미지 슬라이드 재생
                String current = item.getOrigin();
                if (current == null) {
                    return;
                }

                int index = 0;
                int currentPos = -1;
                ArrayList<ImageItem> newList = new ArrayList<>();

                // Only image entries with a non-null origin are kept, and currentPos is the first
                // kept entry whose origin equals the tapped one. Example: [image A, media, image
                // B, image B] tapped on B gives newList [A, B, B] and currentPos 1.
                for (ImageItem i : imageList) {
                    if (i.getType().equals("image")) {
                        String url = i.getOrigin();
                        if (url == null) {
                            continue;
                        }

                        newList.add(i);

                        if ((currentPos == -1) && (current.equals(url))) {
                            currentPos = index;
                        }

                        ++index;
                    }
                }

                // If the tapped image is not among the kept entries, no activity opens.
                if (currentPos == -1) {
                    return;
                }

                // launch slide view
                Intent intent = new Intent(caller, ImageViewPagerActivity.class);
                intent.putExtra("IMGLIST", newList);
                intent.putExtra("SHOW_MODE", -1);
                intent.putExtra("SHOW_PAGE", currentPos);
                caller.startActivity(intent);
            }
        }

    }

    public static void shareFeedText(Context context, int hashSeq) {
        UserManager um = new UserManager();
        String nickname = um.getUserNickname(context);
        String userId = um.getUserId(context);

        StringBuilder sb = new StringBuilder();

        // Falls back to the user id when the nickname is null or empty; the newline below puts the
        // link on its own line.
        if ((nickname != null) && (!nickname.isEmpty())) {
            sb.append(context.getString(R.string.home_main_feed_option_share_text, nickname));
        }
        else {
            sb.append(context.getString(R.string.home_main_feed_option_share_text, userId));
        }

        sb.append("\n");

        shareFeed(context, hashSeq, sb);
    }
}
