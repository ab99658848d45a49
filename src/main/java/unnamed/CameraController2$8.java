/*
 * Puts the owning CameraController2 back into PREVIEW after each completed capture unless the
 * owner is CLOSING, so a closing controller keeps its state.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

final class CameraController2$8 extends CameraCaptureSession.CaptureCallback {
        CameraController2$8(CameraController2 cameracontroller2)
        {
            this.owner = cameracontroller2;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession cameracapturesession, CaptureRequest capturerequest, TotalCaptureResult totalcaptureresult)
        {
            if (owner.state == CameraController2.CameraState.CLOSING) {
                return;
            } else {
                // With a repeating request this runs once for each completed frame.
                owner.setState(CameraController2.CameraState.PREVIEW);
                return;
            }
        }
        private CameraController2 owner;
    }
