/*
 * Receiver for playback lifecycle changes and incoming text.
 */
package unnamed;

public interface PlaybackListener {
    void onTextReceived(String text);
    void onStateChanged(boolean playing);
    void onOpen();
    void onClose();
    void onPause2();
    void onResume2();
    void onFinish2();
}
