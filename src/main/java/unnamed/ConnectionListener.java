package unnamed;

/**
 * The screen (or service) that the live helpers report to: server errors, notices, account resets,
 * the stream's and the live's state and the viewer count.
 */
public interface ConnectionListener {
    void onServerError(String message);

    void onNotice(String message);

    void onTextToggle(String service, boolean showRequest);

    void onConnected();

    void onDisconnected();

    void onStreamStarted();

    void onStreamStopped();

    void onStreamCanceled();

    void onLiveEnded();

    void onDismissed();

    void onViewersChanged(String viewers);
}
