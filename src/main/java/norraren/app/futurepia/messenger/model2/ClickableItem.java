package norraren.app.futurepia.messenger.model2;

import android.view.View;

/**
 * One row of a bottom sheet menu: icon drawable id, label string id and the click action.
 */
public class ClickableItem {
    private int index;
    private int count;
    private View.OnClickListener clickListener;

    public ClickableItem(int index, int count, View.OnClickListener clickListener) {
        this.index = index;
        this.count = count;
        this.clickListener = clickListener;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
