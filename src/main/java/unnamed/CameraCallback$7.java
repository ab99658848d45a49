package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import com.dradalia.camerafi.vl;

/**
 * Same as the other delegating callback, except that a configuration failure is logged.
 */
final class CameraCallback$7 extends CameraCaptureSession.StateCallback {
        CameraCallback$7(CameraCallback cameracallback){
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
