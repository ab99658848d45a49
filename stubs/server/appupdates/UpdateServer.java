/*
 * Stand-in for the app's update server, www.appupdates.example, which IntroActivity asks at each start for
 * /update/<edition>/<language>/app_config. It keeps what is published to it for each edition ("camerafi2",
 * "live_new") and language (or "common"): the latest release and the announced event, and serves them over HTTP
 * on port 80 in the tagged form that the app reads. A language with nothing published answers 404, so that the
 * app asks for "common".
 */
package appupdates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer implements HttpHandler {
    private final Map<String, String> releases = new ConcurrentHashMap<>();
    private final Map<String, String> events = new ConcurrentHashMap<>();
    private final HttpServer server;

    private UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update/", this);
        server.start();
    }

    /** Listens on port 80 of this machine, where the hosts file sends www.appupdates.example. */
    public static UpdateServer start() throws IOException {
        return new UpdateServer(80);
    }

    public void stop() {
        server.stop(0);
    }

    /** The latest version of an edition for a language; notify asks the app to offer it, force to insist. */
    public void publishRelease(String edition, String language, String version, boolean notify, boolean force) {
        releases.put(edition + "/" + language, "<new_version>" + version + "</new_version>\n"
                + "<notify_update>" + notify + "</notify_update>\n"
                + "<force_update>" + force + "</force_update>\n");
    }

    /** The event that the app announces at start, with the id of its video. */
    public void announceEvent(String edition, String language, int eventId, boolean notify, String videoId) {
        events.put(edition + "/" + language, "<event_id>" + eventId + "</event_id>\n"
                + "<notify_event>" + notify + "</notify_event>\n"
                + "<video_id>" + videoId + "</video_id>\n");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String key = path.length == 5 && path[4].equals("app_config") ? path[2] + "/" + path[3] : "";
        String release = releases.get(key);
        String event = events.get(key);
        int status;
        String body;
        if (!exchange.getRequestMethod().equals("GET")) {
            status = 405;
            body = "";
        } else if (release == null && event == null) {
            status = 404;
            body = "Not Found";
        } else {
            status = 200;
            body = (release != null ? release : "<new_version></new_version>\n<notify_update>false</notify_update>\n"
                    + "<force_update>false</force_update>\n")
                    + (event != null ? event : "<event_id></event_id>\n<notify_event>false</notify_event>\n<video_id></video_id>\n");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
