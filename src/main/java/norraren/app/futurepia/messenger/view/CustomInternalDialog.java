/*
 * Shows a loading overlay: it inflates the loading layout into itself and drives a frame animation
 * on its image. startLoading and stopLoading tie the animation state to visibility and
 * clickability, so the view shows only while animating.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;

public class CustomInternalDialog extends LinearLayout {
    private AnimationDrawable loadingAnimation;

    public CustomInternalDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View child = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        this.addView(child);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView ani = (ImageView) findViewById(R.id.imageView_ani);
        // The background resource must be an animation list, since it is cast to AnimationDrawable
        // below.
        ani.setBackgroundResource(R.drawable.ani_write_loading_write);

        loadingAnimation = (AnimationDrawable) ani.getBackground();
    }

    public void stopLoading() {
        // Acts only while the animation runs. Hiding the view and turning off clickability lets
        // taps reach views beneath it.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            setVisibility(GONE);
            setClickable(false);
        }
    }

    public void startLoading() {
        // Does nothing if the animation is already running, so visibility changes only on a real
        // start.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
            setVisibility(VISIBLE);
            setClickable(true);
        }
    }
}
