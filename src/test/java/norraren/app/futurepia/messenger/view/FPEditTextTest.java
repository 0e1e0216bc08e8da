/*
 * Builds FPEditText from Robolectric attribute sets and checks, through its inner EditText, how
 * the custom attributes set the hint, text, input type and length limit, how the clear button
 * follows focus and text, and how one input type rewrites a leading point.
 */
package norraren.app.futurepia.messenger.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norraren.app.futurepia.messenger.R;

@RunWith(RobolectricTestRunner.class)
public class FPEditTextTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, already
	 * created, started and resumed by setup().
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void layoutAttributesGiveTheHintKeypadAndLengthLimit() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fpHint, "ID")
				.addAttribute(R.attr.fpInputType, "2")
				.addAttribute(R.attr.fpMaxLength, "5")
				.addAttribute(R.attr.fpText, "abc")
				.build();

		FPEditText field = new FPEditText(activity, attrs);
		EditText edit = field.getEditText();

		assertEquals("ID", edit.getHint().toString());
		assertEquals("abc", field.getText());
		// The attribute value 2 must come out as a text-class password input, not as the raw
		// number 2, which as an InputType would be TYPE_CLASS_NUMBER.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		// Eight characters go in and getText() gives back only the first five, so the fpMaxLength
		// of 5 caps what the inner EditText keeps.
		edit.setText("abcdefgh");
		assertEquals("abcde", field.getText());
	}

	@Test
	public void clearButtonShowsForFocusedTextAndEmptiesTheField() {
		FPEditText field = new FPEditText(activity, Robolectric.buildAttributeSet().build());
		// Setting the field as the content view puts it in the activity's window, so the focus
		// request below happens as it would on screen.
		activity.setContentView(field);
		EditText edit = field.getEditText();
		View clear = field.findViewById(R.id.fp_clear);

		edit.setText("hello");
		// Text alone leaves the clear button hidden; the button shows once the field also has
		// focus.
		assertEquals(View.GONE, clear.getVisibility());
		assertTrue(edit.requestFocus());
		assertEquals(View.VISIBLE, clear.getVisibility());

		// The click empties the text, and the empty field hides the button again even though it
		// keeps focus.
		clear.performClick();
		assertEquals("", field.getText());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void decimalKeypadTurnsALeadingPointIntoZeroPoint() {
		FPEditText field = new FPEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fpInputType, "6").build());

		field.getEditText().setText(".5");

		assertEquals("0.5", field.getText());
	}
}
