/*
 * Stand-in for the app's backend API, which can't be had: a small HTTP server on 127.0.0.1 that
 * speaks the app's protocol (form POST with header API-KEY and an encrypted "data" field; replies
 * {status, message, data} with data encrypted again, see app.ui.ApiResult) and does the work of
 * each endpoint on its in-memory state, seeded from stub-seed.json. Billing stays unpaid: only a
 * test's own call on this object gives a user a plan.
 */
package stubserver;

import app.ui.ApiResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** One API endpoint: the decrypted request in, the reply to encrypt out. */
    public interface Endpoint {
        Object handle(JsonObject request);
    }

    private static StubServer shared;

    public final int port;
    public final String base;
    private final String apiKey;
    private final String cryptoKey;
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    /** Seed files (data/), merged by their top-level keys; each area of the API adds its own. */
    private static final String[] SEEDS = {"stub-seed.json", "seed-accounts.json", "seed-catalog.json", "seed-plans.json", "seed-payments.json", "seed-profiles.json", "seed-home.json", "seed-browsing.json"};

    /**
     * The state: the seed data, with {{base}} replaced by this server's address, changed in place
     * by the endpoints; a fresh copy on reset.
     */
    public JsonObject seed;

    public StubServer(int port, String apiKey, String cryptoKey) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        this.apiKey = apiKey;
        this.cryptoKey = cryptoKey;
        reset();
        endpoints.put("config", request -> seed.get("config"));
        SignInEndpoints.register(this);
        ProfileEndpoints.register(this);
        HomeEndpoints.register(this);
        CatalogEndpoints.register(this);
        DetailsEndpoints.register(this);
        DownloadEndpoints.register(this);
        LiveTvEndpoints.register(this);
        AccountEndpoints.register(this);
    }

    /**
     * Gives the user an active subscription to the plan for the given days. Billing never does
     * this by itself: only a test's own call on this object does.
     */
    public synchronized void subscribe(String userId, String planId, int days) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject row = new JsonObject();
        row.addProperty("subscription_id", nextId("subscriptions", "subscription_id"));
        row.addProperty("user_id", userId);
        row.addProperty("plan_id", planId);
        row.addProperty("status", "active");
        row.addProperty("start_time", now);
        row.addProperty("expire_time", now + days * 86400L);
        table("subscriptions").add(row);
    }

    /**
     * Faults a test has set on an endpoint, by its path, until the next reset: the HTTP code the
     * server then answers with (an error envelope), 200 for a success envelope whose data no key
     * opens, or 0 for a connection closed with no answer. Only a test's own call sets one.
     */
    private final Map<String, Integer> faults = new HashMap<>();

    /** Requests each endpoint has had since the last reset, by its path. */
    private final Map<String, Integer> requests = new HashMap<>();

    public synchronized void fail(String path, int code) {
        faults.put(path, code);
    }

    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** A page a browser opens with GET under /api/ (e.g. the payment page): the query in, HTML out. */
    public interface Page {
        String render(Map<String, String> query);
    }

    private final Map<String, Page> pages = new HashMap<>();

    /** Registers a page under its path (relative to /api/). */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Registers an endpoint under its path (relative to /api/). */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The server of this process, configured by the same settings as the app, started once. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(Integer.parseInt(System.getenv("TORLARIA_PORT")),
                    System.getenv("TORLARIA_API_KEY"), System.getenv("TORLARIA_CRYPTO_KEY"));
            shared.start();
        }
        return shared;
    }

    public synchronized void reset() {
        faults.clear();
        requests.clear();
        seed = new JsonObject();
        for (String name : SEEDS) {
            try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{base}}", base);
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> seed.add(e.getKey(), e.getValue()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A list of the state, created empty when the seed has none. */
    public JsonArray table(String name) {
        if (!seed.has(name)) {
            seed.add(name, new JsonArray());
        }
        return seed.getAsJsonArray(name);
    }

    /** The first row of the table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (value != null && cell != null && !cell.isJsonNull() && value.equals(cell.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id for the table: one more than the largest numeric "id"-like field given. */
    public String nextId(String table, String field) {
        long max = 0;
        for (JsonElement row : table(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && !cell.isJsonNull()) {
                max = Math.max(max, Long.parseLong(cell.getAsString()));
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * The user a request speaks for: by user_id (checked against user_token when that is sent), or
     * by the token the app sends as "token" or "user_token"; null when none matches.
     */
    public JsonObject user(JsonObject request) {
        String token = text(request, "user_token") != null ? text(request, "user_token") : text(request, "token");
        JsonObject user = text(request, "user_id") != null ? find("users", "user_id", text(request, "user_id"))
                : find("users", "token", token);
        if (user == null || (text(request, "user_id") != null && text(request, "user_token") != null
                && !text(request, "user_token").equals(text(user, "token")))) {
            return null;
        }
        return user;
    }

    /** A string field of a JSON object, or null when it is missing or null. */
    public static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A refusal given in the envelope itself (status "error", the message, no data). */
    public static final class Refusal {
        final String message;

        Refusal(String message) {
            this.message = message;
        }
    }

    /** An endpoint's answer that refuses the request in the envelope (see Refusal). */
    public static Refusal refuse(String message) {
        return new Refusal(message);
    }

    /** A reply with its own status and message, as most endpoints answer. */
    public static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/media/", this::handleMedia);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Page page = pages.get(exchange.getRequestURI().getPath().substring("/api/".length()));
        if (page != null && "GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            String html;
            synchronized (this) {
                html = page.render(form(query == null ? "" : query));
            }
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Endpoint endpoint = endpoints.get(path);
        Integer fault;
        synchronized (this) {
            requests.merge(path, 1, Integer::sum);
            fault = faults.get(path);
        }
        if (fault != null) {
            if (fault == 0) {
                exchange.close();
            } else {
                reply(exchange, fault, envelope(fault == 200 ? "success" : "error", "Falha simulada", fault == 200 ? "ilegível" : null));
            }
            return;
        }
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("API-KEY"))) {
            reply(exchange, 401, envelope("error", "Chave de API inválida", null));
            return;
        }
        if (endpoint == null) {
            reply(exchange, 404, envelope("error", "Endpoint desconhecido", null));
            return;
        }
        ApiResult request = ApiResult.decrypt(cryptoKey, form(body).getOrDefault("data", ""));
        JsonObject json;
        try {
            json = request.hasError() ? null : JsonParser.parseString(request.getData()).getAsJsonObject();
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            reply(exchange, 400, envelope("error", "Dados inválidos", null));
            return;
        }
        Object answer;
        synchronized (this) {
            answer = endpoint.handle(json);
        }
        if (answer instanceof Refusal) {
            reply(exchange, 200, envelope("error", ((Refusal) answer).message, null));
            return;
        }
        String data = ApiResult.encrypt(cryptoKey, gson.toJson(answer)).getData();
        reply(exchange, 200, envelope("success", "", data));
    }

    /** Files of data/media (images, videos, playlists) by name. */
    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        try (InputStream in = StubServer.class.getResourceAsStream("/media/" + name)) {
            if (in == null || name.contains("..")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private JsonObject envelope(String status, String message, String data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("message", message);
        envelope.addProperty("data", data);
        return envelope;
    }

    private void reply(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        shared();
        System.out.println("Stub backend listening on " + shared.base + "/api/");
    }
}
