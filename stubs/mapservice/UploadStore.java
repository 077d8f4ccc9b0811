// Part of the map-service stand-in (the backend at SERVICE_URL cannot be had): takes JSON uploads by POST, keeps each
// stored body in memory and answers with a receipt; 400 for a body that is not JSON, 422 with "message" for one its
// subclass rejects (the form CollectionClient and RequestClient read).
package mapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadStore implements HttpHandler {
    /** What the SDK's uploads have reached the stand-in, one store per endpoint. */
    public static final CollectionsHandler collections = new CollectionsHandler();
    public static final TracksHandler tracks = new TracksHandler();
    public static final JourneysHandler journeys = new JourneysHandler();
    public final List<JSONObject> stored = new CopyOnWriteArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/api/collections", collections);
        server.createContext("/api/tracks", tracks);
        server.createContext("/api/journeys", journeys);
    }

    /** Null when the body is acceptable, else the reason given back with 422. */
    abstract String validate(JSONObject body);

    /** Keeps an accepted body and returns its receipt. */
    synchronized JSONObject store(JSONObject body) throws JSONException {
        stored.add(body);
        return new JSONObject().put("id", stored.size()).put("receivedAt", System.currentTimeMillis());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            JSONObject body;
            try {
                body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                answer(exchange, 400, "请求内容不是 JSON");
                return;
            }
            String problem = validate(body);
            if (problem != null) {
                answer(exchange, 422, problem);
                return;
            }
            send(exchange, 200, store(body));
        } catch (JSONException e) {
            answer(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    static void answer(HttpExchange exchange, int code, String message) throws IOException {
        try {
            send(exchange, code, new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
