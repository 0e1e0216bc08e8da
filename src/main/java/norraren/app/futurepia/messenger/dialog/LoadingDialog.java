/*
 * Non-cancellable dialog with a transparent window that plays a frame animation while work runs.
 * The constructor loads the layout and takes the animation from the image view's background. show
 * starts the animation and dismiss stops it before closing, so it runs only while the dialog is
 * visible.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

import norraren.app.futurepia.messenger.R;

/**
 * Modal spinner shown while a request runs. It plays the same frame animation as
 * CustomInternalDialog and cannot be cancelled by the user; callers dismiss it.
 */
public class LoadingDialog extends Dialog {

    private AnimationDrawable loadingAnimation;

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);

        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);

        ImageView ani = (ImageView) findViewById(R.id.imageView_ani);
        ani.setBackgroundResource(R.drawable.ani_write_loading_write);
        Drawable background = ani.getBackground();
        // If the background is not an AnimationDrawable, the field stays null, and both show and
        // dismiss check for that.
        if (background instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) background;
        }
    }

    @Override
    public void show() {
        super.show();
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        super.dismiss();
    }
}
