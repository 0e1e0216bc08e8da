/*
 * Callback for a click on a view, together with the view's item position.
 */
package mezzo.listener;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view, int position);
}
