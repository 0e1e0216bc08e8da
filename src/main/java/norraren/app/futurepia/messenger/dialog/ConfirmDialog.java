/*
 * Builds a two-button confirmation dialog in one of two layouts: a plain message body with an
 * optional phone-number line, or a full-screen mining coupon notice with a bolded coupon name and
 * a close button. Every constructor ends in setup or setupMiningCoupon. Both store the callbacks,
 * drop the title, set the layout and make this object the click handler for frameLeft and
 * frameRight. onClick runs the matching callback and then dismisses. show and dismiss do nothing
 * while a hosting Activity is finishing or when the dialog is already in the requested state.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView bodyView;
    private TextView telNumView;
    /**
     * Despite its type, this field holds the left-button callback: setup stores the
     * LeftClickListener here, and the frameLeft case of onClick calls it.
     */
    private LeftClickListener rightListener;
    /**
     * Holds the right-button callback, the mirror of the field above.
     */
    private RightClickListener leftListener;

    /**
     * MINING selects the coupon layout. NORMAL gives the plain layout with an empty body.
     */
    public enum DialogStyle {
        NORMAL, MINING
    }

    public enum Visibility {
        GONE,
        VISIBLE
    }

    public ConfirmDialog(Context context, DialogStyle style, LeftClickListener leftListener, RightClickListener rightListener)
    {
        super(context);
        if (style == DialogStyle.MINING) {
            setupMiningCoupon(context, leftListener, rightListener);
        } else {
            setup(context, "", leftListener, rightListener);
        }
    }

    public ConfirmDialog(Context context, int strResId, LeftClickListener leftListener, RightClickListener rightListener)
    {
        this(context, strResId, Visibility.GONE, leftListener, rightListener);
    }

    public ConfirmDialog(Context context, int strResId, Visibility visibility, LeftClickListener leftListener, RightClickListener rightListener)
    {
        super(context);
        String message = context.getString(strResId);
        setup(context, message, leftListener, rightListener);
    }

    public ConfirmDialog(Context context, CharSequence text, LeftClickListener leftListener, RightClickListener rightListenr)
    {
        this(context, text, Visibility.GONE, leftListener, rightListenr);
    }

    public ConfirmDialog(Context context, CharSequence text, Visibility visibility, LeftClickListener leftListener, RightClickListener rightListenr)
    {
        super(context);

        setup(context, text, leftListener, rightListenr);
    }

    /**
     * Shared by every constructor except the MINING one. It also caches the body and phone-number
     * views that the phone-number setters need, so those setters work only on dialogs built here.
     */
    private void setup(Context context, CharSequence text, LeftClickListener leftListener, RightClickListener rightListenr)
    {
        // The callbacks are stored cross-named on purpose. onClick reads them the same way, so the
        // left button still calls onLeftClick.
        this.rightListener = leftListener;
        this.leftListener = rightListenr;

        // Android requires requestWindowFeature before setContentView; called after the content is
        // added, it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        telNumView = (TextView) findViewById(R.id.tvTelNum);
        bodyView = (TextView) findViewById(R.id.tvBody);
        final FPEditText fpeCode = (FPEditText) findViewById(R.id.fpeCode);

        ((TextView) findViewById(R.id.tvBody)).setText(text);

        findViewById(R.id.frameLeft).setOnClickListener(this);
        findViewById(R.id.frameRight).setOnClickListener(this);
    }

    /**
     * Sets up the coupon layout at full window height. Here the phone-number views are never
     * looked up, and btn_close is wired in addition to the two frames.
     */
    private void setupMiningCoupon(Context context, LeftClickListener leftListener, RightClickListener rightListenr)
    {
        this.rightListener = leftListener;
        this.leftListener = rightListenr;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_mining_feed_coupon);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        findViewById(R.id.btn_close).setOnClickListener(this);

        findViewById(R.id.frameLeft).setOnClickListener(this);
        findViewById(R.id.frameRight).setOnClickListener(this);

        // With a null context the buttons are still wired, but the coupon text stays as the layout
        // defines it.
        if (context == null) {
            return;
        }

        final String couponMsgFormat = context.getString(R.string.homepage_feed_dialog_success_mining);
        final String couponStr = context.getString(R.string.homepage_feed_mining_coupons);
        // The coupon name is put into the format string. For example, a format of "You got %s" and
        // a name of "3 coupons" give "You got 3 coupons", and the first occurrence of the name is
        // then bolded.
        final String couponMsg = String.format(couponMsgFormat, couponStr);

        TextView tvContents = (TextView)findViewById(R.id.tv_contents);

        SpannableString str = new SpannableString(couponMsg);
        int sPos = str.toString().indexOf(couponStr);
        // If the name is not found in the formatted message, the text view is left unchanged
        // rather than showing unbolded text.
        if (sPos > -1) {


            // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the name's characters; with "You got 3
            // coupons" that is indexes 8 to 17.
            str.setSpan(new StyleSpan(Typeface.BOLD), sPos, sPos + couponStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContents.setText(str);
        }
    }

    private void applyButtonLabels(String leftLabel, String rightLabel)
    {
        ((TextView) findViewById(R.id.tvLeft)).setText(leftLabel);
        ((TextView) findViewById(R.id.tvRight)).setText(rightLabel);
    }

    /**
     * A null drawable leaves that side's current background in place, so one side can be changed
     * alone.
     */
    public void setButtonBackgrounds(Drawable leftBackground, Drawable rightBackground)
    {
        if (leftBackground != null) {
            findViewById(R.id.tvLeft).setBackground(leftBackground);
        }

        if (rightBackground != null) {
            findViewById(R.id.tvRight).setBackground(rightBackground);
        }
    }

    @Override
    public void show() {
        Context context = getContext();
        // Shows the dialog only when the context is not an Activity or is not finishing, and only
        // if the dialog is not already showing, so repeated calls are ignored.
        if ((!(context instanceof Activity) || !((Activity) context).isFinishing()) && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // For an Activity context, this returns early when the activity is finishing or the dialog
        // is not showing. A non-Activity context always reaches super.dismiss.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || !isShowing()) {
                return;
            }
        }

        super.dismiss();
    }

    /**
     * Both arguments are string resource ids, resolved against the dialog's context.
     */
    public void setButtonLabels(int left, int right)
    {
        applyButtonLabels(getContext().getString(left), getContext().getString(right));
    }

    public void setButtonTexts(String left, String right)
    {
        applyButtonLabels(left, right);
    }

    /**
     * Shows the phone-number line and leaves the body's margins as they are, unlike
     * setTelNumTextWithMargin.
     */
    public void setTelNumText(SpannableStringBuilder spannable) {
        telNumView.setText(spannable);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bodyView.getLayoutParams();
        bodyView.setLayoutParams(layoutParams);

        this.telNumView.setVisibility(View.VISIBLE);
    }

    /**
     * 전화번호 텍스트를 설정하고 본문의 위아래 간격을 조정한 후 전화번호를 보이게 한다.
     */
    public void setTelNumTextWithMargin(String text) {
        telNumView.setText(text);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bodyView.getLayoutParams();
        // The margins are 10dp above and 30dp below the body, converted to pixels by
        // AppUtils.dpToPx for the current screen.
        layoutParams.setMargins(0, AppUtils.dpToPx(getContext(), 10.0f), 0, AppUtils.dpToPx(getContext(), 30.0f));
        bodyView.setLayoutParams(layoutParams);

        this.telNumView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // The callback runs before dismiss. If it finishes the hosting activity, the guarded
        // dismiss then returns without closing the dialog.
        switch (v.getId())
        {
            case R.id.frameLeft:
                if(rightListener != null) {
                    rightListener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.frameRight:
                if(leftListener != null) {
                    leftListener.onRightClick();
                }
                dismiss();
                break;

            // Only the coupon layout wires btn_close. It closes the dialog without calling either
            // callback.
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    public interface LeftClickListener {
        void onLeftClick();
    }

    public interface RightClickListener {
        void onRightClick();
    }
}
