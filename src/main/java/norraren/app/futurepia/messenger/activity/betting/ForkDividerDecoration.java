package norraren.app.futurepia.messenger.activity.betting;

import android.content.Context;

/**
 * The divider of the fork lists; setNoBottomDivider leaves the last row without one.
 */
public class ForkDividerDecoration extends DividerItemDecoration {

    public ForkDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public void setNoBottomDivider(boolean noBottomDivider) {
        setNoNeedBottomDivider(noBottomDivider);
    }
}
