/*
 * For runs under Robolectric: the Facebook SDK opens each Graph connection in chunked streaming mode, which Android's
 * HttpURLConnection ignores for a GET but the JDK's (which Robolectric runs on) refuses, failing every GET before it
 * is sent. This shadow opens the SDK's connections as before, with its User-Agent and language, without that mode;
 * the JDK then sends a POST's body with its length. robolectric.properties applies it to every run.
 */
package facebookgraph;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", (String) ReflectionHelpers.callStaticMethod(GraphRequest.class, "getUserAgent"));
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
