/*
 * Touch callback with the same signature as View.OnTouchListener.onTouch.
 */
package norraren.app.futurepia.messenger.callback;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {
    boolean onTouch(View view, MotionEvent motionEvent);
}
