/*
 * Row of dot ImageViews marking the current page. setIndicatorCount appends dots with the first
 * one selected, setPosition selects the dot at an index and deselects the rest, and clear removes
 * all dots.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;

public class IndicatorView extends LinearLayout {
    /**
     * Holds a dimension resource id, not pixels. It is resolved when dots are added, so
     * setIndicatorMargin must also receive a resource id.
     */
    private int indicatorMarginStart = R.dimen.indicator_view_item_margin_start;
    private int indicatorResource = R.drawable.selector_indicator;

    public IndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void clear() {
        this.removeAllViews();
    }

    public void setIndicatorCount(int cnt) {
        // Dots are appended to any existing ones, so call clear first to rebuild the row.
        for (int i = 0; i < cnt; i++) {
            ImageView imageView = new ImageView(getContext());
            // The dot is added before its layout params are read, so the parent's default margin
            // params exist to adjust.
            addView(imageView);

            // Only dots after the first get a start gap.
            if (i > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                layoutParams.setMargins(getContext().getResources().getDimensionPixelSize(indicatorMarginStart), 0, 0, 0);
                imageView.setLayoutParams(layoutParams);
            }

            imageView.setImageResource(indicatorResource);

            if (i == 0) {
                imageView.setSelected(true);
            }
        }
    }

    public void setIndicatorMargin(int start) {
        indicatorMarginStart = start;
    }

    public void setIndicatorResource(int selector) {
        indicatorResource = selector;
    }

    public void setPosition(int index) {
        // An index out of range leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            if (i == index) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }
}
