/*
 * Runs the camera2 preview for a camera node. onCameraOpened makes a preview request builder and
 * asks the device for a session over previewSurface and, when a recorder is set, the recorder's
 * surface. Once the session is configured, a session callback adds those same surfaces as request
 * targets and starts a repeating request (or a repeating burst, for the high-speed callback) on
 * the node's background thread. cameraDevice and previewSurface must be set before onCameraOpened,
 * and the builder it makes is what the configured callback uses. Camera access errors are logged
 * through vl, not thrown.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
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
    /**
     * Type tag of the node, so the log tag and the background thread's name read "sr-v-cam2:"
     * followed by the node name.
     */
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

        /**
         * Makes the handler on first use; synchronized so that concurrent callers share one
         * Handler. getLooper has a looper to give only once the thread has started, which the
         * constructor ensures.
         */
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
        // The thread is started here, before any session call asks for its handler.
        backgroundThread = new BackgroundThread(getLogTag());
        backgroundThread.start();
    }

    /** Opens the preview session, once the device and the preview surface are there. */
    public void onCameraOpened() {
        // Without a device or a preview surface no session is made, and nothing retries; the call
        // has to be made again once both are set.
        if (cameraDevice == null || previewSurface == null)
            return;
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            ArrayList<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(previewSurface);
            // A request may only target surfaces that the session was created with, so the
            // recorder's surface is listed here as well as added as a target when the session is
            // configured.
            if (recorder != null)
                surfaces.add(recorder.getSurface());
            // The session callbacks, and later the capture results, run on the background thread.
            cameraDevice.createCaptureSession(surfaces, new SessionCallback(this), backgroundThread.getHandler());
        } catch (CameraAccessException e) {
            vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
        }
    }

    static void handleSessionConfigured(CameraCallback owner, CameraCaptureSession session) {
        // A null device means the camera was let go while the session was being configured; the
        // session is then left without a request.
        if (owner.cameraDevice == null)
            return;
        owner.captureSession = session;
        // Uses the builder that onCameraOpened made, so that call must come before the session is
        // configured.
        owner.requestBuilder.addTarget(owner.previewSurface);
        if (owner.recorder != null)
            owner.requestBuilder.addTarget(owner.recorder.getSurface());
        try {
            owner.captureRequest = owner.requestBuilder.build();
            // The repeating request keeps filling the targets until the session is closed or
            // replaced.
            session.setRepeatingRequest(owner.captureRequest, owner.captureCallback, owner.backgroundThread.getHandler());
        } catch (CameraAccessException e) {
            vl.err(vl.getMethodName(owner.getLogTag()), vl.getStackTraceToString(e));
        }
    }

    /**
     * Does what handleSessionConfigured does, but sends the request as a high-speed burst list,
     * which needs a constrained high-speed session. Any other session fails the cast, and that is
     * caught and logged like an access error.
     */
    static final class HighSpeedSessionCallback extends CameraCaptureSession.StateCallback {
        HighSpeedSessionCallback(CameraCallback cameracallback) {
            this.owner = cameracallback;
        }

        @Override
        public final void onConfigured(CameraCaptureSession cameracapturesession) {
            CameraCallback cameracallback = this.owner;
            if (cameracallback.cameraDevice == null)
                return;
            owner.captureSession = cameracapturesession;
            owner.requestBuilder.addTarget(owner.previewSurface);
            if (owner.recorder != null)
                owner.requestBuilder.addTarget(owner.recorder.getSurface());
            try {
                owner.captureRequest = owner.requestBuilder.build();
                CameraConstrainedHighSpeedCaptureSession cameraconstrainedhighspeedcapturesession = (CameraConstrainedHighSpeedCaptureSession) cameracapturesession;
                cameraconstrainedhighspeedcapturesession.setRepeatingBurst(cameraconstrainedhighspeedcapturesession.createHighSpeedRequestList(owner.captureRequest), owner.captureCallback, owner.backgroundThread.getHandler());
            } catch (Exception exception) {
                vl.err(vl.getMethodName(owner.getLogTag()), vl.getStackTraceToString(exception));
            }
        }

        @Override
        public final void onConfigureFailed(CameraCaptureSession cameracapturesession) {
            vl.l(vl.getMethodName(), "Configuration Failed");
        }

        private CameraCallback owner;
    }

    static final class EmptyTask implements Runnable {
        EmptyTask(CameraCallback cameracallback) {}

        @Override
        public final void run() {}
    }

    /**
     * Same as SessionCallback, except that a failed configuration is not logged.
     */
    static final class QuietSessionCallback extends CameraCaptureSession.StateCallback {
        QuietSessionCallback(CameraCallback cameracallback){
            this.owner = cameracallback;
        }
        @Override
        public final void onConfigureFailed(CameraCaptureSession cameracapturesession){}
        @Override
        public final void onConfigured(CameraCaptureSession cameracapturesession){
            CameraCallback.handleSessionConfigured(owner, cameracapturesession);
        }
        private CameraCallback owner;
    }

    /**
     * The callback that onCameraOpened passes; a failed configuration is only logged, and no
     * request is started.
     */
    static final class SessionCallback extends CameraCaptureSession.StateCallback {
        SessionCallback(CameraCallback cameracallback){
            this.owner = cameracallback;
        }
        @Override
        public final void onConfigureFailed(CameraCaptureSession cameracapturesession){
            vl.l(vl.getMethodName(), "Configuration Failed");
        }
        @Override
        public final void onConfigured(CameraCaptureSession cameracapturesession){
            CameraCallback.handleSessionConfigured(owner, cameracapturesession);
        }
        private CameraCallback owner;
    }
}
