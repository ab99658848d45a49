/*
 * Captures the phone's screen as a video source node. Attaching a sink to an unstarted node asks
 * the user for consent, and handleActivityResult keeps the answer and starts the node. The open
 * callback (openCapture) then builds a MediaProjection, a handler thread, an RGBA ImageReader and
 * a mirroring virtual display. Each image the reader produces is copied into a Bitmap and
 * delivered with capture parameters, and the close callback releases the display, reader,
 * projection and thread. The node rejects any source and ignores incoming frames.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;

/**
 * The phone's screen as a video source, through MediaProjection: the screen is mirrored into an
 * ImageReader and each picture is handed on as a Bitmap. handleActivityResult takes the user's
 * consent; start begins the capture.
 */
public class ScreenCastNode extends BaseEncoder {
    private static final String TAG = "sr-v-screen";
    /** The request code of the screen-capture consent. */
    public static final int REQUEST_CODE = 59706;

    private final VideoFormat format = new VideoFormat();
    private int resultCode;
    private Intent resultData;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;
    private HandlerThread thread;

    public ScreenCastNode(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        // The default format is 1280x720 at 30 fps. openCapture reads the format when it runs, so
        // a setFormat call affects only later opens.
        format.width = 1280;
        format.height = 720;
        format.fps = 30;
        format.fourcc = VideoFormat.FORMAT_MJPEG;
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                return openCapture();
            }

            @Override
            public boolean onClose() {
                closeCapture();
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // the screen takes no source; linked into the program, it asks for the screen
            @Override
            public boolean onAttach(Object source, Object sink) {
                // Returning source == null makes every attempt to feed a source into this node
                // fail.
                if (sink != null && !isStarted())
                    requestConsent();
                return source == null;
            }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    /** Keeps the consent that the screen-capture request returned and begins the capture; a refusal is kept as none. */
    public void handleActivityResult(int requestCode, int aResultCode, Intent data) throws Exception {
        resultCode = aResultCode;
        // Only RESULT_OK keeps the data intent. A refusal leaves resultData null, so a later
        // openCapture fails.
        resultData = aResultCode == android.app.Activity.RESULT_OK ? data : null;
        if (resultData != null)
            start();
    }

    /** The host asks the user for the screen; the answer comes to the activity of the SDK's context as REQUEST_CODE. */
    private void requestConsent() {
        android.app.Activity activity = sdk.getActivity();
        if (activity != null) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
        }
    }

    public void setFormat(int aWidth, int aHeight, int aFps, int aFourcc) {
        format.width = aWidth;
        format.height = aHeight;
        format.fps = aFps;
        format.fourcc = aFourcc;
    }

    public VideoFormat getActiveFormat() {
        return format.copy();
    }

    private boolean openCapture() {
        // Without consent data no projection can be made, so the open fails.
        if (resultData == null)
            return false;
        MediaProjectionManager manager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, resultData);
        if (projection == null)
            return false;
        // One HandlerThread serves the projection callback, the image callback and the virtual
        // display, which keeps them all off the main thread.
        thread = new HandlerThread(getLogTag());
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // When the system ends the projection, the node stops itself.
                stop();
            }
        }, handler);
        // acquireLatestImage needs room for at least two images so it can skip older frames, hence
        // a maxImages of 2.
        reader = ImageReader.newInstance(format.width, format.height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    deliverImage(image);
                    // Closing the image right after delivery returns its buffer to the reader.
                    // deliverImage has already copied the pixels into a Bitmap by then.
                    image.close();
                }
            }
        }, handler);
        int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
        // AUTO_MIRROR mirrors the screen into the reader's surface at the format's size and the
        // device's density.
        display = projection.createVirtualDisplay(getLogTag(), format.width, format.height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        return true;
    }

    private void deliverImage(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        // Rows may be padded. For example, a 4-byte pixel and a 2944-byte stride give 736 pixels
        // per row; the bitmap is made that wide to take the buffer as it is, then cropped to the
        // real width.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        // Rewinding makes copyPixelsFromBuffer read from the start of the plane.
        buffer.rewind();
        padded.copyPixelsFromBuffer(buffer);
        Bitmap frame = rowPixels == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
        CaptureParams params = newCaptureParams();
        params.setOutputWidth(width);
        params.setOutputHeight(height);
        params.setOutputFrameCount(format.fps);
        // The timestamp is in microseconds, taken from System.nanoTime.
        params.setTimestamp(System.nanoTime() / 1000L);
        deliver(frame, 0, params, outputTarget);
    }

    private void closeCapture() {
        // Each resource is released only if present and then nulled, so closing twice, or after a
        // failed open, does nothing more.
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }
}
