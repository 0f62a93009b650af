/*
 * Stand-in for the company's recharge server, which the app cannot reach here. It answers the app's
 * calls on this machine (strings.xml: server 127.0.0.1:8089, folder api) from data held in memory,
 * seeded from stubs/seed.json (read from the working directory, the project root). Tests start it
 * in their own JVM; by hand: mvn exec:java with this class as main class, or run main with the
 * port as first argument (default 8089).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves POST /api/&lt;Name&gt; with body {"Multi":{...}} and always answers HTTP 200
 * {"Multi":{"response":"Success"|"Fail","Message":...,...}}. Each name is dispatched to the Endpoint
 * registered for it by an area class (SessionEndpoints, ...). Every endpoint except Login needs a
 * session: userId and tokenNumber in the body and the Authentication header must match one that Login
 * opened.
 */
public class StubServer {

    /** Handles one call: the request's "Multi" object and the session's user (null for Login) give the reply's "Multi". */
    public interface Endpoint {
        JSONObject handle(JSONObject request, JSONObject user) throws Exception;
    }

    public static final int PAGE_SIZE = 10;

    private static volatile StubServer running;

    private final State state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException, JSONException {
        state = new State(Paths.get("stubs", "seed.json"));
        SessionEndpoints.register(this);
        OutletEndpoints.register(this);
        MemberEndpoints.register(this);
        ReportEndpoints.register(this);
        MoneyTransferEndpoints.register(this);
        AccountEndpoints.register(this);
        RechargeEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::exchange);
    }

    /** Starts a server with fresh state from the seed; state() and lastOtp() then refer to it. */
    public static StubServer start(int port) throws IOException, JSONException {
        StubServer server = new StubServer(port);
        server.http.start();
        running = server;
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("[stub server] listening on http://127.0.0.1:" + port + "/api/ (Ctrl+C stops it)");
    }

    /** The state of the last server started, for tests to read and change. */
    public static State state() {
        return running.state;
    }

    /** The last OTP the last server started sent. */
    public static String lastOtp() {
        return running.state.lastOtp();
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public State getState() {
        return state;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply;
        try {
            reply = dispatch(name, read(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Authentication"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("Server error: " + e);
        }
        System.out.println("[stub server] " + name + " -> " + reply.optString("response") + " " + reply.optString("Message"));
        byte[] body = json("Multi", reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // no keep-alive: a client's pooled connection must not outlive a server that a test stopped
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject dispatch(String name, String body, String authoKey) throws Exception {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            return fail("Unknown request " + name + ".");
        }
        JSONObject request;
        try {
            request = new JSONObject(body).getJSONObject("Multi");
        } catch (JSONException e) {
            return fail("Invalid request.");
        }
        synchronized (state) {
            JSONObject user = null;
            if (!name.equals("Login")) {
                user = state.sessionUser(request.optString("userId"), request.optString("tokenNumber"), authoKey);
                if (user == null) {
                    return fail("Invalid session.");
                }
            }
            return endpoint.handle(request, user);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    // --- helpers for the endpoint classes ---

    /** A Success reply with Message "Success". */
    public static JSONObject ok() {
        return ok("Success");
    }

    public static JSONObject ok(String message) {
        return json("response", "Success", "Message", message);
    }

    public static JSONObject fail(String message) {
        return json("response", "Fail", "Message", message);
    }

    /** Adds the user's currentBalance and utilityBalance (as strings) to the reply and returns it. */
    public static JSONObject balances(JSONObject reply, JSONObject user) {
        put(reply, "currentBalance", money(State.balance(user, "currentBalance")));
        return put(reply, "utilityBalance", money(State.balance(user, "utilityBalance")));
    }

    /** Money as the app expects it: a string with 2 decimals, e.g. "1000.00". */
    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The rows of page "index" (0, 1, ...; PAGE_SIZE rows each) of a paged list. */
    public static JSONArray page(List<JSONObject> rows, JSONObject request) {
        int from = request.optInt("index", 0) * PAGE_SIZE;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    /** A JSONObject of key, value, key, value, ... */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** JSONObject.put without the checked exception; returns the object. */
    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
