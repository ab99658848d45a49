/*
 * Drives the platform Camera as a video source: the connection callback opens the camera on open
 * and releases it on close. startPreview picks the camera by facing and index, chooses the
 * supported preview size nearest in area to the requested format, and runs an NV21 preview into an
 * offscreen texture. Each preview frame goes raw to the data callback, then is converted to an
 * ARGB Bitmap and delivered with its size, rate and timestamp. Changing facing or format while a
 * camera is open releases and reopens it. Zoom, focus, focus areas and flash reach the camera only
 * while one is open.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's camera as a video source, through the platform camera API. Each NV21 preview frame
 * is turned into a Bitmap and handed on.
 */
@SuppressWarnings("deprecation")
public class PhoneCameraSource extends FaceDetectingCamera {
    private static final String TAG = "sr-v-cam";

    private Camera camera;
    private SurfaceTexture previewTexture;
    /**
     * The requested format, 1280x720 at 30 fps by default. The preview actually runs at the
     * supported size nearest in area, kept in previewWidth and previewHeight, so the two can
     * differ.
     */
    private final VideoFormat format = new VideoFormat();
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Zero-based index among the cameras of the chosen facing; an index past the last one falls
     * back to the first camera of that facing.
     */
    private int facingIndex;
    private boolean focusLocked;
    /**
     * The last mode asked for; getFlashMode returns it even when no camera was open to take it.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int pictureFormat = android.graphics.ImageFormat.JPEG;

    public PhoneCameraSource(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        format.width = 1280;
        format.height = 720;
        format.fps = 30;
        format.fourcc = VideoFormat.FORMAT_MJPEG;
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                // Opening succeeds only if startPreview got a camera; it returns false when no
                // camera exists or Camera.open failed.
                startPreview();
                return camera != null;
            }

            @Override
            public boolean onClose() {
                releaseCamera();
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // the camera takes no source
            @Override
            public boolean onAttach(Object source, Object sink) { return source == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    /** Turns to the first camera of the facing (0 back, 1 front). */
    public void selectCamera(int aFacing) {
        rotateCamera(aFacing, 0);
    }

    /** Turns to the index-th camera of the facing, or its first one when there are fewer. */
    public void rotateCamera(int aFacing, int aIndex) {
        facing = aFacing;
        facingIndex = aIndex;
        // With no camera open, the new facing and index are only stored and take effect on the
        // next startPreview.
        if (camera != null) {
            releaseCamera();
            startPreview();
        }
    }

    private int findCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int first = -1;
        int seen = 0;
        // Example: ids 0 back, 1 front, 2 front; front with index 1 gives 2, and front with index
        // 5 gives 1. With no camera of the facing it gives 0 if any camera exists, else -1.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing)
                continue;
            if (first < 0)
                first = id;
            // The post-increment compares before counting, so index 0 matches the first camera of
            // the facing.
            if (seen++ == facingIndex)
                return id;
        }
        return first >= 0 ? first : (Camera.getNumberOfCameras() > 0 ? 0 : -1);
    }

    //------------------------------------------------------------------------
    // Formats
    //------------------------------------------------------------------------
    @Override
    public ArrayList<VideoFormat> getFormats() {
        ArrayList<VideoFormat> formats = new ArrayList<VideoFormat>();
        if (camera != null) {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                VideoFormat item = new VideoFormat();
                item.width = size.width;
                item.height = size.height;
                // Only sizes come from the camera; each entry copies the current rate and fourcc.
                item.fps = format.fps;
                item.fourcc = format.fourcc;
                formats.add(item);
            }
        }
        return formats;
    }

    @Override
    public VideoFormat getActiveFormat() {
        return format.copy();
    }

    /** The preview size and rate; a running camera turns to them at once. */
    @Override
    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        format.width = aWidth;
        format.height = aHeight;
        format.fps = aFps;
        format.fourcc = aFourcc;
        if (camera != null) {
            releaseCamera();
            startPreview();
        }
    }

    @Override
    public void setFormat(VideoFormat aFormat) {
        setFormat(aFormat.width, aFormat.height, aFormat.fps, aFormat.fourcc);
    }

    //------------------------------------------------------------------------
    // Preview
    //------------------------------------------------------------------------
    @Override
    public int getPreviewFormat() {
        return android.graphics.ImageFormat.NV21;
    }

    @Override
    public synchronized void startPreview() {
        // An open camera only restarts a stopped preview and ignores any new size or facing, which
        // is why setFormat and rotateCamera release the camera first.
        if (camera != null) {
            if (!running) {
                camera.startPreview();
                running = true;
                stopped = false;
            }
            return;
        }
        int id = findCameraId();
        if (id < 0)
            return;
        try {
            // Camera.open throws when the camera is busy or fails; camera stays null, so
            // isCameraOpen is false and onOpen fails.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        cameraId = id;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        sensorOrientation = info.orientation;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        // Nearest in pixel count, with the first size kept on a tie. For 1280x720 (921600):
        // 1920x1080 is 1152000 off, 1280x960 is 307200 off and 960x720 is 230400 off, so 960x720
        // wins.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width * size.height - format.width * format.height)
                    < Math.abs(best.width * best.height - format.width * format.height))
                best = size;
        }
        if (best != null)
            parameters.setPreviewSize(best.width, best.height);
        parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        camera.setParameters(parameters);
        // Read back from the camera, since the set size may not be exactly what it applied; these
        // dimensions size every frame conversion.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        try {
            // A texture target lets the preview run with no view on screen; if attaching it fails
            // the error is only printed and the preview still starts.
            previewTexture = new SurfaceTexture(10);
            camera.setPreviewTexture(previewTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera source) {
                // The raw NV21 buffer goes out first; the Bitmap conversion follows on the same
                // callback thread.
                if (dataCallback != null)
                    dataCallback.onFrame(data);
                deliverPreview(data);
            }
        });
        camera.startPreview();
        running = true;
        stopped = false;
    }

    private void deliverPreview(byte[] data) {
        int width = previewWidth;
        int height = previewHeight;
        // NV21 holds a full luma plane followed by interleaved chroma at half size both ways,
        // w*h*3/2 bytes: 1382400 for 1280x720. A shorter buffer, such as one from a size change,
        // is dropped.
        if (data == null || data.length < width * height * 3 / 2)
            return;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each chroma row serves two luma rows, so rows 0 and 1 both read the first chroma
            // row.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (data[y * width + x] & 0xFF) - 16);
                // x & ~1 points both pixels of a pair at the same two bytes, with V first and U
                // second.
                int v = (data[uv + (x & ~1)] & 0xFF) - 128;
                int u = (data[uv + (x & ~1) + 1] & 0xFF) - 128;
                // Integer math scaled by 1024 and shifted back by 10, with clamp bounding each
                // channel to 0..255. Luma byte 16 with chroma 128 gives 0 (black); luma byte 235
                // gives (1192*219)>>10 = 254.
                int r = clamp((1192 * luma + 1634 * v) >> 10);
                int g = clamp((1192 * luma - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * luma + 2066 * u) >> 10);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        CaptureParams params = newCaptureParams();
        params.setOutputWidth(width);
        params.setOutputHeight(height);
        // The configured rate, not a measured one.
        params.setOutputFrameCount(format.fps);
        // Microseconds from the monotonic clock, so wall-clock changes do not affect it.
        params.setTimestamp(System.nanoTime() / 1000L);
        deliver(frame, 0, params, outputTarget);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    public synchronized void stopPreview() {
        if (camera != null)
            camera.stopPreview();
        running = false;
        stopped = true;
    }

    @Override
    public synchronized void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
        // Both flags are reset even when no camera was open.
        running = false;
        stopped = true;
    }

    @Override
    public boolean isCameraOpen() {
        return camera != null;
    }

    //------------------------------------------------------------------------
    // Controls
    //------------------------------------------------------------------------
    @Override
    public boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    @Override
    public int getMaxZoom() {
        return isZoomSupported() ? camera.getParameters().getMaxZoom() : 0;
    }

    /** Multiplies the zoom by the factor of a pinch. */
    @Override
    public void setZoom(float zoom) {
        if (!isZoomSupported())
            return;
        Camera.Parameters parameters = camera.getParameters();
        int max = parameters.getMaxZoom();
        // The pinch factor becomes a step relative to the maximum: with max 60, a factor of 1.1
        // moves zoom 20 to 26 and 0.9 moves it to 14. The result is clamped to 0..max.
        int step = Math.round((zoom - 1f) * max);
        zoomLevel = Math.max(0, Math.min(max, parameters.getZoom() + step));
        parameters.setZoom(zoomLevel);
        camera.setParameters(parameters);
    }

    /** Focuses at a point of a view of bx x length pixels, and locks the focus there. */
    @Override
    public void focusAtPoint(float x, float y, int bx, int length, SettingsState state) {
        if (camera == null || camera.getParameters().getMaxNumFocusAreas() == 0)
            return;
        // Maps the view point to the camera's -1000..1000 space; x=540 in a width of 1080 gives 0.
        // The 200-unit square is clipped at the edges, so corner areas are smaller.
        int cx = (int) (x / bx * 2000 - 1000);
        int cy = (int) (y / length * 2000 - 1000);
        Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(area, 1000));
        parameters.setFocusAreas(areas);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        // With no callback the focus result is never reported; focusLocked is set whether or not
        // focusing succeeded.
        camera.autoFocus(null);
        focusLocked = true;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        setFormat(width, height, format.fps, format.fourcc);
    }

    @Override
    public void setCameraFlip(boolean isFlipped, int displayRotation) {
        // Only stored here for other code to read.
        flipped = isFlipped;
        this.displayRotation = displayRotation;
    }

    @Override
    public boolean isFocusLocked() {
        return focusLocked;
    }

    public void setFocusLocked(boolean locked) {
        focusLocked = locked;
        if (!locked && camera != null)
            camera.cancelAutoFocus();
    }

    @Override
    public void setFlashMode(String mode) {
        flashMode = mode;
        if (camera != null && camera.getParameters().getSupportedFlashModes() != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public String getFlashMode() {
        return flashMode;
    }

    /** 0 the facing, 1 the orientation of the current camera. */
    @Override
    public int getCameraInfoInt(int which) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // A negative cameraId falls back to camera 0.
        Camera.getCameraInfo(Math.max(0, cameraId), info);
        return which == 0 ? info.facing : info.orientation;
    }

    /** 1 continuous focus, 2 a fixed focus at the last point. */
    @Override
    public void setFocusMode(int mode) {
        autoFocus = mode == 1;
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        // Any mode other than 1 asks for auto focus; an unsupported mode leaves the camera
        // unchanged, though autoFocus is still updated.
        String wanted = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(wanted)) {
            parameters.setFocusMode(wanted);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void setPictureFormat(int which) {
        pictureFormat = which;
    }

    @Override
    public boolean isCameraFacingSupported(int which) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // True as soon as any camera has that facing, even with none open.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == which)
                return true;
        }
        return false;
    }
}
