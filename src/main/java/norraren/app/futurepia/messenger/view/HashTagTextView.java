/*
 * A text view that keeps its own selected flag for callers; setSelected stores only that flag and
 * does not call the base method, so the view's built-in selected state is left as it was.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HashTagTextView extends AppCompatTextView {
    private boolean selected;

    public HashTagTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public boolean getSelected() { return selected; }
    public void setSelected(boolean isSelected) { selected = isSelected; }
}
