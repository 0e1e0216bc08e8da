package norraren.app.futurepia.messenger.barcode;

import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

/**
 * Barcode detector that decodes the frames with ZXing, in place of Play services' BarcodeDetector
 * (which needs Google Play services on the device). It finds at most one barcode per frame and
 * reports it in upright frame coordinates, keyed by its value so that the same code keeps its id
 * from frame to frame.
 */
public class ZxingBarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> detected = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();

        // The grayscale data of an NV21 frame is its Y plane: one byte per pixel, row by row.
        ByteBuffer buffer = frame.getGrayscaleImageData();
        if (buffer == null || width <= 0 || height <= 0) {
            return detected;
        }
        byte[] luminance = new byte[width * height];
        buffer.rewind();
        buffer.get(luminance, 0, Math.min(luminance.length, buffer.remaining()));

        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return detected;
        } finally {
            reader.reset();
        }

        Barcode barcode = new Barcode();
        barcode.format = toBarcodeFormat(result.getBarcodeFormat());
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.valueFormat = Barcode.TEXT;
        barcode.rawBytes = result.getRawBytes();
        barcode.cornerPoints = toUpright(result.getResultPoints(), width, height, metadata.getRotation());
        detected.append(result.getText().hashCode(), barcode);
        return detected;
    }

    /**
     * Turns points of the frame as the camera gave it into the upright frame, for a frame rotated
     * by the given quarter turns.
     */
    private static Point[] toUpright(ResultPoint[] points, int width, int height, int rotation) {
        if (points == null) {
            return new Point[0];
        }
        Point[] corners = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            int x = Math.round(points[i].getX());
            int y = Math.round(points[i].getY());
            switch (rotation) {
                case Frame.ROTATION_90:
                    corners[i] = new Point(height - 1 - y, x);
                    break;
                case Frame.ROTATION_180:
                    corners[i] = new Point(width - 1 - x, height - 1 - y);
                    break;
                case Frame.ROTATION_270:
                    corners[i] = new Point(y, width - 1 - x);
                    break;
                default:
                    corners[i] = new Point(x, y);
                    break;
            }
        }
        return corners;
    }

    private static int toBarcodeFormat(com.google.zxing.BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return Barcode.QR_CODE;
            case AZTEC: return Barcode.AZTEC;
            case CODABAR: return Barcode.CODABAR;
            case CODE_39: return Barcode.CODE_39;
            case CODE_93: return Barcode.CODE_93;
            case CODE_128: return Barcode.CODE_128;
            case DATA_MATRIX: return Barcode.DATA_MATRIX;
            case EAN_8: return Barcode.EAN_8;
            case EAN_13: return Barcode.EAN_13;
            case ITF: return Barcode.ITF;
            case PDF_417: return Barcode.PDF417;
            case UPC_A: return Barcode.UPC_A;
            case UPC_E: return Barcode.UPC_E;
            default: return 0;
        }
    }
}
