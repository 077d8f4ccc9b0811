// Part of the map-service stand-in (see MapServiceStandIn): GET /api/datasets/{id}/roads →
// {"dataset": id, "roads": [...]} computed from the dataset file.
package mapservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class RoadsHandler implements HttpHandler {
    private final Dataset dataset;

    public RoadsHandler(Dataset dataset) {
        this.dataset = dataset;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            DatasetRouter.reply(exchange, 405, "{\"message\":\"GET only\"}");
            return;
        }
        String id = (String) exchange.getAttribute("dataset");
        JsonArray roads = dataset.roads(id);
        JsonObject body = new JsonObject();
        body.addProperty("dataset", id);
        body.add("roads", roads);
        DatasetRouter.reply(exchange, 200, body.toString());
    }
}
