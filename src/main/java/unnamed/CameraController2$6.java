/*
 * Handles the result of configuring a camera capture session for the owning CameraController2. On
 * success it stores the session, starts a repeating request built from the owner's request
 * builder, switches to PREVIEW and starts stream processing. On failure it only logs. Both
 * callbacks return at once while the owner is CLOSING.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

final class CameraController2$6 extends CameraCaptureSession.StateCallback
    {
        CameraController2$6(CameraController2 cameracontroller2){
            this.owner = cameracontroller2;
        }
        @Override
        public final void onConfigureFailed(CameraCaptureSession cameracapturesession){
            if (owner.state == CameraController2.CameraState.CLOSING) {
                return;
            }
            Log.d(owner.logTag, "Fail to create camera capture session.");
        }
        @Override
        public final void onConfigured(CameraCaptureSession cameracapturesession)
        {
            if (owner.state == CameraController2.CameraState.CLOSING) {
                return;
            }
            // The session is stored before the request starts, so it stays set even if starting
            // the preview throws.
            owner.captureSession = cameracapturesession;
            try {
                owner.captureSession.setRepeatingRequest(owner.requestBuilder.build(), owner.captureCallback, owner.handler);
                // The state change and stream processing run only after setRepeatingRequest
                // returns, so a CameraAccessException skips both.
                owner.setState(CameraController2.CameraState.PREVIEW);
                owner.effectProcessor.startStreamProcessing();
            } catch (CameraAccessException cameraaccessexception) {
                Log.d(owner.logTag, "Fail to start preview.");
            }
        }
        private CameraController2 owner;
    }
