package norraren.app.futurepia.messenger.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Generic tracker which is used for tracking or reading a barcode (and can really be used for
 * any type of item).  This is used to receive newly detected items, add a graphical representation
 * to an overlay, update the graphics as the item changes, and remove the graphics when the item
 * goes away.
 */
public class BarcodeTracker extends Tracker<Barcode> {
    /**
     * One tracker per barcode, each owning a single graphic.
     */
    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeGraphic graphic;

    BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic,
                   Context context) {
        this.overlay = overlay;
        this.graphic = graphic;

        // The host is checked at construction, so a context without BarcodeUpdateListener fails
        // when the tracker is created rather than at the first detection.
        if (!(context instanceof BarcodeUpdateListener))
            throw new RuntimeException("Hosting activity must implement BarcodeUpdateListener");

        listener = (BarcodeUpdateListener) context;
    }

    /**
     * Add the graphic to the overlay and update it with the latest detected item.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Adding on every update is harmless because graphics is a set. It also restores a graphic
        // hidden by onMissing.
        overlay.addGraphic(graphic);
        graphic.setBarcode(item);
    }

    /**
     * Start tracking a newly detected item and notify the hosting listener.
     */
    @Override
    public void onNewItem(int i, Barcode item) {

        graphic.setId(i);
        // The host hears of each new barcode when tracking starts, whether or not it lies inside
        // the frame.
        listener.onBarcodeUpdated(item);
    }

    /**
     * Hide the graphic when the item has not been seen for a brief time.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        overlay.removeGraphic(graphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {

        overlay.removeGraphic(graphic);
    }

    private BarcodeTracker.BarcodeUpdateListener listener;

    public interface BarcodeUpdateListener {
        void onBarcodeUpdated(Barcode barcode);
    }


}
