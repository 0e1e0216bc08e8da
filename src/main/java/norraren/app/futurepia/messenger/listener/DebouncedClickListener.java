package norraren.app.futurepia.messenger.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Abstract click listener that ignores a click arriving within one second
 * of the previous click, whether that click was handled or ignored.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - lastClickTime;

        // Updated before the check, so taps kept under one second apart are all ignored after the
        // first.
        lastClickTime = currentTime;
        if (elapsedTime <= 1000) {
            return;
        }

        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
