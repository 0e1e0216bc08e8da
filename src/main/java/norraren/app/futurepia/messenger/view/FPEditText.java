/*
 * Provides a text input with a clear button, built by inflating view_fp_edittext into this layout.
 * Focus changes mark the layout selected, and being selected with non-empty text decides whether
 * the clear button shows; tapping it empties the field. XML attributes supply the hint, the text,
 * an input type code from 0 to 8 and a maximum length. Each text change reports the trimmed length
 * to a ReplyActionListener host once one is bound, and with type code 6 a leading dot gets a zero
 * in front.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;

public class FPEditText extends LinearLayout
        implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

    private EditText editText;
    private ImageView clearButton;

    /**
     * Set together with lengthTag, and only by bindTextLengthListener.
     */
    private ReplyActionListener textLengthListener = null;
    private EditorActionListener editorActionListener = null;

    /**
     * The numeric code from the XML attribute, not an Android InputType value. It is stored only
     * in readAttributes, so later setInputType calls do not change it.
     */
    private int inputType = 0;

    /**
     * -1 means unbound; length reports are sent only once a tag is set.
     */
    private int lengthTag = -1;

    public interface EditorActionListener {
        void onEditorAction2(TextView v, int actionId,
                             KeyEvent event);
    }

    public FPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View child = LayoutInflater.from(context).inflate(R.layout.view_fp_edittext, null);
        this.addView(child);
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = (EditText) findViewById(R.id.fp_edit);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);

        clearButton = (ImageView) findViewById(R.id.fp_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(this);

        // Without attributes, the field keeps the inflated layout's defaults and gets no length
        // filter from here.
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.sevenAttrs);

        // Index 0 is the hint, 4 the text, 1 the input type code (default 0) and 2 the maximum
        // length (default 100). The text is set before the length filter is installed, so XML text
        // is not cut to this attribute's limit.
        String hint = ta.getString(0);
        String text = ta.getString(4);
        int inputType = ta.getInt(1, 0);
        this.inputType = inputType;
        int length = ta.getInt(2, 100);

        editText.setHint(hint);
        editText.setText(text);
        setInputType(inputType);
        setMaxLength(length);
    }

    private void updateClearButton() {
        // isSelected mirrors the EditText's focus through onFocusChange, so the button shows only
        // while the field is focused and holds text.
        if (isSelected() && editText.length() > 0) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setInputType(int type) {
        // Codes outside 0 to 8 leave the current input type unchanged.
        switch (type) {
            // 텍스트 키패드
            case 0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // 이메일 키패드
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // 패스워드 키패드
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            // 전화번호 키패드
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Skipped in the layout editor preview, where isInEditMode is true.
                if (!isInEditMode()) {
                    editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                }
                break;
            // 숫자 키패드
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // Codes 5 and 6 both accept decimal numbers, right-align them and show a Next action;
            // 6 also centres vertically.
            case 5:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.RIGHT);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case 6:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            // 텍스트 키패드 with Search Button
            case 7:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            // 텍스트 키패드 with Done Button
            case 8:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
        }
    }

    public void setMaxLength(int maxLength) {
        // Replaces any existing filters, including ones set in the inflated layout, with a single
        // length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnEditorActionListener(EditorActionListener l) {
        editorActionListener = l;

        LinearLayout editFrame = (LinearLayout) this.findViewById(R.id.li_fp_edit);
        editFrame.setFocusableInTouchMode(false);
        editFrame.setFocusable(false);

        if (editText != null) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v,
                                              int actionId, KeyEvent event) {
                    // The listener is read from the field at call time, so a later call with
                    // another listener takes effect at once.
                    if (editorActionListener != null) {
                        editorActionListener.onEditorAction2(v, actionId, event);
                    }
                    // Returning false lets the EditText carry on with its default handling of the
                    // action after the listener runs.
                    return false;
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fp_clear) {
            // Emptying the text fires onTextChanged, which hides the button again.
            editText.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setSelected(hasFocus);
        updateClearButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textLengthListener != null) {
            // Leading and trailing spaces are not counted: "  hi " reports 2.
            int replyCountLength = editText.getText().toString().trim().length();
            // Nothing is sent until both the listener and a tag have been bound.
            if (lengthTag != -1)
                textLengthListener.onReplyCountChanged(replyCountLength, lengthTag);
        }
        updateClearButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "." gives "0.", and pasting ".5" gives "0.5". The insert fires this
        // callback again, but the first character is then "0", so it stops.
        if (this.inputType == 6 && s.length() > 0) {
            String first = s.subSequence(0, 1).toString();
            if (first.equals(".")) {
                s.insert(0, "0");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void bindTextLengthListener(Context context, int tag) {
        // Binds only when the context itself implements ReplyActionListener. Otherwise any earlier
        // binding stays as it was.
        if (context instanceof ReplyActionListener) {
            textLengthListener = (ReplyActionListener) context;
            lengthTag = tag;
        }
    }

    public EditText getEditText() {
        return editText;
    }


}
