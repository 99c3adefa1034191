/*
 * Stand-in for the SDK's backend, which cannot be had here. Run it as
 * `java stubs/backend/ElateBackend.java [port]`: it listens on 127.0.0.1 (port 8081 unless
 * given), answers GET /config/ with config.json from this folder, and prints the query it was
 * given; every POST is printed with its path and body and answered 200.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ElateBackend {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path config = Paths.get(ElateBackend.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolveSibling("config.json");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("POST " + path + " " + body);
                answer(exchange, 200, new byte[0]);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/config/")) {
                System.out.println("GET " + path + " ?" + exchange.getRequestURI().getRawQuery());
                answer(exchange, 200, Files.readAllBytes(config));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
