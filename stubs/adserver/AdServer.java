// Stand-in for the own ad platform's server (key "veldaro"), which this project cannot have: a
// small JDK HTTP server on 127.0.0.1. GET /material?slot_id=... answers the material of that slot
// from slots.json (paths starting with "/" made absolute on this server); an unknown slot is no
// fill (404). /images/<name> serves the image files beside it, and /wall the wall page. The
// config asset's api_url and wall_url point at DEFAULT_PORT.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {
    public static final int DEFAULT_PORT = 18923;
    private static final String[] URL_KEYS = {"icon", "image", "click_url"};
    private final HttpServer server;

    private AdServer(final File dataDir, int port) throws Exception {
        final JSONObject slots = new JSONObject(read(new File(dataDir, "slots.json")));
        final String base = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/material", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject material = slots.optJSONObject(query(exchange, "slot_id"));
                if (material == null) {
                    answer(exchange, 404, "text/plain", "no fill".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    JSONObject copy = new JSONObject(material.toString());
                    for (String key : URL_KEYS) {
                        if (copy.optString(key).startsWith("/")) {
                            copy.put(key, base + copy.getString(key));
                        }
                    }
                    answer(exchange, 200, "application/json", copy.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    answer(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                File file = new File(dataDir, "images/" + name);
                if (file.isFile()) {
                    answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        server.createContext("/wall", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "text/html", Files.readAllBytes(new File(dataDir, "wall.html").toPath()));
            }
        });
        server.start();
    }

    /**
     * Serves the data folder (slots.json, images/, wall.html) on 127.0.0.1 at the given port.
     */
    public static AdServer start(File dataDir, int port) throws Exception {
        return new AdServer(dataDir, port);
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
