package unnamed;

/**
 * run does nothing, and the constructor argument is not kept.
 */
final class CameraCallback$5 implements Runnable {
    CameraCallback$5(CameraCallback cameracallback) {}

    @Override
    public final void run() {}
}
