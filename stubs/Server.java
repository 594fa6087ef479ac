// Stand-in for the app's web server (the real one is not part of this project): it serves only the
// sign-in and sign-out that the app's Retrofit interface
// (send.woosms.app.services.ServiceLocator.Api) calls, on 127.0.0.1.
// Run: java stubs/Server.java PORT KEY[,KEY...] [VERSION_CODE UPDATE_URL]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Server {
    static final List<String> keys = new ArrayList<>();
    static final Map<String, String> sessions = new HashMap<>(); // session id -> key
    static final Map<String, Integer> devices = new HashMap<>(); // key and model -> device id
    static String update = "";

    public static void main(String[] args) throws IOException {
        keys.addAll(Arrays.asList(args[1].split(",")));
        if (args.length > 3) {
            update = ",\"update\":{\"versionCode\":" + Long.parseLong(args[2]) + ",\"url\":\"" + args[3] + "\"}";
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/services/login.php", Server::login);
        server.createContext("/services/logout.php", Server::logout);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + args[0] + "/");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        String key = fields.get("key");
        if (!keys.contains(key)) {
            answer(exchange, "{\"success\":false,\"error\":{\"code\":401,\"message\":\"Invalid API key\"}}");
            return;
        }
        String model = fields.getOrDefault("model", "");
        Integer deviceId = devices.computeIfAbsent(key + "\n" + model, k -> devices.size() + 1);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, key);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        answer(exchange, "{\"success\":true,\"data\":{\"userId\":" + (keys.indexOf(key) + 1) + ",\"deviceId\":" + deviceId
                + ",\"deviceName\":\"" + model.replace("\"", "") + "\"" + update + "}}");
    }

    static synchronized void logout(HttpExchange exchange) throws IOException {
        String key = form(exchange).get("key");
        if (!sessions.values().removeIf(key::equals)) {
            answer(exchange, "{\"success\":false,\"error\":{\"code\":401,\"message\":\"No session\"}}");
            return;
        }
        answer(exchange, "{\"success\":true}");
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        System.out.println(exchange.getRequestURI() + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
