// Stand-in for the app's config and watch-ad server, on this machine: `java stubs/server/ConfigServer.java PORT`.
// GET /config/VERSION answers the line for VERSION in config.properties beside this file, with
// {self} replaced by this server's address (404 for an unknown version). POST /watchad prints the
// token header and the body, and answers with how many posts it has taken.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Properties configs = new Properties();
        try (FileReader in = new FileReader("stubs/server/config.properties", StandardCharsets.UTF_8)) {
            configs.load(in);
        }
        AtomicInteger posts = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config/", exchange -> {
            String config = configs.getProperty(exchange.getRequestURI().getPath().substring("/config/".length()));
            if (config == null) answer(exchange, 404, "unknown version");
            else answer(exchange, 200, config.replace("{self}", "http://127.0.0.1:" + port));
        });
        server.createContext("/watchad", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("watchad token=" + exchange.getRequestHeaders().getFirst("token") + " " + body);
            answer(exchange, 200, "{\"received\":" + posts.incrementAndGet() + "}");
        });
        server.start();
        System.out.println("config server on http://127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
