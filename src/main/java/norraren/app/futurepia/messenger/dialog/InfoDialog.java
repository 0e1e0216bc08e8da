/*
 * Shows a one-button notice dialog that back press and outside touches cannot cancel. All four
 * constructors call setup, which sets the message and a button label and makes this object the
 * click handler for frameConfirm. The label is the common confirm string unless setup gets a
 * non-empty btnText. A click runs the ConfirmListener and then dismisses, and dismiss does nothing
 * while a hosting Activity is finishing or the dialog is not showing.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        public void onConfirm();
    }

    /**
     * Resolves the string resource before setup, which takes the message as a CharSequence.
     */
    public InfoDialog(Context context, int strResId, int strays, ConfirmListener listener) {
        super(context);
        String message = context.getString(strResId);
        setup(context, message, null, listener);
    }

    public InfoDialog(Context context, CharSequence text, int resId, ConfirmListener listener) {
        super(context);
        setup(context, text, null, listener);
    }

    public InfoDialog(Context context, CharSequence text, String btnText, int resId, ConfirmListener listener) {
        super(context);
        setup(context, text, btnText, listener);
    }

    public InfoDialog(Context context, CharSequence text, ConfirmListener listener) {
        super(context);
        setup(context, text, null, listener);
    }

    private void setup(Context context, CharSequence text, String btnText, ConfirmListener listener) {
        // Back press and outside touches do not close the dialog, so frameConfirm is its only
        // exit.
        setCancelable(false);
        confirmListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_info);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        ((TextView) findViewById(R.id.tvBody)).setText(text);

        TextView confirmView = (TextView) findViewById(R.id.tvConfirm);
        // A null or empty btnText falls back to the common confirm string. For example, "" gives
        // the same label as null.
        if (btnText == null || btnText.isEmpty()) {
            confirmView.setText(R.string.common_confirm);
        } else {
            confirmView.setText(btnText);
        }
        findViewById(R.id.frameConfirm).setOnClickListener(this);
    }

    /**
     * Replaces the confirm label's background; with a null drawable the background is removed.
     */
    public void setConfirmBackground(Drawable drawable) {
        findViewById(R.id.tvConfirm).setBackground(drawable);
    }

    @Override
    public void show() {
        Context context = getContext();
        // Shows only when the context is not an Activity or is not finishing, and the dialog is
        // not already showing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Returns early for a finishing Activity or a dialog that is not showing. Non-Activity
        // contexts always reach super.dismiss.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || !isShowing()) {
                return;
            }
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it fires even when dismiss then returns early.
        switch (v.getId()) {
            case R.id.frameConfirm:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
                break;
        }
    }
}
