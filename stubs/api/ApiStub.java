// Stand-in for the app's backend (not served here): guest login, channel reports and push bind over HTTP on 127.0.0.1.
// Run: java stubs/api/ApiStub.java <port> [--challenge]
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

public final class ApiStub {
    private static final Pattern FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");
    // Campaign key to {activity, routePath}; user id to its push token.
    public final Map<String, String[]> campaigns = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final boolean challenge;
    private final HttpServer server;

    /** Starts on port (0 for a free one); with challenge, a login without the payload "p" is answered 5. */
    public ApiStub(int port, boolean challenge) throws IOException {
        this.challenge = challenge;
        for (String line : Files.readAllLines(Path.of("stubs/api/campaigns.txt"))) {
            String[] f = line.split(" ");
            if (f.length == 3 && !line.startsWith("#")) {
                campaigns.put(f[0], new String[] {f[1], "-".equals(f[2]) ? null : f[2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> body = parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        String answer = null;
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/guest/login")) {
            answer = login(body.get("deviceId"), body.get("p"));
        } else if (path.equals("/api/channel/report")) {
            answer = attribution(body.get("fb_key"), "fb_key=" + body.get("fb_key"));
        } else if (path.equals("/api/channel11/report")) {
            StringJoiner query = new StringJoiner("&");
            body.forEach((k, v) -> query.add(k + "=" + v));
            answer = attribution(body.get("campaign"), query.toString());
        } else if (path.equals("/api/push/bind")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String uid = auth == null ? null : accessTokens.get(auth.replace("Bearer ", ""));
            if (uid != null) {
                pushTokens.put(uid, body.getOrDefault("token", ""));
            }
            answer = envelope(uid == null ? 401 : 0, uid == null ? "unknown access token" : "ok", null);
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String login(String deviceId, String p) {
        if (challenge && (p == null || p.isBlank())) {
            return envelope(0, "challenge", "{\"loginStatus\":5}");
        }
        // One guest per device; every login gets a new access token.
        String uid = guests.computeIfAbsent(String.valueOf(deviceId), d -> "g" + (guests.size() + 1));
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, uid);
        return envelope(0, "ok", "{\"loginStatus\":1,\"accessToken\":" + quote(token) + ",\"uid\":" + quote(uid) + "}");
    }

    private String attribution(String key, String params) {
        String[] campaign = key == null ? null : campaigns.get(key);
        if (campaign == null) {
            return envelope(404, "unknown campaign", null);
        }
        return envelope(0, "ok", "{\"activity\":" + quote(campaign[0]) + ",\"routePath\":" + quote(campaign[1])
                + ",\"attributionParent\":" + quote(params) + "}");
    }

    private static String envelope(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // The fields of a flat JSON object, nulls left out.
    private static Map<String, String> parse(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2);
            if (!value.equals("null")) {
                fields.put(m.group(1), value);
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("--challenge"));
        System.out.println("backend stand-in on " + stub.url());
    }
}
