/*
 * Extends a FrameLayout so it can darken itself with a black overlay and block touches. While
 * touch is disabled, every incoming touch event is consumed before it reaches the children, and
 * the collapse and clear-dim listeners are notified if set.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    private boolean touchDisabled = false;
    private boolean dimmed = false;

    private CustomFrameLayout.BottomSheetCollapsedListener bottomSheetCollapsedListener;
    private Refreshable clearDimListener;


    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Alpha runs from 0 to 1 and maps to 0 to 255, so 0.5 gives 127. Only the first call before
     * clearDim adds a drawable, and its bounds are the view's size at call time.
     */
    public void dim(float alpha) {
        if (!dimmed) {
            Drawable dim = new ColorDrawable(Color.BLACK);
            dim.setBounds(0, 0, getWidth(), getHeight());
            dim.setAlpha((int) (255 * alpha));
            getOverlay().add(dim);
            dimmed = true;
        }
    }

    public void clearDim() {
        dimmed = false;
        // Clears every drawable on the overlay, not only the dim.
        getOverlay().clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Listeners run for each event of a gesture, such as down, move and up, so they can be
        // called several times per touch.
        if (touchDisabled) {
            if (bottomSheetCollapsedListener != null) {
                bottomSheetCollapsedListener.onCollapsed();
            }
            if (clearDimListener != null) {
                clearDimListener.refresh();
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public BottomSheetCollapsedListener getBottomSheetCollaspedListener() {
        return bottomSheetCollapsedListener;
    }

    public Refreshable getClearDimListener() {
        return clearDimListener;
    }

    public void setBottomSheetCollaspedListener(BottomSheetCollapsedListener bottomSheetCollapsedListener) {
        this.bottomSheetCollapsedListener = bottomSheetCollapsedListener;
    }

    public void setClearDimListener(Refreshable clearDimListener) {
        this.clearDimListener = clearDimListener;
    }

    public void setTouchDisable(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    public interface BottomSheetCollapsedListener {
        void onCollapsed();
    }
}
