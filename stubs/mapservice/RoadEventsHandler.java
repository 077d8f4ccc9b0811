// Part of the map-service stand-in (see MapServiceStandIn): GET /api/datasets/{id}/road-events?route=lat,lon;lat,lon;...
// → {"events": [{warningId, kind, roadId, name, alongMeters, endAlongMeters}]}: the dataset's "events" (a closure or a
// construction zone on one road between two named points) that lie on the requested route, with their ends measured
// along the route from its first point.
package mapservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RoadEventsHandler implements HttpHandler {
    /** A point farther than this from the route line is not on it. */
    static final double ON_ROUTE_METERS = 20.0;
    private final Dataset dataset;

    public RoadEventsHandler(Dataset dataset) {
        this.dataset = dataset;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        List<double[]> route = new ArrayList<>();
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (!pair.startsWith("route=")) continue;
                for (String point : URLDecoder.decode(pair.substring(6), "UTF-8").split(";")) {
                    String[] ll = point.split(",");
                    route.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
                }
            }
        } catch (RuntimeException e) {
            route.clear();
        }
        if (route.size() < 2) {
            DatasetRouter.reply(exchange, 400, "{\"message\":\"route needs at least two lat,lon points\"}");
            return;
        }
        JsonObject data = dataset.load((String) exchange.getAttribute("dataset"));
        JsonObject points = data.getAsJsonObject("points");
        JsonArray events = new JsonArray();
        for (JsonElement item : data.has("events") ? data.getAsJsonArray("events") : new JsonArray()) {
            JsonObject source = item.getAsJsonObject();
            double[] from = point(points, source.get("from").getAsString());
            double[] to = point(points, source.get("to").getAsString());
            double[] a = along(route, from), b = along(route, to);
            double[] middle = along(route, new double[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
            // Both ends and the middle must lie on the route, so crossing the road at a junction does not count.
            if (a[1] > ON_ROUTE_METERS || b[1] > ON_ROUTE_METERS || middle[1] > ON_ROUTE_METERS) continue;
            JsonObject event = new JsonObject();
            event.add("warningId", source.get("id"));
            event.add("kind", source.get("kind"));
            event.add("roadId", source.get("road"));
            event.add("name", source.get("name"));
            event.addProperty("alongMeters", Math.round(Math.min(a[0], b[0]) * 10) / 10.0);
            event.addProperty("endAlongMeters", Math.round(Math.max(a[0], b[0]) * 10) / 10.0);
            events.add(event);
        }
        JsonObject body = new JsonObject();
        body.add("events", events);
        DatasetRouter.reply(exchange, 200, body.toString());
    }

    static double[] point(JsonObject points, String name) {
        JsonArray p = points.getAsJsonArray(name);
        return new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()};
    }

    /** {metres along the route to the nearest point of it, metres from p to that point}. */
    static double[] along(List<double[]> route, double[] p) {
        double best = Double.MAX_VALUE, bestAlong = 0, walked = 0;
        for (int i = 0; i + 1 < route.size(); i++) {
            double[] s = route.get(i), e = route.get(i + 1);
            double kx = 111_320.0 * Math.cos(Math.toRadians(s[0])), ky = 110_574.0;
            double ex = (e[1] - s[1]) * kx, ey = (e[0] - s[0]) * ky, px = (p[1] - s[1]) * kx, py = (p[0] - s[0]) * ky;
            double length = Math.hypot(ex, ey);
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * ex + py * ey) / (length * length)));
            double off = Math.hypot(px - t * ex, py - t * ey);
            if (off < best) {
                best = off;
                bestAlong = walked + t * length;
            }
            walked += length;
        }
        return new double[]{bestAlong, best};
    }
}
