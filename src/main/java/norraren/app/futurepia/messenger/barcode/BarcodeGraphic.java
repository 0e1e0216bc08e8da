/*
 * Draws the scanner frame for one tracked barcode and reports that barcode once it lies wholly
 * inside the frame. setBarcode stores each new detection and asks the overlay to redraw. The
 * overlay's onDraw then calls draw, which rebuilds the frame from display metrics, maps the
 * barcode's box into view coordinates, and calls the listener when that box fits.
 */
package norraren.app.futurepia.messenger.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;

/**
 * Graphic that draws the scanner frame within an associated graphic overlay view and reports
 * barcodes that lie inside that frame.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int[] COLORS = new int[]{
            Color.BLUE,
            Color.CYAN,
            Color.GREEN
    };

    private static int nextColorIndex = 0;

    private Paint boxPaint;
    private Paint textPaint;
    private volatile Barcode barcode;

    private Context context = null;
    private BarcodeGraphic.BarcodeDetectionListener listener;

    public interface BarcodeDetectionListener {
        void onDetected(Barcode barcode);
    }

    BarcodeGraphic(GraphicOverlay overlay, BarcodeGraphic.BarcodeDetectionListener listener) {
        super(overlay);
        context = overlay.getContext();

        this.listener = listener;

        // The index is static and is advanced before it is read, so colors cycle across instances.
        // Starting from 0, the first graphic gets CYAN, the second GREEN and the third BLUE.
        nextColorIndex = (nextColorIndex + 1) % COLORS.length;
        int selectedColor = COLORS[nextColorIndex];

        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }

    public void setId(int id) {
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame. Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void setBarcode(Barcode barcode) {
        this.barcode = barcode;

        update();
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Draws the scanner frame on the supplied canvas and notifies the listener when the barcode
     * lies entirely inside it.
     */
    @Override
    public void draw(Canvas canvas) {

        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // This is the same arithmetic the overlay uses for its clear window, so the icon lands
        // over that window. For example, a 1080x1920 display gives centerX 540, boxWidth
        // (int)(540*0.56)=302, boxHeight 384, and centerY 384+192 plus 46dp in pixels.
        int viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        int viewHeight = context.getResources().getDisplayMetrics().heightPixels;
        int centerX = viewWidth / 2;
        int boxWidth = (int) (centerX * 0.56);
        int boxHeight = (int) (viewHeight * 0.2);
        int centerY = boxHeight + ((int) (boxHeight * 0.5)) +
                AppUtils.dpToPx(context, 46);

        // Only the bounding box's object is reused: all four edges are overwritten to form a
        // square of side 2*boxWidth centred on (centerX, centerY). In the example above, left is
        // 238 and right is 842.
        RectF box = new RectF(barcode.getBoundingBox());
        box.left = centerX - boxWidth;
        box.top = centerY - boxWidth;
        box.right = centerX + boxWidth;
        box.bottom = centerY + boxWidth;

        Paint paint = new Paint();
        Bitmap barcode_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_qrcode_scanner);

        canvas.drawBitmap(barcode_bitmap, null, box, paint);

        // translateX and translateY scale by the factors that onDraw derives from the preview
        // size, and they mirror x when facing is 1. Both boxes are therefore compared in view
        // pixels.
        RectF barcodeBox = new RectF(barcode.getBoundingBox());
        barcodeBox.left = translateX(barcodeBox.left);
        barcodeBox.top = translateY(barcodeBox.top);
        barcodeBox.right = translateX(barcodeBox.right);
        barcodeBox.bottom = translateY(barcodeBox.bottom);

        // Any edge outside the frame cancels the report, so partial overlap never counts. With the
        // frame above, a barcode whose left edge maps to 230 is ignored.
        if(barcodeBox.left < box.left || barcodeBox.right > box.right
                || barcodeBox.top < box.top || barcodeBox.bottom > box.bottom)
            return;

        if (listener == null)
            return;

        // This runs on every redraw while the barcode stays inside the frame, so the listener can
        // receive the same barcode more than once.
        listener.onDetected(barcode);

    }
}
