package unnamed;

/**
 * Told by the chat poller when a download of chat messages or comments has come in.
 */
public interface ChatLayoutCallback {
    void onDownloadCompleted(boolean result);
}
