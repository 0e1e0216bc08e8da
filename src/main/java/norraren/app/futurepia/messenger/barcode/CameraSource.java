/*
 * Opens the Android camera facing the requested way and sets it up: preview size, frame rate
 * range, NV21 format, rotation, and optional focus and flash modes. It shows the preview on a
 * surface, and a background thread passes the frames to a detector. Builder fills in the settings
 * and creates the frame runnable. start opens the camera and spawns the thread. stop joins the
 * thread and releases the camera, so start may run again, and release also frees the detector.
 * cameraLock makes start, stop, release and setZoom run one at a time, and the runnable's own lock
 * guards the single frame slot shared by the camera callback and the thread.
 */
package norraren.app.futurepia.messenger.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Manages the camera together with a detector. Preview frames of the chosen camera are handed to
 * the detector on a processing thread, one at a time: a frame that arrives while the detector is
 * busy replaces the frame that was waiting, so the detector always sees the newest frame.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";

    /**
     * Builder.setFacing accepts only these two values and throws on anything else.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Guards camera and processingThread. createCamera is called only from inside start's hold on
     * this lock.
     */
    private final Object cameraLock = new Object();

    private Context context;
    /**
     * Non-null only between a successful start and the next stop. start returns early when it is
     * set, and setZoom returns 0 when it is not.
     */
    private Camera camera;

    private int facing = CAMERA_FACING_BACK;
    // Frame rotation in quarter turns (Frame.ROTATION_0 .. Frame.ROTATION_270).
    private int rotation;
    /**
     * Written by createCamera and read by the frame thread to give the buffer dimensions of each
     * frame. It is null before the first start and keeps its last value after stop.
     */
    private Size previewSize;

    /**
     * These are only targets; createCamera picks the closest size and frame rate range the camera
     * supports.
     */
    private float requestedFps = 30.0f;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    /**
     * A null mode leaves the camera's own setting untouched.
     */
    private String focusMode = null;
    private String flashMode = null;

    /**
     * A new Thread is made on each start, because a Java thread cannot be started twice; stop
     * joins it and clears this field.
     */
    private Thread processingThread;
    /**
     * Set once by build and reused by every start; its detector survives stop and is freed only by
     * release.
     */
    private FrameProcessingRunnable frameProcessor;

    /**
     * Builder for configuring and creating an associated camera source.
     */
    public static class Builder {
        private final Detector<?> detector;
        /**
         * The setters write the fields of this instance directly, and build hands back this same
         * object.
         */
        private CameraSource cameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.detector = detector;
            cameraSource.context = context;
        }

        /**
         * Must be positive. It is later scaled by 1000 to compare with the camera's ranges, so 30
         * becomes 30000.
         */
        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * Not checked here; createCamera applies it only if the camera lists it.
         */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        public CameraSource build() {
            // An inner-class instance, so the runnable reads this source's previewSize and
            // rotation for every frame.
            cameraSource.frameProcessor = cameraSource.new FrameProcessingRunnable(detector);
            return cameraSource;
        }
    }

    /**
     * Stops the camera and releases the camera and the detector.
     */
    public void release() {
        synchronized (cameraLock) {
            // Stopping first joins the frame thread, so the detector is not in use when it is
            // released on the next line.
            stop();
            frameProcessor.release();
        }
    }

    /**
     * Opens the camera and starts sending preview frames to the detector. The preview is shown on
     * the supplied surface holder.
     *
     * @throws IOException if the camera can't be opened or the preview can't be shown
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // A second call while running returns the same source without reopening the camera.
            if (camera != null) {
                return this;
            }

            camera = createCamera();
            // If attaching or starting the preview fails, the opened camera is released and the
            // field is cleared, so a later start can try again. Runtime errors are wrapped so
            // callers only see IOException.
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                camera = null;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }

            // The thread is created only after the preview has started, so a failed start leaves
            // no thread behind.
            processingThread = new Thread(frameProcessor, "CameraSource-frames");
            // A previous stop left active false, and run would exit at once on seeing it. That is
            // why the flag is set again before the thread starts.
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops the camera and the frame processing. The source can be started again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Clearing the flag and notifying wakes a waiting thread. A thread inside detection
            // finishes that frame, then sees the flag and returns, which lets the join below
            // complete.
            frameProcessor.setActive(false);
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Frame processing thread interrupted on stop.");
                }
                processingThread = null;
            }

            if (camera != null) {
                // The preview is stopped and the callback removed before release, so no further
                // frames reach setNextFrame.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                try {
                    // A failure here is only logged; the camera is still released below.
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Zooms by the given pinch scale factor, relative to the current zoom.
     *
     * @return the zoom level set, or 0 when the camera isn't started or can't zoom
     */
    public int setZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            // The zoom level is shifted to count from 1 for the arithmetic and shifted back at the
            // rounding step. For example, with maxZoom 30 and zoom 9: scale 1.5 gives 10 + 1.5 * 3
            // = 14.5, which rounds to 15, giving level 14. Scale 0.8 gives 10 * 0.8 = 8, giving
            // level 7.
            int currentZoom = parameters.getZoom() + 1;
            float newZoom;
            if (scale > 1) {
                // A pinch outward adds scale times a tenth of the range, using integer division; a
                // pinch inward multiplies the current level.
                newZoom = currentZoom + scale * (maxZoom / 10);
            } else {
                newZoom = currentZoom * scale;
            }
            int zoom = Math.round(newZoom) - 1;
            // Clamps the result to the range 0 to maxZoom.
            zoom = Math.max(0, Math.min(zoom, maxZoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = getIdForRequestedCamera(facing);
        // No camera with that facing exists, so start fails with this exception.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();

        Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
        // If the camera lists no sizes, the preview size is not set and previewSize records the
        // requested size instead.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            previewSize = new Size(size.width, size.height);
        } else {
            previewSize = new Size(requestedPreviewWidth, requestedPreviewHeight);
        }

        int[] fpsRange = selectPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // The same format that the frame thread declares to the detector.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // This writes the rotation into parameters, so it must come before setParameters below for
        // it to take effect.
        setRotation(camera, parameters, cameraId);

        // Modes the camera doesn't support are left at the camera's default.
        if (focusMode != null && contains(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && contains(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }

        camera.setParameters(parameters);
        // Every preview frame is handed to the runnable's single slot, where it replaces any frame
        // still waiting.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                frameProcessor.setNextFrame(data);
            }
        });
        return camera;
    }

    private static boolean contains(List<String> modes, String mode) {
        // A null list counts as the mode not being supported.
        return modes != null && modes.contains(mode);
    }

    /**
     * Returns the index of the first camera whose facing matches, or -1 if none does.
     */
    private static int getIdForRequestedCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the supported size closest to the requested one (smallest sum of width and height
     * differences).
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // For a request of 1024x768: 1280x720 scores 256 + 48 = 304 and 960x720 scores 64 + 48
            // = 112, so 960x720 wins. On a tie the strict less-than keeps the earlier size.
            int diff = Math.abs(size.width - requestedPreviewWidth)
                    + Math.abs(size.height - requestedPreviewHeight);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Picks the supported frame rate range (in fps * 1000) whose ends are closest to the requested
     * rate.
     */
    private int[] selectPreviewFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // For 30 fps the target is 30000. A range of 15000 to 30000 scores 15000 and a range of
        // 30000 to 30000 scores 0, so the fixed range is picked; the first one listed wins a tie.
        int desired = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                best = range;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the preview to match the screen, and keeps the rotation that the detector must apply
     * to the frames.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Converts the display rotation constant to degrees; an unlisted value, including
        // ROTATION_0, gives 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            // The display rotation is added for the front camera and subtracted for the back one.
            // Front, orientation 270, display at 90: angle (270 + 90) % 360 = 0, so displayAngle
            // is 0.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera's preview is mirrored
        } else {
            // Adding 360 keeps the value non-negative. Back, orientation 0, display at 270: (0 -
            // 270 + 360) % 360 = 90.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // For example, an angle of 270 gives 3.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Hands the newest preview frame to the detector on its own thread.
     */
    private class FrameProcessingRunnable implements Runnable {
        private Detector<?> detector;
        /**
         * Frame timestamps count from when the builder created this runnable, not from each start.
         */
        private final long startTimeMillis = android.os.SystemClock.elapsedRealtime();

        /**
         * Guards active, pendingFrameId and pendingFrameData, which are shared by the camera
         * callback and the processing thread.
         */
        private final Object lock = new Object();
        private boolean active = true;

        /**
         * Counts up on every delivered frame, including frames that get replaced, so the ids of
         * frames the detector sees can skip numbers.
         */
        private int pendingFrameId = 0;
        /**
         * Null means no frame is waiting.
         */
        private byte[] pendingFrameData;

        FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * A second call finds the detector already null and does nothing.
         */
        void release() {
            if (detector != null) {
                detector.release();
                detector = null;
            }
        }

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                // Wakes a run that is waiting, so it checks the flag again.
                lock.notifyAll();
            }
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                pendingFrameData = data;
                // The id comes from the count of arrivals, taken as each frame is stored.
                pendingFrameId++;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            Frame outputFrame;
            while (true) {
                synchronized (lock) {
                    // The loop checks again after each wake, so a wake-up that brings no frame and
                    // no change of flag just waits again.
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread.
                            return;
                        }
                    }
                    // Once inactive, any frame still waiting is dropped and the thread exits
                    // without detecting it.
                    if (!active) {
                        pendingFrameData = null;
                        return;
                    }

                    // Built while holding the lock because it reads the slot and the id.
                    // ByteBuffer.wrap shares the frame's array rather than copying it.
                    outputFrame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(pendingFrameData), previewSize.getWidth(),
                                    previewSize.getHeight(), ImageFormat.NV21)
                            .setId(pendingFrameId)
                            .setTimestampMillis(android.os.SystemClock.elapsedRealtime() - startTimeMillis)
                            .setRotation(rotation)
                            .build();
                    // Clearing the slot makes the next pass wait for a new frame instead of
                    // handing the same one to the detector again.
                    pendingFrameData = null;
                }

                // Detection runs outside the lock, so the camera can hand in the next frame
                // meanwhile.
                try {
                    // Anything the detector throws is logged, so a bad frame does not end the
                    // thread.
                    detector.receiveFrame(outputFrame);
                } catch (Throwable t) {
                    Log.e(TAG, "Exception thrown from receiver.", t);
                }
            }
        }
    }
}
