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

    /** The seed data, with {{base}} replaced by this server's address; a fresh copy on reset. */
    public JsonObject seed;

    public StubServer(int port, String apiKey, String cryptoKey) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        this.apiKey = apiKey;
        this.cryptoKey = cryptoKey;
        reset();
        endpoints.put("config", request -> seed.get("config"));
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
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{{base}}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handleApi);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().substring("/api/".length()));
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
        String data = ApiResult.encrypt(cryptoKey, gson.toJson(answer)).getData();
        reply(exchange, 200, envelope("success", "", data));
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
