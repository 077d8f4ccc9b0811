// Part of the map-service stand-in (see MapServiceStandIn): /api/datasets/{id}/{what} → the handler put under
// {what}; an unknown dataset or path answers 404. Handlers read the id from the exchange attribute "dataset".
package mapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DatasetRouter implements HttpHandler {
    private final Dataset dataset;
    private final Map<String, HttpHandler> handlers = new HashMap<>();

    public DatasetRouter(Dataset dataset) {
        this.dataset = dataset;
    }

    public void put(String what, HttpHandler handler) {
        handlers.put(what, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/api/datasets/".length()).split("/");
        HttpHandler handler = parts.length == 2 ? handlers.get(parts[1]) : null;
        if (handler == null || dataset.load(parts[0]) == null) {
            reply(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        exchange.setAttribute("dataset", parts[0]);
        handler.handle(exchange);
    }

    /** Sends a JSON body with the given status and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
