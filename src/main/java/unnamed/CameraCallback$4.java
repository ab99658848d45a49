package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import com.dradalia.camerafi.vl;

/**
 * Session callback for a high-speed session: targets preview and, if present, recorder surfaces,
 * then starts a repeating burst.
 */
final class CameraCallback$4 extends CameraCaptureSession.StateCallback {
    CameraCallback$4(CameraCallback cameracallback) {
        this.owner = cameracallback;
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameracapturesession) {
        CameraCallback cameracallback = this.owner;
        // If the device closed before configuration finished, the session is neither kept nor
        // started.
        if (cameracallback.cameraDevice == null)
            return;
        owner.captureSession = cameracapturesession;
        owner.requestBuilder.addTarget(owner.previewSurface);
        if (owner.recorder != null)
            owner.requestBuilder.addTarget(owner.recorder.getSurface());
        try {
            owner.captureRequest = owner.requestBuilder.build();
            // Any cast, build or burst failure is only logged, and no burst runs.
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
