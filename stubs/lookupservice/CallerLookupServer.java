// Stand-in for the caller-name lookup service (outside, not to be had): a tiny HTTP server on 127.0.0.1 answering from a directory file.
package lookupservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET ?number=N (other parameters ignored) with {"name": .., "image": ..} for a number
 * listed in the directory file (lines "number,name,photoUrl"; photoUrl may be empty), {} for any
 * other. Run: java -cp target/classes lookupservice.CallerLookupServer PORT DIRECTORY_FILE
 */
public final class CallerLookupServer {

    public static HttpServer start(int port, File directory) throws IOException {
        final Map<String, String> answers = new HashMap<>();
        for (String line : Files.readAllLines(directory.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (f.length >= 2) {
                String image = f.length > 2 && !f[2].trim().isEmpty() ? ",\"image\":" + quote(f[2].trim()) : "";
                answers.put(f[0].trim(), "{\"name\":" + quote(f[1].trim()) + image + "}");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String number = null;
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("number=")) {
                        number = URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
                String answer = number != null && answers.containsKey(number) ? answers.get(number) : "{}";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("caller lookup on http://127.0.0.1:" + args[0] + "/");
    }
}
