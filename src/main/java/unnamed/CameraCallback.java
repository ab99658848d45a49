package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;

/**
 * The camera2 capture side of a camera controller: once the controller reports the camera open,
 * it runs a repeating preview request into previewSurface (and the recorder's surface, when one is
 * recording) on its background thread.
 */
public class CameraCallback extends BaseEncoder {
    private static final String TAG = "sr-v-cam2";

    /** A focus or metering area in the -1000..1000 space of the camera, with its weight. */
    public static class MeteringArea {
        public final Rect rect;
        public final int weight;

        public MeteringArea(Rect aRect, int aWeight) {
            rect = aRect;
            weight = aWeight;
        }
    }

    /** The thread that the capture callbacks run on. */
    static final class BackgroundThread extends HandlerThread {
        private Handler handler;

        BackgroundThread(String name) {
            super(name);
        }

        synchronized Handler getHandler() {
            if (handler == null)
                handler = new Handler(getLooper());
            return handler;
        }
    }

    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder requestBuilder;
    CaptureRequest captureRequest;
    CameraCaptureSession.CaptureCallback captureCallback;
    Surface previewSurface;
    MediaRecorder recorder;
    final BackgroundThread backgroundThread;

    public CameraCallback(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        backgroundThread = new BackgroundThread(getLogTag());
        backgroundThread.start();
    }

    /** Opens the preview session, once the device and the preview surface are there. */
    public void onCameraOpened() {
        if (cameraDevice == null || previewSurface == null)
            return;
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            ArrayList<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(previewSurface);
            if (recorder != null)
                surfaces.add(recorder.getSurface());
            cameraDevice.createCaptureSession(surfaces, new CameraCallback$7(this), backgroundThread.getHandler());
        } catch (CameraAccessException e) {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
        }
    }

    static void handleSessionConfigured(CameraCallback owner, CameraCaptureSession session) {
        if (owner.cameraDevice == null)
            return;
        owner.captureSession = session;
        owner.requestBuilder.addTarget(owner.previewSurface);
        if (owner.recorder != null)
            owner.requestBuilder.addTarget(owner.recorder.getSurface());
        try {
            owner.captureRequest = owner.requestBuilder.build();
            session.setRepeatingRequest(owner.captureRequest, owner.captureCallback, owner.backgroundThread.getHandler());
        } catch (CameraAccessException e) {
            vl.err(vl.getMethodName(owner.getLogTag()), vl.getStackTraceToString(e));
        }
    }
}
