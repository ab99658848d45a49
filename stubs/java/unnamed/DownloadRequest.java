/* Stand-in for the download-manager library's request (renamed by the shrunk build; not served): a URL to fetch
   into a folder under the URL's file name, with its callback, timeouts, priority and retries. */
package unnamed;

import java.util.concurrent.TimeUnit;

public class DownloadRequest {
    String url;
    DownloadCallback callback;
    int connectTimeoutMs = 10000;
    int readTimeoutMs = 10000;
    DownloadPriority priority = DownloadPriority.NORMAL;
    int retryCount;
    String destination;

    /** The file that the request writes: the URL's last path segment in the destination folder */
    String fileName() {
        String path = url.replaceFirst("[?#].*$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder callback(DownloadCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder connectTimeout(long time, TimeUnit unit) {
            request.connectTimeoutMs = (int) unit.toMillis(time);
            return this;
        }

        public Builder readTimeout(long time, TimeUnit unit) {
            request.readTimeoutMs = (int) unit.toMillis(time);
            return this;
        }

        public Builder priority(DownloadPriority priority) {
            request.priority = priority;
            return this;
        }

        public Builder retryCount(int retryCount) {
            request.retryCount = retryCount;
            return this;
        }

        public Builder destination(String folder) {
            request.destination = folder;
            return this;
        }

        public DownloadRequest build() {
            if (request.url == null || !request.url.startsWith("http")) {
                throw new IllegalArgumentException("can only download http(s) urls: " + request.url);
            }
            return request;
        }
    }
}
