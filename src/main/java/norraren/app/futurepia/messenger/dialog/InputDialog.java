/*
 * Builds a text-entry dialog with a message, a hinted EditText and cancel and confirm buttons;
 * back press and outside touches cannot cancel it. Every constructor resolves its strings and
 * calls setupView. setupView can make the input multiline with up to four visible lines, and by
 * default caps it at 100 characters. Cancel runs CancelListener and dismisses. Confirm passes the
 * current text to InputListener, dismisses only when dismissOnConfirm is set, and hides the soft
 * keyboard if asked. Public setters adjust the text, cursor, length filter and these two flags
 * after construction.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;

public class InputDialog extends Dialog implements View.OnClickListener
{
    private CancelListener cancelListener;
    private InputListener inputListener;
    private EditText inputView;
    /**
     * False keeps the dialog open after confirm, so the caller must dismiss it.
     */
    private boolean dismissOnConfirm = true;
    /**
     * When true, confirm also closes the soft keyboard tied to the input field.
     */
    private boolean hideKeyboard = false;

    public interface CancelListener
    {
        public void onCancel();
    }

    public interface InputListener
    {
        public void onInput(String text);
    }

    public InputDialog(Context context, int msgResId, int hintResId, CancelListener cancelListener, InputListener inputListener)
    {
        super(context);
        // The short constructor uses single-line input with the 100-character cap.
        setupView(context, context.getString(msgResId), context.getString(hintResId), false, true, cancelListener, inputListener);
    }

    public InputDialog(Context context, int msgResId, int hintResId, boolean multiline, boolean lengthLimited,
                       CancelListener cancelListener, InputListener inputListener)
    {
        super(context);
        setupView(context, context.getString(msgResId), context.getString(hintResId), multiline, lengthLimited,
                cancelListener, inputListener);
    }

    public InputDialog(Context context, String msg, String hint, CancelListener cancelListener, InputListener inputListener)
    {
        super(context);
        setupView(context, msg, hint, false, true, cancelListener, inputListener);
    }

    private void setupView(Context context, String message, String hint, boolean multiLine, boolean lengthLimited,
                           CancelListener cancelListener, InputListener inputListener)
    {
        setCancelable(false);

        this.cancelListener = cancelListener;
        this.inputListener = inputListener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_input);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        ((TextView) findViewById(R.id.tvBody)).setText(message);

        inputView = (EditText) findViewById(R.id.editInput);
        inputView.setHint(hint);
        if (multiLine)
        {
            // The multi-line flag lets the field accept line breaks. setMaxLines(4) limits the
            // visible height to four lines, not the amount of text.
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputView.setMaxLines(4);
        }
        if (lengthLimited)
        {
            // setFilters replaces the whole filter array, so a later setMaxLength or
            // applyLengthFilter call replaces this 100-character cap rather than adding to it.
            inputView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100)  });
        }

        findViewById(R.id.frameLeft).setOnClickListener(this);
        findViewById(R.id.frameRight).setOnClickListener(this);
    }

    @Override
    public void show() {
        Context context = getContext();
        if (!(context instanceof Activity) || !((Activity) context).isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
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
     * Private, so the public setButtonLabels, which takes resource ids, is the only way in.
     */
    private void setButtonTexts(String left, String right)
    {
        ((TextView) findViewById(R.id.tvLeft)).setText(left);
        ((TextView) findViewById(R.id.tvRight)).setText(right);
    }

    public void setButtonLabels(int left, int right)
    {
        setButtonTexts(getContext().getString(left), getContext().getString(right));
    }

    public void setInputText(String text)
    {
        inputView.setText(text);
    }

    /**
     * setMaxLength and applyLengthFilter do the same thing: each installs a single length filter
     * in place of any earlier ones.
     */
    public void setMaxLength(int maxLength) {
        inputView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    public void setHideKeyboard(boolean hide) {
        hideKeyboard = hide;
    }

    /**
     * Moves the cursor to the end of the text. For example, after setInputText("abc") it sits at
     * index 3. focusInputEnd does the same.
     */
    public void placeCursorAtEnd() {
        inputView.setSelection(inputView.getText().length());
    }

    public void applyLengthFilter(int maxLength) {
        inputView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
    }

    public void setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
    }

    public void focusInputEnd() {
        inputView.setSelection(inputView.getText().length());
    }

	@Override
	public void onClick(View v)
	{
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
					// The text is read before any dismiss. An untouched field passes an empty
					// string, not null.
					inputListener.onInput(inputView.getText().toString());
				}
                if (dismissOnConfirm) {
                    dismiss();
                }

                // Runs after dismiss and uses the input field's window token to tell the input
                // method which window to hide for.
                if (hideKeyboard) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                }
				break;
		}
	}
}
