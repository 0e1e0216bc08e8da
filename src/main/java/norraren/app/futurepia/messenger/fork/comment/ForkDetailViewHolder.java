/*
 * Fills one RecyclerView item from a MessageDetail that describes a yes/no bet. It shows the
 * summed bet total, the end time, participant and comment counts, the author comment, attachment
 * thumbnails, hash tags and link rows. It then shows either a closed result with yes/no progress
 * bars or an open state with the user's own bet or the yes/no buttons. The constructor and bind
 * both run populate on the same holder. Auto translations are requested with flags 0 to 2, and
 * onResult hands each reply to the handler. The handler applies a reply only if its source text
 * still matches pendingTranslations for that flag, so replies left over from an earlier bind are
 * dropped.
 */
package norraren.app.futurepia.messenger.fork.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.WebActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.api.storage.UserManager;

public class ForkDetailViewHolder extends RecyclerView.ViewHolder
                                  implements AppUtils.TranslationCallback {
    /**
     * Tag passed to LogUtils by loadImage and its Glide callbacks.
     */
    public String logTag = ForkDetailViewHolder.class.getSimpleName();

    /**
     * Listener attached to the yes and no buttons in the open, unanswered state. It is assigned
     * before the constructor calls populate, so the first bind already has it.
     */
    private View.OnClickListener clickListener;

    // Source text of the translation requested by the current bind, indexed by flag.
    private final String[] pendingTranslations = new String[3];

    /**
     * Created with only a callback, so messages are handled on the Looper of the thread that built
     * this holder. Flag 0 writes the author comment. Flag 1 writes the closed question with the
     * fork_result_end prefix. Flag 2 writes the open question unchanged. Returning false leaves
     * the message to Handler's own handleMessage, which does nothing here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TextView tv;
            String text;
            // Drops results that are stale or out of range. If one bind asks for flag 2 on "Q1"
            // and the holder is rebound with "Q2" before the reply arrives, pendingTranslations[2]
            // is "Q2", the equals check fails, and the old text never overwrites the new item.
            if (msg.what < 0 || msg.what >= pendingTranslations.length ||
                pendingTranslations[msg.what] == null ||
                !pendingTranslations[msg.what].equals(msg.getData().getString("source"))) {
                return false;
            }
            switch(msg.what) {
                case 0:
                    tv = itemView.findViewById(R.id.tv_fork_author_comments);
                    text = (String)msg.obj;
                    break;
                case 1:
                    tv = itemView.findViewById(R.id.tv_fork_question);
                    text = itemView.getResources().getString(R.string.fork_result_end) +
                                (String)msg.obj;
                    break;
                case 2:
                    tv = itemView.findViewById(R.id.tv_fork_question);
                    text = (String)msg.obj;
                    break;
                default:
                    return false;
            }
            tv.setText(text);
            return false;
        }
    });


    /**
     * Binds right away with a null record list, so the no-data container is left as the layout
     * defines it until bind supplies a list.
     */
    public ForkDetailViewHolder(View itemView, MessageDetail item, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        populate(itemView, item, null);
    }

    /**
     * Callers pass itemView as view, so lookups through view and through itemView reach the same
     * tree. Every branch sets visibility and enabled state again, because a recycled holder still
     * shows whatever the previous item left behind.
     */
    private void populate(View view, final MessageDetail detail, ArrayList<MessageRecord> list) {
        String question = detail.getIcon();
        TextView q_text = (TextView) itemView.findViewById(R.id.tv_fork_question);
        // Clears every translation slot before any new request, so replies from the previous bind
        // are rejected even for flags this bind does not request.
        Arrays.fill(pendingTranslations, null);

        // current bet total
        String detailS = detail.getDetail();
        String codeS = detail.getCode();

        BigDecimal detailD;
        BigDecimal codeD;

        // A value that does not parse as a number counts as zero, so one bad field cannot stop the
        // total from being shown.
        try{
            detailD = new BigDecimal(detailS);
        }
        catch(NumberFormatException e){
            detailD = new BigDecimal(0);
        }

        try{
            codeD = new BigDecimal(codeS);
        }
        catch(NumberFormatException e){
            codeD = new BigDecimal(0);
        }

        // For example, detail "1000.5" plus code "250" gives 1250.5, which the pattern prints as
        // "1,250.5". Digits are grouped by three, at most eight decimals are kept, and trailing
        // zeros are dropped.
        BigDecimal sum = detailD.add(codeD);
        DecimalFormat decimalFormat = new DecimalFormat("#,###.########");
        String current_bet = decimalFormat.format(sum);

        TextView tv_current_bet = (TextView)view.findViewById(R.id.tv_fork_current_bet);
        tv_current_bet.setText(current_bet);

        // end time
        String end_time = AppUtils.formatDateTimeFull(detail.getExpires() * 1000L);

        // The expiry is treated as seconds and multiplied by 1000L, a long, so the millisecond
        // value is computed in long range before it is formatted.
        TextView tv_end_time = (TextView)view.findViewById(R.id.tv_fork_end_date);
        tv_end_time.setText(end_time);

        // participants count
        int viewCount = detail.getViewCount();
        // The count is grouped for the default locale, so 12345 becomes "12,345" in English.
        // viewCount is also used later as the maximum of both result bars.
        String participants_cnt = String.format(Locale.getDefault(), "%,d", viewCount);

        TextView tv_participants_cnt = (TextView)view.findViewById(R.id.tv_fork_participants_cnt);
        tv_participants_cnt.setText(participants_cnt);

        // comment count
        int commentCount = detail.getLimit();
        // The comment count shown here is taken from getLimit.
        String comment_cnt = String.format(Locale.getDefault(), "%,d", commentCount);

        TextView tv_comment_cnt = (TextView)view.findViewById(R.id.tv_fork_comment_cnt);

        tv_comment_cnt.setText(comment_cnt);

        // author comment
        // auto translation
        boolean is_auto_translation = Prefs.getBooleanPref(
                itemView.getContext(), "is_use_auto_translation_setting");
        // Both preferences are read on every bind. The language is passed unchanged to each
        // translateText call below.
        String language = Prefs.getStringPref(
                itemView.getContext(), "auto_translation_setting");

        String author_comment = detail.getHeadline();

        TextView tv_author_comment = (TextView)view.findViewById(R.id.tv_fork_author_comments);

        // When auto translation is on, a non-empty badge is shown in place of the headline.
        // Otherwise the headline is sent for translation under flag 0, and the text view is
        // written only when the handler accepts the reply.
        if (is_auto_translation) {
            if (detail.getBadge() == null ||
                detail.getBadge().equals("")) {
                pendingTranslations[0] = author_comment;
                AppUtils.translateText(itemView.getContext(), author_comment,
                        language, 0, this);
            }
            else {
                tv_author_comment.setText(detail.getBadge());
            }
        }
        else {
            tv_author_comment.setText(author_comment);
        }

        //result
        LinearLayout li_fork_result = (LinearLayout) view.findViewById(R.id.li_fork_result);
        LinearLayout li_fork_yes_or_no = (LinearLayout) view.findViewById(R.id.li_fork_yes_or_no);
        LinearLayout li_fork_my_bet = (LinearLayout) view.findViewById(R.id.li_fork_my_bet);

        LinearLayout li_fork_question = (LinearLayout) view.findViewById(R.id.li_fork_question);
        ImageView iv_fork_question = (ImageView) view.findViewById(R.id.iv_fork_question);
        // These aliases refer to views already found above. They are collected so the enable and
        // disable blocks below can list every view under one naming scheme.
        TextView tv_fork_current_bet = tv_current_bet;
        TextView tv_fork_bet = (TextView) view.findViewById(R.id.tv_fork_bet);
        TextView tv_fork_end_text = (TextView) view.findViewById(R.id.tv_fork_end_text);
        TextView tv_fork_end_date = tv_end_time;
        ImageView iv_fork_participants_cnt = (ImageView) view.findViewById(R.id.iv_fork_participants_cnt);
        TextView tv_fork_participants_cnt = tv_participants_cnt;
        ImageView iv_fork_comment_cnt = (ImageView) view.findViewById(R.id.iv_fork_comment_cnt);
        TextView tv_fork_comment_cnt = tv_comment_cnt;
        TextView tv_fork_author_comments = tv_author_comment;
        TextView tv_fork_author_comments_title = (TextView) view.findViewById(R.id.tv_fork_author_comments_title);

        HorizontalScrollView hs_fork_author_comments_images = (HorizontalScrollView)
            view.findViewById(R.id.hs_fork_author_comments_images);
        LinearLayout li_fork_author_comments_images = (LinearLayout)
            view.findViewById(R.id.li_fork_author_comments_images);
        // Thumbnails added by the previous bind are removed first, so a rebind does not stack a
        // second set.
        li_fork_author_comments_images.removeAllViews();

        if (detail.getAttachments() != null && detail.getAttachments().size() > 0) {
            hs_fork_author_comments_images.setVisibility(View.VISIBLE);

            for (int i = 0; i < detail.getAttachments().size(); i++) {
                // add images
                LinearLayout linearLayout = new LinearLayout(view.getContext());
                // The child's index becomes its tag, and the click handler reads it back as the
                // page to open in the pager.
                linearLayout.setTag(i);

                ImageView imageView = new ImageView(view.getContext());

                // Each thumbnail is a fixed 119 dp square, converted to pixels for the current
                // display density.
                int width = AppUtils.dpToPx(view.getContext(), 119);
                int height = AppUtils.dpToPx(view.getContext(), 119);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(width, height);

                linearLayout.setLayoutParams(params);
                imageView.setLayoutParams(params);

                linearLayout.addView(imageView);

                final String url;
                // A thumbnail path that is null or only whitespace falls back to the original
                // image. Either path is appended to the attachment's domain.
                if (detail.getAttachments().get(i).getThumbnail() == null ||
                    detail.getAttachments().get(i).getThumbnail().trim().equals("")) {
                    url = detail.getAttachments().get(i).getDomain() +
                                detail.getAttachments().get(i).getOrigin();
                }
                else {
                    url = detail.getAttachments().get(i).getDomain() +
                                detail.getAttachments().get(i).getThumbnail();
                }

                loadImage(url, imageView);

                // Copies the whole attachment list, not just the tapped image, and opens
                // ImageViewPagerActivity on the tapped index. Nothing happens if the list is null
                // or empty at click time.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail.getAttachments() == null) return;
                        ArrayList<ImageItem> images = new ArrayList<>();
                        for (ImageItem urlString : detail.getAttachments()) {
                            images.add(urlString);
                        }

                        if (images.size() > 0) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ImageViewPagerActivity.class);
                            intent.putExtra("IMGLIST", images);
                            intent.putExtra("SHOW_MODE", -1);
                            intent.putExtra("SHOW_PAGE", (int)v.getTag());
                            context.startActivity(intent);
                        }
                    }
                });

                li_fork_author_comments_images.addView(linearLayout);

                // A 9.9 dp spacer is added after every image except the last. With three images
                // the row gets two spacers and five children.
                if (detail.getAttachments().size()-1 > i) {
                    View divider = new View(itemView.getContext());

                    width = AppUtils.dpToPx(itemView.getContext(), (float) 9.9);
                    height = AppUtils.dpToPx(itemView.getContext(), 119);

                    params = new LinearLayout.LayoutParams(width, height);

                    divider.setLayoutParams(params);

                    li_fork_author_comments_images.addView(divider);
                }
            }
        }
        else      hs_fork_author_comments_images.setVisibility(View.GONE);

        TextView tv_fork_author_comments_hash_tags = ((TextView)
                itemView.findViewById(R.id.tv_fork_author_comments_hash_tags));
        // Hash tag text comes from getJoinRecipients.
        tv_fork_author_comments_hash_tags.setText(detail.getJoinRecipients());

        //links
        LinearLayout li_fork_link = itemView.findViewById(R.id.li_fork_link);
        LinearLayout li_fork_link_data = itemView.findViewById(R.id.li_fork_link_data);
        // Link rows from the previous bind are cleared before new ones are added.
        li_fork_link_data.removeAllViews();

        if (detail.getTags() != null && detail.getTags().size() > 0) {
            li_fork_link.setVisibility(View.VISIBLE);

            for (int i = 0; i < detail.getTags().size(); i++) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tv_link = new TextView(itemView.getContext());
                tv_link.setLayoutParams(params);
                tv_link.setText(detail.getTags().get(i));

                // The link is held in a new local on each pass, so every row's listener opens its
                // own URL.
                String link = detail.getTags().get(i);

                // Uses DebouncedClickListener, so repeated taps go through its onSafeClick. The
                // page opens in WebActivity with CLEAR_TOP, which removes activities stacked above
                // an existing WebActivity instead of adding another one.
                tv_link.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(itemView.getContext(), WebActivity.class);
                        //activity 스택으로 자리 잡는 것을 없앰. --> 기존 activity 가 있다면 윗 부분을 삭제
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("LinkedUrl", link);
                        itemView.getContext().startActivity(intent);
                    }
                });

                li_fork_link_data.addView(tv_link);
            }
        }
        else {
            li_fork_link.setVisibility(View.GONE);
        }

        ProgressBar pb_fork_yes_result = (ProgressBar) itemView.findViewById(R.id.pb_yes_result);
        ProgressBar pb_fork_no_result = (ProgressBar) itemView.findViewById(R.id.pb_no_result);

        TextView tv_fork_yes_cnt = (TextView) itemView.findViewById(R.id.tv_yes_cnt);
        TextView tv_fork_no_cnt = (TextView) itemView.findViewById(R.id.tv_no_cnt);

        // A preview of "past" picks the closed result layout. Any other value, including null,
        // picks the open layout. myAnswer comes from getAddress.
        String preview = detail.getPreview();
        String myAnswer = detail.getAddress();

        if (preview != null && preview.equals("past")) {
            // In the closed state the question is sent for translation under flag 1, so the
            // handler adds the fork_result_end prefix. A non-empty footer is shown directly with
            // the same prefix.
            if (is_auto_translation) {
                if (detail.getFooter() == null ||
                        detail.getFooter().equals("")) {
                    pendingTranslations[1] = question;
                    AppUtils.translateText(itemView.getContext(), question,
                            language, 1, this);
                }
                else {
                    String footer = itemView.getResources().getString(R.string.fork_result_end) +
                            detail.getFooter();
                    q_text.setText(footer);
                }
            }
            else {
                question = itemView.getResources().getString(R.string.fork_result_end) +
                        question;
                q_text.setText(question);
            }


            li_fork_result.setVisibility(View.VISIBLE);

            // yes / no counts
            int yesCount = detail.getSortOrder();
            int noCount = detail.getMode();

            // ProgressBar
            pb_fork_yes_result.setMax(viewCount);
            pb_fork_yes_result.setProgress(yesCount);

            pb_fork_no_result.setMax(viewCount);
            pb_fork_no_result.setProgress(noCount);

            tv_fork_yes_cnt.setText(
                    itemView.getResources().getString(R.string.fork_yes) + " " + yesCount);
            tv_fork_no_cnt.setText(
                    itemView.getResources().getString(R.string.fork_no) + " " + noCount);

            // In the closed state every summary view is disabled and the question row is
            // deselected, which changes how these views look.
            li_fork_question.setSelected(false);
            q_text.setEnabled(false);
            iv_fork_question.setEnabled(false);
            tv_fork_current_bet.setEnabled(false);
            tv_fork_bet.setEnabled(false);
            tv_fork_end_text.setEnabled(false);
            tv_fork_end_date.setEnabled(false);
            iv_fork_participants_cnt.setEnabled(false);
            tv_fork_participants_cnt.setEnabled(false);
            iv_fork_comment_cnt.setEnabled(false);
            tv_fork_comment_cnt.setEnabled(false);
            tv_fork_author_comments.setEnabled(false);
            tv_fork_author_comments_title.setEnabled(false);
            tv_fork_author_comments_hash_tags.setEnabled(false);

            // Only the side with more votes gets the enabled drawable and text. A tie disables
            // both sides, and otherwise only the no side is highlighted.
            if (yesCount > noCount) {
                pb_fork_yes_result.setEnabled(true);
                pb_fork_no_result.setEnabled(false);

                pb_fork_yes_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_enable_style));
                pb_fork_no_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_disable_style));

                tv_fork_yes_cnt.setEnabled(true);
                tv_fork_no_cnt.setEnabled(false);
            }
            else if (yesCount == noCount) {
                pb_fork_yes_result.setEnabled(false);
                pb_fork_no_result.setEnabled(false);

                pb_fork_yes_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_disable_style));
                pb_fork_no_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_disable_style));

                tv_fork_yes_cnt.setEnabled(false);
                tv_fork_no_cnt.setEnabled(false);
            }
            else {
                pb_fork_yes_result.setEnabled(false);
                pb_fork_no_result.setEnabled(true);

                pb_fork_yes_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_disable_style));
                pb_fork_no_result.setProgressDrawable(itemView.getResources().getDrawable(
                        R.drawable.fork_progressbar_enable_style));

                tv_fork_yes_cnt.setEnabled(false);
                tv_fork_no_cnt.setEnabled(true);
            }

            // hide bet yes or no
            li_fork_yes_or_no.setVisibility(View.GONE);
            // my answer
            li_fork_my_bet.setVisibility(View.GONE);
        }
        else {
            // The open state turns every view the closed branch disabled back on. Without this, a
            // holder reused from a closed item would stay greyed out.
            li_fork_result.setVisibility(View.GONE);
            li_fork_question.setSelected(true);
            q_text.setEnabled(true);
            iv_fork_question.setEnabled(true);
            tv_fork_current_bet.setEnabled(true);
            tv_fork_bet.setEnabled(true);
            tv_fork_end_text.setEnabled(true);
            tv_fork_end_date.setEnabled(true);
            iv_fork_participants_cnt.setEnabled(true);
            tv_fork_participants_cnt.setEnabled(true);
            iv_fork_comment_cnt.setEnabled(true);
            tv_fork_comment_cnt.setEnabled(true);
            tv_fork_author_comments.setEnabled(true);
            tv_fork_author_comments_title.setEnabled(true);
            tv_fork_author_comments_hash_tags.setEnabled(true);
            tv_fork_yes_cnt.setEnabled(true);
            tv_fork_no_cnt.setEnabled(true);

            // The open question is translated under flag 2, which the handler shows without a
            // prefix. A non-empty footer is shown as it is.
            if (is_auto_translation) {
                if (detail.getFooter() == null ||
                        detail.getFooter().equals("")) {
                    pendingTranslations[2] = question;
                    AppUtils.translateText(itemView.getContext(), question,
                            language, 2, this);
                }
                else {
                    String footer = detail.getFooter();
                    q_text.setText(footer);
                }
            }
            else {
                q_text.setText(question);
            }

            // While a bet is open, both bars use the disabled style whatever the user answered.
            Drawable yes_myAnswer = itemView.getResources().getDrawable(
                    R.drawable.fork_progressbar_disable_style);
            Drawable no_myAnswer = itemView.getResources().getDrawable(
                    R.drawable.fork_progressbar_disable_style);

            pb_fork_yes_result.setProgressDrawable(yes_myAnswer);
            pb_fork_no_result.setProgressDrawable(no_myAnswer);

            // The answer is lower-cased and trimmed before it is compared with the enum name, so "
            // Yes " matches YES. A matching answer hides the buttons and shows the user's own bet.
            if (myAnswer != null &&
                myAnswer.toLowerCase().trim().equals(FeedTypes.Answer.YES.name().toLowerCase())) {


                // hide bet yes or no
                li_fork_yes_or_no.setVisibility(View.GONE);

                // my answer
                li_fork_my_bet.setVisibility(View.VISIBLE);

                // The user's bet amount is formatted the same way as the total. A value that does
                // not parse is shown as "0".
                String blance = String.valueOf(detail.getText());
                BigDecimal blance_bd;

                try {
                    blance_bd = new BigDecimal(blance);
                }
                catch (NumberFormatException e) {
                    blance_bd = new BigDecimal(0);
                }

                DecimalFormat decimalFormat2 = new DecimalFormat("#,###.########");
                String my_blance = decimalFormat2.format(blance_bd);

                TextView tv_my_blance = (TextView) itemView.findViewById(R.id.tv_fork_my_bet);
                tv_my_blance.setText(my_blance);
            }
            else if (myAnswer != null &&
                myAnswer.toLowerCase().trim().equals(FeedTypes.Answer.NO.name().toLowerCase())) {
                // hide bet yes or no
                li_fork_yes_or_no.setVisibility(View.GONE);

                // my answer
                li_fork_my_bet.setVisibility(View.VISIBLE);

                // The bet amount is parsed and formatted exactly as in the YES branch.
                String blance = String.valueOf(detail.getText());
                BigDecimal blance_bd;

                try {
                    blance_bd = new BigDecimal(blance);
                }
                catch (NumberFormatException e) {
                    blance_bd = new BigDecimal(0);
                }

                DecimalFormat decimalFormat2 = new DecimalFormat("#,###.########");
                String my_blance = decimalFormat2.format(blance_bd);

                TextView tv_my_blance = (TextView) itemView.findViewById(R.id.tv_fork_my_bet);
                tv_my_blance.setText(my_blance);

                Drawable checkIcon = itemView.getResources().getDrawable(R.drawable.ico_fork_check);
                checkIcon.setBounds(0, 0, checkIcon.getIntrinsicWidth(), checkIcon.getIntrinsicHeight());
            }
            else {
                // With no recorded answer, the stored user index is parsed. A value that does not
                // parse leaves uid at -1.
                UserManager userManager = new UserManager();
                int uid = -1;

                try {
                    uid = Integer.parseInt(userManager.getUserIdx(itemView.getContext()));
                }
                catch (NumberFormatException e) {}

                // The yes/no buttons are shown only for a valid user whose index differs from the
                // item's index. For uid 42 and index 42 they stay hidden.
                if (uid > 0 && detail.getIndex() != uid) {
                    li_fork_yes_or_no.setVisibility(View.VISIBLE);
                }
                else {
                    li_fork_yes_or_no.setVisibility(View.GONE);
                }

                TextView tv_yes = (TextView) itemView.findViewById(R.id.tv_fork_yes);
                // Both buttons share the listener passed to the constructor, which has to tell
                // them apart itself.
                tv_yes.setOnClickListener(clickListener);

                TextView tv_no = (TextView) itemView.findViewById(R.id.tv_fork_no);
                tv_no.setOnClickListener(clickListener);

                // my answer
                li_fork_my_bet.setVisibility(View.GONE);

            }
        }

        LinearLayout no_data_container = (LinearLayout) itemView
                .findViewById(R.id.no_data_container);

        // A null list, as in the constructor, leaves the container as it is. An empty list shows
        // it, and a non-empty list hides it.
        if(list != null) {
            no_data_container.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Loads one image through Glide with a center crop, a loading placeholder and an error
     * drawable. A null view is only logged.
     */
    private void loadImage(String uri, ImageView imageView) {
        if (imageView == null) {
            LogUtils.logInfo(logTag, "## setUrlImage invalid arg");
            return;
        }

        LogUtils.logInfo(logTag, "## setUrlImage imageUrl : " + uri);

        BitmapTransformation[] transformations = {new CenterCrop()};

        // The request is scoped to itemView, so Glide ties its lifetime to that view.
        com.bumptech.glide.Glide.with(itemView)
                .load(uri).transform(transformations)
                .placeholder(R.drawable.img_loading_pic)
                .error(R.drawable.btn_popup_x_black)
                .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                                 com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // Sets the view back to 119 dp square on failure, the same size the success
                    // path uses.
                    LogUtils.logInfo(logTag, "## setUrlImage onLoadFailed");
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams)imageView.getLayoutParams();
                    params.width = AppUtils.dpToPx(itemView.getContext(),  119);
                    params.height = AppUtils.dpToPx(itemView.getContext(),  119);
                    imageView.setLayoutParams(params);
                    // Returning false lets Glide go on and put the error drawable into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                 com.bumptech.glide.request.target.Target<Drawable> target,
                                 com.bumptech.glide.load.DataSource dataSource,
                                 boolean isFirstResource) {
                    LogUtils.logInfo(logTag, "## setUrlImage onResourceReady");
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams)imageView.getLayoutParams();
                    params.width = AppUtils.dpToPx(itemView.getContext(),  119);
                    params.height = AppUtils.dpToPx(itemView.getContext(),  119);
                    imageView.setLayoutParams(params);
                    // Returning false lets Glide put the loaded drawable into the view as usual.
                    return false;
                }
            }).into(imageView);
    }

    /**
     * Binds a recycled holder to another item. The record list decides whether the no-data
     * container is shown.
     */
    public void bind(MessageDetail item, ArrayList<MessageRecord> recordsList) {
        populate(itemView, item, recordsList);
    }

    /**
     * Does not touch views here. The translation, its flag and its source text go into a Message,
     * and the handler checks the source against pendingTranslations and updates the view on its
     * own Looper.
     */
    @Override
    public void onResult(String text, String translation, int flag) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = translation;
        Bundle data = new Bundle();
        data.putString("source", text);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
