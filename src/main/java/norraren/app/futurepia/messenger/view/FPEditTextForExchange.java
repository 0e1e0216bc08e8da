/*
 * Wraps an inflated layout holding an EditText and a clear button, configures the EditText from
 * XML attributes and forwards its focus and text events to optional listeners taken from a
 * Context. The clear button starts hidden and is recomputed after every focus change and every
 * text change. As a result it shows only while this layout is selected and the EditText holds
 * text. Focus sets the selected state before that check. Each text change can pin the cursor to
 * the end and passes the trimmed text to a ReplyActionListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;

public class FPEditTextForExchange extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener
{
    private EditText				editText;
    /**
     * After initView, only updateClearVisibility shows or hides it.
     */
    private ImageView clearButton;
    private boolean					needBigDecimal = false;
    private boolean					pendingChange = true;

    private ReplyActionListener		changeHandler = null;
    private ViewToggleListener 		focusHandler = null;


    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.fp_clear ) {
            editText.setText("");
        }
    }

    /**
     * isSelected mirrors EditText focus because onFocusChange sets it first. For example, focused
     * with "12" gives VISIBLE, while unfocused with "12", or focused and empty, gives GONE.
     */
    private void updateClearVisibility()
    {
        if ( isSelected() && editText.length() > 0 ) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    public FPEditTextForExchange(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Inflated without a parent, so the layout params are set explicitly to fill this
        // LinearLayout in both directions.
        View view = LayoutInflater.from(context).inflate(R.layout.view_fp_edittext_for_exchange, null);
        addView(view);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = (EditText) this.findViewById(R.id.fp_edit);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);

        // Must be assigned before readAttributes runs: setting the XML text fires onTextChanged,
        // which calls updateClearVisibility and reads clearButton.
        clearButton = this.findViewById(R.id.fp_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener( this );

        if ( attrs != null )
        {
            readAttributes( context, attrs );
        }
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        // Index 0 is the hint, 4 the initial text, 1 the input-type code (0 when absent) and 2 the
        // maximum length (100 when absent).
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.sevenAttrs);

        String hint = styledAttrs.getString(0);
        String text = styledAttrs.getString(4);
        int inputType = styledAttrs.getInt(1, 0);
        int maxLength = styledAttrs.getInt(2, 100);

        // -----------------------------------
        // Init
        // -----------------------------------
        editText.setHint( hint );
        editText.setText( text );
        setInputType( inputType );
        setMaxLength( maxLength );

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        setSelected( hasFocus );

        // Checks the flag value from getInputType against 7 and 8. When it matches and the field
        // is empty as focus arrives, "0" is written, which runs onTextChanged and shows the clear
        // button.
        if ( hasFocus && editText.getText().length() == 0 && ( editText.getInputType() == 7 || editText.getInputType() == 8) )
        {
            editText.setText("0");
        }

        if ( focusHandler != null )
        {
            focusHandler.onViewToggled(this, hasFocus);
        }

        // Runs last so the check sees the selected state just set; losing focus hides the button
        // even when text remains.
        updateClearVisibility();
    }

    public void setText(String text)
    {
        this.editText.setText( text );
    }

    public String getText()
    {
        return this.editText.getText().toString();
    }

    public void setHint(String hint)
    {
        this.editText.setHint( hint );
    }

    /**
     * Maps codes 0 to 9 to input flags and, from 5 up, alignment. Code 5 also sets a Next IME
     * action. Any other code leaves the EditText unchanged.
     */
    public void setInputType(int inputType)
    {
        switch ( inputType )
        {
            case 0:
                editText.setInputType( InputType.TYPE_CLASS_TEXT );
                break;

            case 1:
                editText.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
                break;

            case 2:
                editText.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD );
                break;
            case 3:
                editText.setInputType( InputType.TYPE_CLASS_PHONE );
                if ( !this.isInEditMode() )
                {
                    // Skipped in the layout editor. Each call with code 3 adds one more formatting
                    // watcher beside this class's own.
                    editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                }
                break;
            case 4:
                editText.setInputType( InputType.TYPE_CLASS_NUMBER );
                break;
            case 5:
                editText.setInputType( InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
                editText.setGravity( Gravity.RIGHT );
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case 6:
                editText.setInputType( InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
                editText.setGravity( Gravity.RIGHT );
                break;
            case 7:
                editText.setInputType( InputType.TYPE_CLASS_TEXT );
                editText.setGravity( Gravity.RIGHT|Gravity.CENTER_VERTICAL );
                break;
            case 8:
                editText.setInputType( InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
                editText.setGravity( Gravity.RIGHT|Gravity.CENTER_VERTICAL );
                break;
            case 9:
                editText.setInputType( InputType.TYPE_CLASS_NUMBER );
                editText.setGravity( Gravity.RIGHT|Gravity.CENTER_VERTICAL );
                break;
        }
    }

    public void setMaxLength(int maxLength)
    {
        // Replaces every current filter with this single LengthFilter, so any filter set on the
        // EditText earlier is dropped.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);
    }

    public void setEditTextChangeHandler( Context context )
    {
        // A Context that does not implement the interface is ignored, and the earlier handler, if
        // any, stays.
        if ( context instanceof ReplyActionListener )
        {
            changeHandler = (ReplyActionListener) context;
        }
    }

    public void setEditTextIsFocusedHandler( Context context )
    {
        if ( context instanceof ViewToggleListener )
        {
            focusHandler = (ViewToggleListener) context;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if ( pendingChange ) {

        }

        if ( needBigDecimal ) {
            // Keeps the cursor at the end after each change while needBigDecimal is on.
            editText.setSelection( editText.getText().length() );
        }


        if ( changeHandler != null ) {
            // Sends the trimmed text, for example " 5 " as "5", on every change, including ones
            // made from code.
            changeHandler.onReplyError(editText.getText().toString().trim());
        }

        // Clearing through the button lands here with empty text, so the button hides itself in
        // the same pass.
        updateClearVisibility();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (needBigDecimal)
        {
            pendingChange = true;
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setNeedBigDecimal(boolean needBigDecimal) {
        this.needBigDecimal = needBigDecimal;
    }
    public void setBeforeTxt(String beforeTxt) {

    }
}
