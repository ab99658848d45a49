/* Stand-in for the download-manager library's callback (renamed by the shrunk build; not served): called on the
   main thread; override what is needed. */
package unnamed;

public abstract class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long downloadedBytes, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int errorCode, String errorMessage) {
    }
}
