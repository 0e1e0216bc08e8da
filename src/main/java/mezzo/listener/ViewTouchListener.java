/*
 * Touch callback for a view that returns a boolean result for each motion event.
 */
package mezzo.listener;

import android.view.MotionEvent;
import android.view.View;

public interface ViewTouchListener {
    boolean onViewTouch(View v, MotionEvent event);
}
