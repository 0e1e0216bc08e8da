package norraren.app.futurepia.messenger.activity.betting;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A divider under every row, the last one included.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public void setDrawable(Drawable drawable) {
        setDivider(drawable);
    }
}
