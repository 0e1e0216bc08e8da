package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that also reports reselecting the current item to its OnItemSelectedListener. That
 * listener must be set before such a call.
 */
public class NDSpinner extends AppCompatSpinner {
    public NDSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setSelection(int i) {
        // Compared before super.setSelection, which changes the selected position.
        boolean sameSelected = i == getSelectedItemPosition();
        super.setSelection(i);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), i, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int i, boolean animate) {
        boolean sameSelected = i == getSelectedItemPosition();
        super.setSelection(i, animate);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), i, getSelectedItemId());
        }
    }
}
