package unnamed;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Configuration failure is ignored silently; success goes to the shared handler.
 */
final class CameraCallback$6 extends CameraCaptureSession.StateCallback {
        CameraCallback$6(CameraCallback cameracallback){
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
