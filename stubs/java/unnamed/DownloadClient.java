/* Stand-in for the download-manager library's downloader over an HTTP client (renamed by the shrunk build; not
   served): fetches a URL into a file, reporting the length and the bytes written, and stops when told. */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadClient {
    interface Progress {
        /** false stops the download */
        boolean onBytes(long downloaded, long total);
    }

    static class HttpError extends IOException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final NetworkClient client;

    private DownloadClient(NetworkClient client) {
        this.client = client;
    }

    public static DownloadClient from(NetworkClient client) {
        return new DownloadClient(client);
    }

    /** Writes the URL's body to the file; false when stopped before the end */
    boolean fetch(DownloadRequest request, File file, Progress progress) throws IOException {
        HttpURLConnection connection = client.open(request.url, request.connectTimeoutMs, request.readTimeoutMs);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpError(status, connection.getResponseMessage());
            }
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            if (!progress.onBytes(0, total)) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (!progress.onBytes(downloaded, total)) {
                        return false;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
