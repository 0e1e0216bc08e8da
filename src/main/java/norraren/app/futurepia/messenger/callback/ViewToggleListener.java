/*
 * Callback reporting that a view was shown or hidden, with its new visibility flag.
 */
package norraren.app.futurepia.messenger.callback;

import android.view.View;

public interface ViewToggleListener {
    void onViewToggled(View view, boolean isVisible);
}
