/*
 * Wraps an inflated EditText and a clear button into one input row whose text, hint, input type
 * and length limit come from XML attributes or setters. The view registers itself as the edit's
 * focus, text and click listener, so every edit passes through onTextChanged. There it may trim
 * over-long decimals, keeps the cursor at the end when needBigDecimal is on, and forwards the
 * trimmed text with resId to an optional ReplyActionListener. Focus changes are mirrored into this
 * layout's selected state and passed to an optional ViewToggleListener, and each handler is taken
 * only from a Context that implements its interface.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;
import norraren.app.futurepia.messenger.util.AppUtils;

public class FPEditTextForRemittance extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {
    private EditText editText;
    /**
     * Turns on cursor-to-end handling in onTextChanged; it stays off unless
     * setNeedBigDecimal(true) is called.
     */
    private boolean needBigDecimal = false;
    private boolean textEdited = true;
    private ReplyActionListener textChangeHandler = null;
    private ViewToggleListener focusChangeHandler = null;
    /**
     * Tag sent back to the text handler with each change. It is -1 until setResId is called, and
     * it is compared with the send-amount id to turn on the decimal limit.
     */
    private int resId = -1;

    public FPEditTextForRemittance(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // The view is inflated with no parent, so the root's own layout params are dropped and
        // replaced below with full width and wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fp_edittext_for_remittance, null);
        addView(view);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        editText = findViewById(R.id.fp_edit);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        // The clear button routes to onClick, which empties the edit.
        findViewById(R.id.fp_clear).setOnClickListener(this);

        // Attributes are read only when the view is inflated from XML; a null set leaves the
        // EditText defaults.
        if (attributeSet != null) {
            applyAttributes(context, attributeSet);
        }
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        // Reads the StyleableIds array by position: index 0 is the hint, 4 the initial text, 1 the
        // input-type code for setInputType, and 2 the maximum length, which defaults to 100
        // characters.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.sevenAttrs);
        String hint = typedArray.getString(0);
        String text = typedArray.getString(4);
        int inputType = typedArray.getInt(1, 0);
        int maxLength = typedArray.getInt(2, 100);

        editText.setHint(hint);
        // Setting the text here already runs onTextChanged, before any handler or resId can have
        // been set.
        editText.setText(text);

        setInputType(inputType);
        setMaxLength(maxLength);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (needBigDecimal) {
            textEdited = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public EditText getEditText() {
        return editText;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fp_clear) {
            editText.setText("");
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        setSelected(b);

        // When an empty field gains focus and its raw input type equals 7 or 8, it is seeded with
        // "0"; losing focus changes nothing.
        if(b && (editText.getText().length() == 0) && ((editText.getInputType() == 7) || (editText.getInputType() == 8))) {
            editText.setText("0");
        }

        if (this.focusChangeHandler != null) {
            this.focusChangeHandler.onViewToggled(editText, b);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Decimals are limited only for the send-amount field: the part from the dot onward may be
        // at most 9 characters, the dot plus 8 digits. For example, "1.123456789" gives
        // ".123456789", length 10, so a toast shows and the last character is removed, leaving
        // "1.12345678".
        if (resId == R.id.etxt_amount_of_send_coin) {
            String input = editText.getText().toString();
            if (input != null && input.length() > 0) {
                int index = input.indexOf(".");
                if (index != -1) {
                    input = input.substring(index);
                    if (input != null && input.length() > 9) {
                        AppUtils.showToast(getContext(),
                                getContext().getResources().getString(R.string.remittance_input_to_send_pia_dot_err_msg));
                        input = editText.getText().toString().substring(0, editText.getText().length() - 1);
                        // setText runs this watcher again on the shortened text, which then passes
                        // the check.
                        editText.setText(input);
                    }
                }
            }
        }

        boolean isTextNormalizationNeeded = false;
        if (needBigDecimal) {
            isTextNormalizationNeeded = textEdited;
        }

        // Moves the cursor to the end of the text after every change.
        if (needBigDecimal) {
            editText.setSelection(editText.getText().length());
        }

        // 변경된 텍스트를 핸들러에게 전달.
        if (textChangeHandler != null) {
            // The handler receives the trimmed current text, so leading and trailing spaces never
            // reach it, tagged with resId so several fields can share one handler.
            textChangeHandler.onReplyText(editText.getText().toString().trim(), resId);
        }
    }

    /**
     * Attaches the context as text handler only if it implements ReplyActionListener; otherwise
     * any earlier handler stays.
     */
    public void setEditTextChangeHandler(Context context) {
        if (context instanceof ReplyActionListener) {
            this.textChangeHandler = (ReplyActionListener) context;
        }
    }

    public void setEditTextIsFocusedHandler(Context context) {
        if (context instanceof ViewToggleListener) {
            this.focusChangeHandler = (ViewToggleListener) context;
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Maps this view's own codes 0 to 10 to keyboard classes, and for codes 5 to 10 also to
     * gravity. Any other code leaves the EditText as it was.
     */
    public void setInputType(int inputType) {
        switch (inputType) {
            case 0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The phone formatter is skipped in the layout preview, and each call with code 3
                // adds one more formatter to the edit.
                if (!isInEditMode()) {
                    editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                }
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 5:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.RIGHT);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case 6:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.RIGHT);
                break;
            case 7:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 8:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 9:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case 10:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces every existing input filter with a single length limit.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
    }

    public void setNeedBigDecimal(boolean needBigDecimal) {
        this.needBigDecimal = needBigDecimal;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
