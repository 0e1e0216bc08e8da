/*
 * Runs a CameraSource on a SurfaceView child that fills this view, and sizes a GraphicOverlay to
 * the preview. Two flags hold the start conditions: start sets startRequested and the surface
 * callback sets surfaceAvailable. Each of start, surfaceCreated and onLayout calls startIfReady,
 * which starts the camera only when both flags hold and then clears startRequested. stop and
 * release act on the current source; after release a new source has to be passed to start.
 */
package norraren.app.futurepia.messenger.barcode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview of a CameraSource on a surface. The camera starts once both a start was
 * requested and the surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    /**
     * The only child view; onLayout stretches it over the whole view, and its holder is what the
     * camera draws into.
     */
    private SurfaceView surfaceView;
    /**
     * Set by start with a non-null source and cleared once the camera has started, so later
     * layouts don't start it again.
     */
    private boolean startRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        // The callback is how surfaceAvailable learns that the surface exists.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        if (cameraSource == null) {
            // A null source stops the source held so far before the field is overwritten with
            // null; nothing is started.
            stop();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // If start throws, startRequested stays true, so the next surfaceCreated or onLayout
            // tries again.
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // Example: a 1280x720 preview gives min 720 and max 1280, so portrait calls
                // setCameraInfo(720, 1280, facing) and landscape calls setCameraInfo(1280, 720,
                // facing).
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // The preview frames are landscape; in portrait the overlay sees them turned.
                if (isPortraitMode()) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clearGraphics();
            }
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only clears the flag; the camera is not stopped here, and a pending start waits for
            // the next surfaceCreated.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface fills the whole view.
        for (int i = 0; i < getChildCount(); ++i) {
            // Child coordinates are relative to this view, so the surface is placed at 0,0 with
            // this view's width and height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }

        try {
            // Called on every layout, but it does nothing unless a start is still pending.
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        // Every orientation other than landscape, including undefined, counts as portrait.
        return getContext().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }
}
