/*
 * Wraps CoordinatorLayout with a switch that, while set, swallows every touch before any child
 * sees it.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    private boolean touchDisabled = false;

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            // Returning true marks the event as consumed without dispatching it, so children and
            // behaviors get no touches while disabled.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setTouchDisable(boolean isDisable) {
        this.touchDisabled = isDisable;
    }

}
