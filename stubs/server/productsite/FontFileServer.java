/*
 * Stand-in for the product site's font downloads, www.product-site.example/fonts/<file>, which the font list
 * (res/raw/font_list.xml) points the custom-text font downloads at: a plain file server over the folder it is
 * given, answering GET with the file and its length, or 404. It listens on port 80 of this machine, where the
 * hosts file sends www.product-site.example.
 */
package productsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FontFileServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;

    private FontFileServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fonts/", this);
        server.start();
    }

    /** Serves the files of the folder as /fonts/<name> */
    public static FontFileServer start(File folder) throws IOException {
        return new FontFileServer(folder, 80);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/fonts/".length());
        File file = new File(folder, name);
        if (!exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(405, -1);
        } else if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "font/ttf");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }
}
