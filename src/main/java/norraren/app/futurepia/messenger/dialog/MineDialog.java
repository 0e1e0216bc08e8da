/*
 * Shows a result dialog whose body is a layout chosen by the caller and inflated into a shared
 * frame. Both constructors build the same borderless, full-width window and close button, then
 * branch on requestCode. A requestCode of 1000 fills in a formatted amount and a currency message;
 * any other code styles a hint line. The five-argument constructor passes currencyType through,
 * while the four-argument one passes null, which picks the same message as an unmatched currency.
 * Each styling step looks for a resource phrase inside a message and styles it, leaving the view
 * untouched when the phrase is absent.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import norraren.app.futurepia.messenger.R;

public class MineDialog extends Dialog {
    /**
     * The inflated body layout. Both text helpers look up their views inside it, so it must be set
     * before either one runs.
     */
    private View contentView = null;

    /**
     * layoutId must contain the views the chosen branch looks up: tv_dialog_mine_amount and
     * tv_dialog_mine when requestCode is 1000, and tv_dialog_mine_only_once otherwise.
     */
    public MineDialog(Context context, final int requestCode, int layoutId, String amount) {
        super(context);

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_mine);

        // 다이얼로그 사이즈
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // 닫기 버튼
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 컨텐트 뷰
        LinearLayout contentContainer = (LinearLayout)findViewById(R.id.li_dialog_content);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the container with attachToRoot false lets the root's layout params be resolved
        // against the LinearLayout; addView then attaches the view exactly once.
        contentView = inflater.inflate(layoutId, contentContainer, false);
        contentContainer.addView(contentView);

        // Only a requestCode of exactly 1000 shows the amount; for every other code the amount
        // argument is ignored.
        if(requestCode == 1000) {
            updateAmountText(amount, null);
        }
        else {
            showOnlyOnceHint();
        }
    }

    /**
     * Same build steps as the four-argument constructor, except that currencyType is forwarded to
     * updateAmountText.
     */
    public MineDialog(Context context, final int requestCode, int layoutId, String amount, String currencyType) {
        super(context);

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_mine);

        // 다이얼로그 사이즈
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // 닫기 버튼
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 컨텐트 뷰
        LinearLayout contentContainer = (LinearLayout)findViewById(R.id.li_dialog_content);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutId, contentContainer, false);
        contentContainer.addView(contentView);

        if(requestCode == 1000) {
            updateAmountText(amount, currencyType);
        }
        else {
            showOnlyOnceHint();
        }
    }

    private void showOnlyOnceHint() {
        if(getContext() != null && contentView != null) {
            // 표현할 텍스트 표현하는 뷰
            TextView textView = contentView.findViewById(R.id.tv_dialog_mine_only_once);
            // Builds the full overlap message. Only the part equal to
            // qr_code_mine_overlap_only_once gets styled.
            SpannableString span = new SpannableString(getContext().getString(R.string.qr_code_mine_overlap));
            // 특정 문자열 포함 여부로 특정한 인덱스의 시작과 끝 얻어낸다.
            String targetStr = getContext().getString(R.string.qr_code_mine_overlap_only_once);
            int startIndex = span.toString().indexOf(targetStr);
            // If the phrase is not found in the message, nothing is set and the view keeps its
            // layout text.
            if (startIndex > -1) {
                // 인덱스 시작과 끝이 존재하면 문자열 스타일
                span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Both spans cover the same range. For example, a phrase found at index 10 with
                // length 6 is bold and colored over 10 to 16.
                span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c_401075)), startIndex, startIndex + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 스타일된 문자열을 뷰에 공급
                textView.setText(span);
            }
        }
    }

    /**
     * strAmount must be a decimal number string; new BigDecimal throws NullPointerException for
     * null and NumberFormatException for non-numeric text.
     */
    private void updateAmountText(String strAmount, String currencyType) {
        if(getContext() != null && contentView != null) {
            // 매개값 형 변환: string -> BigDecimal
            TextView amountTextView = contentView.findViewById(R.id.tv_dialog_mine_amount);
            BigDecimal amount = new BigDecimal(strAmount);
            // Groups thousands and keeps up to eight decimals, dropping trailing zeros; separators
            // follow the default locale. For example, "1234567.50" becomes 1,234,567.5, and
            // "0.123456789" rounds half-even to 0.12345679.
            DecimalFormat df = new DecimalFormat("#,###.########");
            // The amount is written before the message is chosen, so it stays visible even when a
            // later early return skips the message.
            amountTextView.setText(df.format(amount));

            // 표현할 텍스트 표현하는 뷰
            SpannableString span;
            String targetStr;
            int startIndex;
            TextView textView = contentView.findViewById(R.id.tv_dialog_mine);

            // 통화 파라미터 여부
            if(currencyType == null) {
                span = new SpannableString(getContext().getString(R.string.qr_code_mine_success_get_snac));

                // 특정 문자열 포함 여부로 특정한 인덱스의 시작과 끝 얻어낸다.
                targetStr = getContext().getString(R.string.my_wallet_exchange_snac);
                startIndex = span.toString().indexOf(targetStr);
                // Returns before setText, leaving tv_dialog_mine with its layout text while the
                // amount is already shown.
                if (startIndex <= -1) {
                    return;
                }

                // 인덱스 시작과 끝이 존재하면 문자열 스타일
                span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                // Pia
                if(currencyType.toUpperCase().trim().equals(getContext().getString(R.string.my_wallet_exchange_pia).toUpperCase().trim())) {
                    // Reached when currencyType equals my_wallet_exchange_pia after both are
                    // upper-cased and trimmed, so letter case and outer spaces do not matter.
                    span = new SpannableString(getContext().getString(R.string.qr_code_mine_success_get_pia));

                    // 특정 문자열 포함 여부로 특정한 인덱스의 시작과 끝 얻어낸다.
                    targetStr = getContext().getString(R.string.my_wallet_exchange_pia);
                    startIndex = span.toString().indexOf(targetStr);
                    if (startIndex <= -1) {
                        return;
                    }

                    // 인덱스 시작과 끝이 존재하면 문자열 스타일
                    span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Snac
                else {
                    // Every non-null currencyType that did not match lands here.
                    span = new SpannableString(getContext().getString(R.string.qr_code_mine_success_get_snac));

                    // 특정 문자열 포함 여부로 특정한 인덱스의 시작과 끝 얻어낸다.
                    targetStr = getContext().getString(R.string.my_wallet_exchange_snac);
                    startIndex = span.toString().indexOf(targetStr);
                    if (startIndex <= -1) {
                        return;
                    }

                    // 인덱스 시작과 끝이 존재하면 문자열 스타일
                    span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + targetStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Reached only when the target phrase was found and bolded in whichever branch ran.
            textView.setText(span);
        }
    }

    /**
     * 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        Context context = getContext();
        // Closes only while the dialog is showing and its Activity is not finishing; other
        // contexts always close.
        if (context instanceof Activity) {
            // Dismiss하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && isShowing()) {
                // Activity가 살아 있으면서 show상태인 경우만 dismiss 진행.
                super.dismiss();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 dismiss 진행
            super.dismiss();
        }
    }

    /**
     * 다이얼로그 보이기
     */
    @Override
    public void show() {
        Context context = getContext();
        // Shows only if the dialog is hidden and its Activity is not finishing, so a repeated show
        // does nothing.
        if (context instanceof Activity) {
            // show하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && !isShowing()) {
                // Activity가 살아 있으면서 dismiss상태인 경우만 show 진행.
                super.show();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 show 진행
            super.show();
        }
    }
}
