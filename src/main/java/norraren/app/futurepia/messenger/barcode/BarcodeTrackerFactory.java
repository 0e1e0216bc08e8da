package norraren.app.futurepia.messenger.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode>,
        BarcodeGraphic.BarcodeDetectionListener {
    private GraphicOverlay<BarcodeGraphic> overlay;
    private Context context;

    public interface BarcodeSelectionListener {
        void onBarcodeSelected(Barcode barcode);
    }

    private BarcodeTrackerFactory.BarcodeSelectionListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay,
                                 Context context,
                                 BarcodeTrackerFactory.BarcodeSelectionListener listener) {
        this.overlay = barcodeGraphicOverlay;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The factory itself is every graphic's detection listener, so frame hits from any barcode
        // reach one selection listener.
        BarcodeGraphic graphic = new BarcodeGraphic(overlay, this);
        // The context is passed through and must implement BarcodeUpdateListener, or this call
        // throws.
        return new BarcodeTracker(overlay, graphic, context);
    }

    @Override
    public void onDetected(Barcode barcode) {
        // With no selection listener, barcodes found inside the frame are ignored.
        if (listener == null)
            return;

        listener.onBarcodeSelected(barcode);
    }
}
