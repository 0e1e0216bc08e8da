/*
 * Callback pair for click and long-click on a view at a given item position.
 */
package mezzo.listener;

import android.view.View;

public interface ViewItemListener {
    void onItemClick(View v, int position);
    void onItemLongClick(View v, int position);
}
