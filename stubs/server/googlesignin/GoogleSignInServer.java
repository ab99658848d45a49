/*
 * Stand-in for Google's sign-in (OAuth 2.0), for the calls that the app makes: the authorization page
 * (accounts.google.com/o/oauth2/auth), a form where an account that it holds signs in, which sends the browser back to
 * the app's redirect URI with a code; the token endpoint (oauth2.googleapis.com/token), which exchanges a code that it
 * issued, once and for the same redirect URI, for an access token; and userinfo (www.googleapis.com/oauth2/v2/userinfo),
 * which answers an access token's account with its name and picture (lh3.googleusercontent.com/a/<id>, a square of
 * one colour). Accounts, with the token that the device holds for each, are added by whoever runs it. It listens over
 * HTTPS on port 443 of this machine (the hosts file sends those names there) with a certificate made at start, which
 * this JVM is made to trust.
 */
package googlesignin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import tls.LocalCertificate;

public class GoogleSignInServer implements HttpHandler {
    private final HttpsServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>(); // by e-mail
    private final Map<String, String> tokens = new HashMap<>(); // access token -> e-mail
    private final Map<String, String[]> codes = new HashMap<>(); // code -> e-mail, redirect URI

    private GoogleSignInServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalCertificate.forHosts("accounts.google.com",
                "oauth2.googleapis.com", "www.googleapis.com", "lh3.googleusercontent.com")));
        server.createContext("/", this);
        server.start();
    }

    /** Listens on port 443 of this machine, where the hosts file sends Google's sign-in names. */
    public static GoogleSignInServer start() throws Exception {
        return new GoogleSignInServer(443);
    }

    public void stop() {
        server.stop(0);
    }

    /** A Google account, signed in on the device that holds this access token for it. */
    public synchronized void addAccount(String email, String name, String deviceToken) throws JSONException {
        String id = String.valueOf(100000000000000000L + accounts.size());
        accounts.put(email, new JSONObject().put("id", id).put("email", email).put("verified_email", true).put("name", name)
                .put("picture", "https://lh3.googleusercontent.com/a/" + id));
        tokens.put(deviceToken, email);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            boolean post = exchange.getRequestMethod().equals("POST");
            if (path.equals("/o/oauth2/auth")) {
                authorize(exchange, post, params);
            } else if (path.equals("/token") && post) {
                exchangeCode(exchange, params);
            } else if (path.equals("/oauth2/v2/userinfo")) {
                String email = tokens.get(params.get("access_token"));
                if (email == null) {
                    send(exchange, 401, "application/json", new JSONObject().put("error", new JSONObject().put("code", 401)
                            .put("message", "Request had invalid authentication credentials.").put("status", "UNAUTHENTICATED")));
                } else {
                    send(exchange, 200, "application/json", accounts.get(email));
                }
            } else if (path.startsWith("/a/")) {
                picture(exchange, path.substring(3));
            } else {
                send(exchange, 404, "text/html", "Not Found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The sign-in form; an account that it holds signing in goes back to the redirect URI with a new code. */
    private void authorize(HttpExchange exchange, boolean post, Map<String, String> params) throws IOException, JSONException {
        String redirect = params.get("redirect_uri");
        if (params.get("client_id") == null || redirect == null || !"code".equals(params.get("response_type"))) {
            send(exchange, 400, "text/html", "Error 400: invalid_request");
            return;
        }
        String email = params.get("Email");
        if (post && accounts.containsKey(email)) {
            String code = "4/" + UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[]{email, redirect});
            exchange.getResponseHeaders().set("Location", redirect + "?code=" + code);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, "text/html", "<html><body>" + (post ? "<p>Couldn't find your Google Account</p>" : "")
                + "<form method=\"post\" action=\"/o/oauth2/auth?" + exchange.getRequestURI().getRawQuery().replace("&", "&amp;")
                + "\"><input type=\"email\" name=\"Email\"><input type=\"submit\" value=\"Next\"></form></body></html>");
    }

    /** The authorization code grant: a code that this server issued, for the redirect URI that it was issued for. */
    private void exchangeCode(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        String[] issued = codes.remove(params.get("code"));
        if (!"authorization_code".equals(params.get("grant_type")) || issued == null || !issued[1].equals(params.get("redirect_uri"))
                || params.get("client_id") == null) {
            send(exchange, 400, "application/json", new JSONObject().put("error", "invalid_grant").put("error_description", "Bad Request"));
            return;
        }
        String token = "ya29." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, issued[0]);
        send(exchange, 200, "application/json", new JSONObject().put("access_token", token).put("expires_in", 3599)
                .put("refresh_token", "1//" + UUID.randomUUID().toString().replace("-", "")).put("token_type", "Bearer"));
    }

    private void picture(HttpExchange exchange, String id) throws IOException {
        BufferedImage square = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = square.createGraphics();
        g.setColor(new Color(id.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }
}
