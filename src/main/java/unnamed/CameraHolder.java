package unnamed;

/**
 * Holds the phone camera of the pipeline for the screens that use it; release gives it back to the system
 * when screen mode ends.
 */
public class CameraHolder {
    public static void release() {
        if (LiveNodeManager.cameraSource != null) {
            LiveNodeManager.cameraSource.release();
            LiveNodeManager.cameraSource = null;
        }
    }
}
