/*
 * Stand-in for the app's service server, www.service.example, for its two parts:
 * - the serial-key licence server, /serialkey/, which SerialKeyAuthClient posts to: serialkey-auth.php (SERIALKEY,
 *   EMAIL), fetch-serialkey.php (EMAIL) and fetch-serialkey-info.php (SERIALKEY). It has issued no key, so it always
 *   refuses: an authentication answers resultMsg "fail" with resultCode 10 (no such key for that e-mail), and the
 *   look-ups find nothing.
 * - the live-session reports, /live/, which LiveReportClient posts to: log.php (Filename, Logtext), s_live_insert.php
 *   (a live's Id, ServerName, Resolution, Title, ...) and s_live_update.php (its Id, Status, view counts, ...). An
 *   insert keeps the live under its Id; an update is merged into the live of its Id (resultMsg "fail" when no live
 *   has that Id); a log line is kept.
 * It keeps each form it was sent. It listens on port 80 of this machine, where the hosts file sends
 * www.service.example.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceServer implements HttpHandler {
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> lives = new HashMap<>();
    private final HttpServer server;

    private ServiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/serialkey/", this);
        server.createContext("/live/", this);
        server.start();
    }

    public static ServiceServer start() throws IOException {
        return new ServiceServer(80);
    }

    public void stop() {
        server.stop(0);
    }

    /** The forms posted so far, each with the script's name under "script" */
    public List<Map<String, String>> received() {
        return received;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = readForm(exchange.getRequestBody());
        form.put("script", script);
        received.add(form);
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
            } else if (script.equals("serialkey-auth.php")) {
                answer.put("resultMsg", "fail").put("resultCode", "10").put("expiryDate", "").put("enabledFunc", "");
            } else if (script.equals("fetch-serialkey.php")) {
                answer.put("email", form.getOrDefault("EMAIL", "")).put("serialkeys", new org.json.JSONArray());
            } else if (script.equals("fetch-serialkey-info.php")) {
                answer.put("resultMsg", "fail").put("serialkey", form.getOrDefault("SERIALKEY", ""));
            } else if (script.equals("s_live_insert.php") || script.equals("s_live_update.php") || script.equals("log.php")) {
                answer.put("resultMsg", report(script, form) ? "success" : "fail");
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (status == 200 ? answer.toString() : "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps a live (insert) or merges a report into the live of its Id (update); a log line is kept as sent. */
    private synchronized boolean report(String script, Map<String, String> form) {
        String id = form.get("Id");
        if (script.equals("log.php")) {
            return form.containsKey("Filename");
        } else if (script.equals("s_live_insert.php")) {
            return id != null && lives.put(id, new HashMap<>(form)) == null;
        }
        Map<String, String> live = lives.get(id);
        if (live == null) {
            return false;
        }
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getValue().isEmpty()) {
                live.put(field.getKey(), field.getValue());
            }
        }
        return true;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
