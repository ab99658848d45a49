/* Stand-in for the HTTP client of the download-manager library that the shrunk build renamed (the library, an
   OkHttp-based download manager, is not served): opens a connection to a URL with the request's timeouts. */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkClient {
    HttpURLConnection open(String url, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        return connection;
    }

    public static class Builder {
        public NetworkClient build() {
            return new NetworkClient();
        }
    }
}
