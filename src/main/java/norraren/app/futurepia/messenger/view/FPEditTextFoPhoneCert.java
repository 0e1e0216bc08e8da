/*
 * Wraps an inflated layout holding an EditText and a clear control, configures the EditText from
 * XML attributes and forwards its events. The layout registers itself as the EditText's focus and
 * text listener and as the clear control's click listener, so all three callbacks act on the one
 * editText field. Focus changes set this layout's selected state and reach an optional
 * ViewToggleListener. Each text change can pin the cursor to the end and passes the trimmed text
 * to an optional ReplyActionListener.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;

public class FPEditTextFoPhoneCert extends LinearLayout implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener
{
	private EditText				editText;
	/**
	 * When true, every text change moves the cursor to the end of the text; false until
	 * setNeedBigDecimal turns it on.
	 */
	private boolean					needBigDecimal = false;
	private boolean					pendingChange = true;


	private ReplyActionListener		changeHandler = null;
	private ViewToggleListener 		focusHandler = null;

	public FPEditTextFoPhoneCert(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);

	}

	private void initView(Context context, AttributeSet attrs)
	{


		// Inflated without a parent, so the root's own XML layout params are not used; they are
		// set right after addView instead, as full width and wrap-content height.
		View view = LayoutInflater.from(context).inflate(R.layout.view_fp_edittext_for_phone_cert, null);
		addView(view);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


		// Looked up after addView so the inflated child is found; the layout must contain fp_edit
		// and fp_clear or the calls that follow throw a NullPointerException.
		editText = (EditText) this.findViewById(R.id.fp_edit);

		editText.setOnFocusChangeListener(this);
		editText.addTextChangedListener(this);
		this.findViewById(R.id.fp_clear).setOnClickListener(this);


		// Attributes are applied after the text listener is registered, so an initial XML text
		// already fires onTextChanged, where the change handler is still null.
		if ( attrs != null )
		{
			readAttributes( context, attrs );
		}



	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		// Index 0 supplies the hint, 4 the initial text, 1 the input-type code for setInputType (0
		// when absent) and 2 the maximum length (6 when absent).
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.sevenAttrs);

		String p = styledAttrs.getString(0);
		String t = styledAttrs.getString(4);
		int i = styledAttrs.getInt(1, 0);
		int l = styledAttrs.getInt(2, 6);


		// -----------------------------------
		// Init
		// -----------------------------------
		editText.setHint(p);
		editText.setText(t);

		setInputType( i );
		setMaxLength( l );

	}


	private void refreshState()
	{

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		setSelected( hasFocus );

		// Checks the flag value returned by getInputType against 7 and 8. When it matches and the
		// field is empty as focus arrives, the text is set to "0", which also runs onTextChanged.
		if ( hasFocus && editText.getText().length() == 0 && ( editText.getInputType() == 7 || editText.getInputType() == 8) )
		{
			editText.setText("0");
		}


		if ( focusHandler != null )
		{
			// Reports this layout, not the inner EditText, as the toggled view.
			focusHandler.onViewToggled(this, hasFocus);
		}


		refreshState();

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
	 * Maps an attribute code to EditText input flags. Codes 5 to 10 also set alignment, and code 5
	 * adds a Next IME action. A code outside 0 to 10 leaves the EditText unchanged.
	 */
	public void setInputType(int type)
	{
		switch ( type )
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
				// The formatter is skipped in the layout editor. Each call with code 3 adds one
				// more formatting watcher beside this class's own.
				if ( !this.isInEditMode() )
				{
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

			case 10:
				editText.setInputType( InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
				editText.setGravity( Gravity.LEFT|Gravity.CENTER_VERTICAL );

		}
	}

	public void setMaxLength(int maxLength)
	{
		// Replaces all current filters with this single LengthFilter, so any other filter put on
		// the EditText earlier is dropped.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(FilterArray);

	}

	public void setEditTextChangeHandler( Context context )
	{
		// Any other Context is ignored, and the earlier handler, if any, stays in place.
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
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		if ( pendingChange )
		{

		}

		if (needBigDecimal)
		{
			editText.setSelection( editText.getText().length() );
		}


		if ( changeHandler != null )
		{
			// Every change, including setText from code and the clear control, sends the trimmed
			// text; for example, " 12 " arrives as "12".
			changeHandler.onReplyError(editText.getText().toString().trim());
		}

		refreshState();

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (needBigDecimal)
		{
			pendingChange = true;
		}
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.fp_clear ) {
			editText.setText("");
		}
	}

	public void setEnable(boolean enabled) {
		editText.setEnabled(enabled);
	}

	public void setNeedBigDecimal(boolean needBigDecimal) {
		this.needBigDecimal = needBigDecimal;
	}
	public void setBeforeTxt(String beforeTxt) {

	}
}
