/*
 * Extends a LinearLayout so its touch handling can be switched off. While disabled, it reports
 * every touch event as handled, so its children receive none.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    private boolean touchDisabled = false;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchDisable(boolean disabled) {
        touchDisabled = disabled;
    }
}
