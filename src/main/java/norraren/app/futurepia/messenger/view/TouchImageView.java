package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose image matrix the gallery pans and zooms; it reports the zoom and the visible
 * part of the image that follow from that matrix.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The scale that fits the whole image into the view, i.e. zoom 1.
     */
    private float getFitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
    }

    /**
     * The image matrix's scale relative to the fit scale: 1 when the whole image fits the view, 2
     * when it is shown twice as large. Without an image or a size it is 1.
     */
    public float getCurrentZoom() {
        float fit = getFitScale();
        if (fit == 0) {
            return 1.0f;
        }
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] / fit;
    }

    /**
     * The part of the image that is visible, as fractions of its width and height (0 to 1); the
     * whole image gives (0, 0, 1, 1).
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, 1, 1);
        }

        Matrix inverse = new Matrix();
        if (getImageMatrix().invert(inverse)) {
            inverse.mapRect(rect);
        }

        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        return new RectF(Math.max(0, rect.left / width), Math.max(0, rect.top / height),
                Math.min(1, rect.right / width), Math.min(1, rect.bottom / height));
    }

    /**
     * Shows the whole image centred in the view (zoom 1). Before the view has a size or an image,
     * the image is fitted by the scale type instead.
     */
    public void resetZoom() {
        float fit = getFitScale();
        if (fit == 0) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        zoomTo(1.0f, 0.5f, 0.5f);
    }

    /**
     * Scales the image to the given zoom (relative to the fit scale) and centres the view on the
     * image point (focusX, focusY), given as fractions of the image's width and height.
     */
    public void zoomTo(float zoom, float focusX, float focusY) {
        float fit = getFitScale();
        if (fit == 0) {
            return;
        }
        Drawable drawable = getDrawable();
        float scale = fit * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * scale,
                getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * scale);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
