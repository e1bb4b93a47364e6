// Stand-in for the notify and tracking servers that MobileSdk talks to, which can't be had here.
// It takes the form posts of ApiUser, keeps what they register in memory and prints each request.
// Start: java -cp target/classes notifyserver.NotifyServer [port]
package notifyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyServer {
    /** Registrations by device_id, each with the fields of its last accepted api/user post. */
    public final Map<String, Map<String, String>> users = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /** The fields of every install post. */
    public final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every answer sent, in order. */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;

    public NotifyServer(String host, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mServer.createContext("/api/user", exchange -> answer(exchange, user(form(exchange))));
        mServer.createContext("/install", exchange -> {
            installs.add(form(exchange));
            answer(exchange, "\"ok\"");
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private String user(Map<String, String> fields) {
        String deviceId = fields.get("device_id");
        if (empty(deviceId) || empty(fields.get("username"))) {
            return result(0, "missing device_id or username");
        }
        String type = String.valueOf(fields.get("type"));
        if (type.equals("1")) {
            if (empty(fields.get("device_token"))) {
                return result(0, "missing device_token");
            }
            users.put(deviceId, fields);
            return result(1, "registered");
        }
        if (type.equals("2")) {
            Map<String, String> user = users.get(deviceId);
            if (user == null || !user.get("username").equals(fields.get("username"))) {
                return result(0, "not registered");
            }
            user.put("balance", fields.get("balance"));
            user.put("vip_level", fields.get("vip_level"));
            return result(1, "updated");
        }
        return result(0, "unknown type");
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String result(int code, String mgs) {
        return "{\"code\":" + code + ",\"mgs\":\"" + mgs + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        answers.add(json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("  -> " + json);
    }

    public static void main(String[] args) throws IOException {
        NotifyServer server = new NotifyServer("0.0.0.0", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("NotifyServer: " + server.url());
    }
}
