/*
 * Image view carrying a plain checked flag that callers set and read; changing it redraws nothing
 * by itself.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RadioButtonImageView extends AppCompatImageView {

    private boolean checked = false;

    public RadioButtonImageView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
