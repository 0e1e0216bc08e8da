/*
 * Adds a gap after each row of a RecyclerView and paints the divider drawable in it. hasDivider
 * decides per row, and both getItemOffsets and onDraw use it, so the space reserved and the
 * painting stay in step. The orientation given at construction chooses a bottom gap that spans the
 * list's width, or a right gap that spans its height.
 */
package norraren.app.futurepia.messenger.activity.betting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable between the rows of a betting list. With noNeedBottomDivider set, the
 * last row gets none, for lists that sit on a screen with its own bottom edge.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only LinearLayoutManager.VERTICAL gives a bottom gap; any other value is laid out as
     * horizontal.
     */
    private final int orientation;
    /**
     * While null, rows get no offset and nothing is drawn.
     */
    private Drawable divider;
    private boolean noNeedBottomDivider = false;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void setNoNeedBottomDivider(boolean noNeedBottomDivider) {
        this.noNeedBottomDivider = noNeedBottomDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (divider == null) {
            return false;
        }
        if (!noNeedBottomDivider) {
            return true;
        }
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With five items and noNeedBottomDivider set, position 4 equals 5 − 1 and gets no
        // divider. Without an adapter, every row gets one.
        return adapter == null || position != adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The gap is exactly the drawable's intrinsic height, which is also the height onDraw
            // paints it at.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only attached children are visited, so rows that are scrolled off are never painted.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the row's translation makes the divider move with a row while it
                // animates.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
