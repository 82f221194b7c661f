// Stand-in for the app's config server (AppConstants.BASE_URL + R.string.temp), which can't be had:
// a small HTTP server on this machine's loopback address that answers every GET with one JSON file
// the user writes, {"first": <version>, "second": <store url>}, or 404 while the file is missing.
// Runs and tests start it and point AppConstants.BASE_URL at url().
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {
    private static final String LOOPBACK = "127.0.0.1";
    private final HttpServer server;

    /** Port 0 picks a free port. */
    public ConfigServer(final File json, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.isFile() ? Files.readAllBytes(json.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address for AppConstants.BASE_URL, ending in "/". */
    public String url() {
        return "http://" + LOOPBACK + ":" + server.getAddress().getPort() + "/";
    }
}
