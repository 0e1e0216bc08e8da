/*
 * Shows a password prompt with a message, a hinted EditText limited to 20 characters, and cancel
 * and confirm buttons; back press and outside touches cannot cancel it. The single constructor
 * calls setupView with the length limit on. Cancel runs CancelListener and then dismisses. Confirm
 * passes the typed text to InputListener, then dismisses when dismissOnConfirm is set and hides
 * the keyboard when hideKeyboard is set. show and dismiss do nothing while a hosting Activity is
 * finishing or the dialog is already in the requested state.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;

public class PasswordInputDialog extends Dialog implements View.OnClickListener
{
    private CancelListener cancelListener;
    private InputListener inputListener;
    private EditText inputView;
    /**
     * Nothing in this class changes either flag, so confirm always dismisses and never hides the
     * keyboard.
     */
    private boolean dismissOnConfirm = true;
    private boolean hideKeyboard = false;

    public interface CancelListener
    {
        public void onCancel();
    }

    public interface InputListener
    {
        public void onInput(String text);
    }

    public PasswordInputDialog(Context context, String msg, String hint, CancelListener cancelListener, InputListener inputListener)
    {
        super(context);
        setupView(context, msg, hint, false, true, cancelListener, inputListener);
    }


    /**
     * The multiLine parameter is accepted but not read; only lengthLimited changes the input
     * field.
     */
    private void setupView(Context context, String message, String hint, boolean multiLine, boolean lengthLimited,
                           CancelListener cancelListener, InputListener inputListener)
    {
        setCancelable(false);

        this.cancelListener = cancelListener;
        this.inputListener = inputListener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_password_input);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        ((TextView) findViewById(R.id.tvBody)).setText(message);

        inputView = (EditText) findViewById(R.id.editInput);
        inputView.setHint(hint);
        if (lengthLimited)
        {
            // Caps typed input at 20 characters with a single LengthFilter, which replaces any
            // filters the layout set.
            inputView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20)  });
        }

        findViewById(R.id.frameLeft).setOnClickListener(this);
        findViewById(R.id.frameRight).setOnClickListener(this);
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
	public void onClick(View v)
	{
		// Cancel notifies and then dismisses. Confirm reads the text first so the listener gets it
		// before the dialog closes.
		switch (v.getId())
		{
			case R.id.frameLeft:
                if (cancelListener != null)
                {
                    cancelListener.onCancel();
                }
                dismiss();
				break;
			case R.id.frameRight:
				if (inputListener != null)
				{
					// An empty field gives an empty string. The text passes through unchanged,
					// with no trimming or checking here.
					inputListener.onInput(inputView.getText().toString());
				}
                if (dismissOnConfirm) {
                    dismiss();
                }

                if (hideKeyboard) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                }
				break;
		}
	}
}
