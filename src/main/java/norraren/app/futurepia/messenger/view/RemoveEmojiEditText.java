/*
 * Edit text that rejects any typed or pasted chunk containing surrogate or other-symbol
 * characters, installing its filter right after the framework constructor has applied the XML
 * attributes.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RemoveEmojiEditText extends AppCompatEditText {
    public RemoveEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        installEmojiFilter();
    }

    private void installEmojiFilter() {
        // setFilters replaces the whole filter array, so any other input filter has to be added to
        // this array.
        setFilters(new InputFilter[]{new EmojiFilter()});
    }

    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // reject the whole input if it contains surrogate or other-symbol characters (emoji)
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            // Returning null keeps the inserted text as entered, while the empty string above
            // drops the whole inserted range, so pasting a sentence with one emoji in it inserts
            // nothing.
            return null;
        }
    }
}
