/*
 * Stand-in for the portal server (the PHP web services under URLS.host) and for the plans service of
 * URLS.operatorplanschecklink, neither of which can be had here. It keeps users, wallet balances, operators,
 * transactions, ledger entries and notifications in memory (State), seeded from stubs/portal/seed.txt, and
 * computes every reply from the request and that state, in the shapes the app reads.
 * Start: mvn -q compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=portal.PortalServer [-Dexec.arguments=PORT]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PortalServer {

    /** One web service: the request's form and query fields in, the JSON reply out. */
    public interface Endpoint {
        Object answer(Map<String, String> params, String path) throws Exception;
    }

    public static final String API = "portal/ws2_api-v1/";

    public State state;
    private final HttpServer server;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();

    private PortalServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on port (0: a free one) with the state seeded from the data file. */
    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    /** Forgets every change: the state is seeded anew and each group of services starts afresh. */
    public synchronized void reset() throws IOException {
        state = State.seeded();
        routes.clear();
        HomeApi.register(this);
        RechargeApi.register(this);
        UtilityApi.register(this);
        MoneyApi.register(this);
        AccountApi.register(this);
    }

    /** Routes a path under the host (for example API + "get-balance.php"), or a prefix ending in "/". */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The endpoint routed at path, for a group of services that takes over some requests of another's. */
    public Endpoint endpoint(String path) {
        return routes.get(path);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting slr.server takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        int code = 200;
        String body;
        synchronized (this) {
            Endpoint endpoint = routes.get(path);
            for (Map.Entry<String, Endpoint> route : routes.entrySet()) {
                if (endpoint == null && route.getKey().endsWith("/") && path.startsWith(route.getKey())) {
                    endpoint = route.getValue();
                }
            }
            if (endpoint == null) {
                code = 404;
                body = reply("failed", "No such service: " + path).toString();
            } else {
                try {
                    body = endpoint.answer(params, path).toString();
                } catch (Exception e) {
                    code = 500;
                    body = reply("failed", "Server error: " + e).toString();
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** {"status": status, "message": message}; message may be a string, a JSONArray or a JSONObject. */
    public static JSONObject reply(String status, Object message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in portal server at " + portal.url() + " (app setting: -Dslr.server=" + portal.url() + ")");
    }
}
