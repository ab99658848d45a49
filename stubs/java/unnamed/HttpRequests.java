/* Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking, not served here) under the
   names that the app gives it: a form POST made on a worker thread, whose JSON answer or error reaches the
   listener on the main thread. */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each request gets a new thread of its own, and the tag and priority are ignored, unlike Fast
 * Android Networking, which queues requests on its own executor by priority and can cancel them by
 * tag with AndroidNetworking.cancel.
 */
public class HttpRequests {
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final StringBuilder body = new StringBuilder();

    private HttpRequests(String url) {
        this.url = url;
    }

    public static HttpRequests post(String url) {
        return new HttpRequests(url);
    }

    public HttpRequests addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequests addBodyParameter(String name, String value) {
        try {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** The tag names the request for cancelling; requests here are not cancelled. */
    public HttpRequests setTag(Object tag) {
        return this;
    }

    /** Each request runs on its own thread, so there is no queue to order. */
    public HttpRequests setPriority(RequestPriority priority) {
        return this;
    }

    public HttpRequests build() {
        return this;
    }

    public void getAsJsonObject(final JsonResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    final String answer = text.toString("UTF-8");
                    if (code >= 400) {
                        deliverError(main, listener, new RequestError(code + " " + answer));
                    } else {
                        final JSONObject json = new JSONObject(answer);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(json);
                            }
                        });
                    }
                } catch (Exception e) {
                    deliverError(main, listener, new RequestError(e.toString()));
                }
            }
        }.start();
    }

    private static void deliverError(Handler main, final JsonResponseListener listener, final RequestError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
