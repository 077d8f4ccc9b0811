/*
 * Snapshot of a trip: route, endpoints, mode, session id and start time. toJson turns it into the
 * JSON object that RouteRecords.load matches by origin and destination.
 */
package app.navigation2;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The trip under way, kept in files/interrupted-navigation.json until arrival. */
public final class RouteRecord {
    public final ZallenoRoute route;
    public final ZallenoLatLng origin;
    public final ZallenoLatLng destination;
    public final String mode;
    public final String sessionId;
    public final long startedAt;

    public RouteRecord(ZallenoRoute route, ZallenoLatLng origin, ZallenoLatLng destination, String mode,
            String sessionId, long startedAt) {
        this.route = route;
        this.origin = origin;
        this.destination = destination;
        this.mode = mode;
        this.sessionId = sessionId;
        this.startedAt = startedAt;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray geometry = new JSONArray();
        // Each route point becomes a [lat, lon] pair. Geometry and distanceMeters are written, but
        // load takes the route from its caller.
        for (ZallenoLatLng p : route.getGeometry()) geometry.put(new JSONArray().put(p.getLatitude()).put(p.getLongitude()));
        return new JSONObject().put("origin", point(origin)).put("destination", point(destination))
                .put("mode", mode).put("sessionId", sessionId).put("startedAt", startedAt)
                .put("distanceMeters", route.getDistanceMeters()).put("geometry", geometry);
    }

    /**
     * A null endpoint gives null, which JSONObject.put treats as removing the key, so load rejects
     * that record.
     */
    static JSONArray point(ZallenoLatLng p) throws JSONException {
        return p == null ? null : new JSONArray().put(p.getLatitude()).put(p.getLongitude());
    }
}
