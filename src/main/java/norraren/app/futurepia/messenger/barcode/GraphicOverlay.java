package norraren.app.futurepia.messenger.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import norraren.app.futurepia.messenger.util.AppUtils;

/**
 * A view which renders a series of custom graphics to be overlayed on top of an associated preview
 * (i.e., the camera preview). The creator can add graphics objects, update the objects, and remove
 * them, triggering the appropriate drawing and invalidation within the view.
 * <p>
 * Supports scaling and mirroring of the graphics relative the camera's preview properties. The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored in the case of the front-facing camera.
 * <p>
 * Associated {@link Graphic} items should use the following methods to convert to view coordinates
 * for the graphics that are drawn:
 * <ol>
 * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of the
 * supplied value from the preview scale to the view scale.</li>
 * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
 * coordinate from the preview's coordinate system to the view coordinate system.</li>
 * </ol>
 * @param <T> The graphics objects
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards graphics, preview size, facing and the offscreen bitmap, which detector threads and
     * onDraw both touch.
     */
    private final Object lock = new Object();
    private int previewWidth;
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * 0 draws unmirrored. Only 1 flips x in translateX.
     */
    private int facing = 0;
    private Set<T> graphics = new HashSet<>();
    private Paint paint;
    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
     */
    public static abstract class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  Drawing should use the following methods to
         * convert to view coordinates for the graphics that are drawn:
         * <ol>
         * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of
         * the supplied value from the preview scale to the view scale.</li>
         * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
         * coordinate from the preview's coordinate system to the view coordinate system.</li>
         * </ol>
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateX(float x) {
            // facing 1: front-facing camera, mirrored horizontally
            if (overlay.facing == 1) {
                // Measures x from the right edge. Example: view 1080 wide, scaled x 100 gives 980.
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateY(float y) {
            return scaleY(y);
        }

        /**
         * postInvalidate can be called off the UI thread, so detector callbacks may trigger a
         * redraw directly.
         */
        public void update() {
            overlay.postInvalidate();
        }
    }

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private int boxWidth;
    private int boxHeight;


    /**
     * Grey at alpha 125 of 255, so the shading outside the scan box stays see-through.
     */
    private int boxOverlayColor = Color.argb(125, 159, 159, 159);

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1x1 placeholder; onDraw replaces it with a bitmap the size of the view's canvas.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setColor(boxOverlayColor);


        // The layout uses display size, not view size, so the box position assumes the overlay
        // fills the screen.
        viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        viewHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        centerX = viewWidth / 2;
        // The box half-size is boxWidth on both axes, so the frame is square. Example: 1080 px
        // wide gives centerX 540 and boxWidth 302, a 604 px box.
        boxWidth = (int) (centerX * 0.56);
        boxHeight = (int) (viewHeight * 0.2);
        // BarcodeGraphic computes the same centre; keep both formulas in step or its frame icon
        // and this shaded hole drift apart. Example: 1920 px high gives boxHeight 384, so centerY
        // is 192 + 384 + 46 dp.
        centerY = ((int) (boxHeight * 0.5)) +
                (int) (viewHeight * 0.2) + AppUtils.dpToPx(getContext(), 46);

    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clearGraphics() {
        synchronized (lock) {
            graphics.clear();
        }
        // Invalidation happens outside the lock so onDraw, which takes the same lock, is never
        // waited on here.
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void removeGraphic(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns a copy of the list of graphics.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            // Copied under the lock so callers can iterate while detector threads add or remove
            // graphics.
            return new Vector<>(graphics);
        }
    }

    /**
     * Returns the horizontal scale factor.
     */
    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    /**
     * Returns the vertical scale factor.
     */
    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {

            if (bitmap == null) {
                return;
            }

            if (this.canvas == null) {
                return;
            }

            // Rebuilds the offscreen bitmap when it was recycled or the canvas size changed, so
            // the shading covers the whole view.
            if (bitmap.isRecycled() || bitmap.getWidth() != canvas.getWidth() || bitmap.getHeight() != canvas.getHeight()) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

                this.canvas.setBitmap(bitmap);
            }

            // Clears to transparent each frame; with the ADD transfer mode, shading would
            // otherwise build up across frames.
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // area above the scan box
            this.canvas.drawRect(0, 0, viewWidth, centerY - boxWidth, paint);
            // area below the scan box
            this.canvas.drawRect(0, centerY + boxWidth, viewWidth, viewHeight, paint);
            // area left of the scan box
            this.canvas.drawRect(0, centerY + boxWidth, centerX - boxWidth, centerY - boxWidth, paint);
            // area right of the scan box
            this.canvas.drawRect(centerX + boxWidth, centerY + boxWidth, viewWidth, centerY - boxWidth, paint);


            if (canvas == null) {
                return;
            }
            // The shaded layer goes down first so graphics draw on top of it.
            canvas.drawBitmap(bitmap, 0, 0, null);

            // Scale factors update only once both preview sizes are non-zero. Until then they keep
            // their last values (1.0 at start) and avoid division by zero.
            if (previewWidth != 0 && previewHeight != 0) {
                // Example: canvas 1080 wide with preview 720 gives a factor of 1.5.
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }

            if (graphics == null) {
                return;
            }

            for (Graphic graphic : graphics) {
                if (graphic == null) {
                    return;
                }

                if (canvas == null) {
                    return;
                }
                graphic.draw(canvas);
            }

        }
    }

}
