/*
 * Holds one road's fixed attributes (id, name, class, one-way flag, speed, point list, isolated
 * and name-hidden flags) and derives routing facts from them: whether cars may use it, whether it
 * is one-way or a roundabout, and a distance multiplier by road class. Navigation rules are the
 * only mutable state and are stored twice, as a parsed NavigationRules and as JSON text. Both
 * withNavigationRules overloads set both copies on this same instance and return it, so the two
 * stay in step. The constructors chain down to the eight-argument one, which fills defaults for
 * null name, null class and non-positive speed.
 */
package cn.zalleno.mapsdk.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import navigation.NavigationRules;
import navigation.RoadTurn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZallenoRoad {
    private final long id;
    private final String name;
    private final String roadClass;
    private final boolean oneWay;
    private final double speedKph;
    private final boolean isolated;
    private final boolean nameHidden;
    private final List<ZallenoLatLng> points;
    /**
     * Unlike the other fields these are not final: withNavigationRules replaces them in place
     * rather than building a new road, so callers sharing this instance see the change.
     */
    private String navigationRulesJson = "{}";
    private NavigationRules navigationRules = NavigationRules.DEFAULT;

    public ZallenoRoad(long id, String name, String roadClass, boolean oneWay, double speedKph, List<ZallenoLatLng> points) {
        this(id, name, roadClass, oneWay, speedKph, points, false);
    }

    public NavigationRules getNavigationRules() {
        return navigationRules;
    }

    /**
     * Blank or null text yields NavigationRules.DEFAULT; a missing "turns" array yields an empty
     * turn list, and a missing "noUTurn" yields false.
     */
    public ZallenoRoad withNavigationRules(String json) {
        NavigationRules rules;
        if (json == null || json.trim().isEmpty()) {
            rules = NavigationRules.DEFAULT;
        } else {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray items = root.optJSONArray("turns");
                ArrayList<RoadTurn> turns = new ArrayList<RoadTurn>();
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        // Each turn must have all four keys; getDouble or getString throws on a
                        // missing key, which becomes an IllegalArgumentException below.
                        JSONObject item = items.getJSONObject(i);
                        turns.add(new RoadTurn(
                                item.getDouble("latitude"),
                                item.getDouble("longitude"),
                                item.getDouble("bearing"),
                                item.getString("type")
                        ));
                    }
                }
                rules = new NavigationRules(turns, root.optBoolean("noUTurn", false));
            } catch (JSONException error) {
                throw new IllegalArgumentException("道路转向限制格式无效", error);
            }
        }
        // Assigned only after parsing succeeds, so a malformed string leaves the previous rules
        // and JSON untouched.
        navigationRules = rules;
        // The caller's text is kept verbatim (a blank string stays blank); only null is replaced
        // by "{}".
        navigationRulesJson = json == null ? "{}" : json;
        return this;
    }

    public ZallenoRoad(long id, String name, String roadClass, boolean oneWay, double speedKph, List<ZallenoLatLng> points, boolean isolated) {
        this(id, name, roadClass, oneWay, speedKph, points, isolated, false);
    }

    public ZallenoRoad(long id, String name, String roadClass, boolean oneWay, double speedKph, List<ZallenoLatLng> points, boolean isolated, boolean nameHidden) {
        this.isolated = isolated;
        this.nameHidden = nameHidden;
        this.id = id;
        // Defaults: a null name becomes the Chinese "unnamed road" label, a null class becomes
        // "residential", and a speed of zero or below becomes 30 km/h.
        this.name = name == null ? "未命名道路" : name;
        this.roadClass = roadClass == null ? "residential" : roadClass;
        this.oneWay = oneWay;
        this.speedKph = speedKph <= 0 ? 30 : speedKph;
        // Copies the caller's list so later changes to it do not reach the road; a null list
        // throws NullPointerException.
        this.points = Collections.unmodifiableList(new ArrayList<ZallenoLatLng>(points));
    }

    /**
     * Writes the same keys ("noUTurn", "turns" with latitude, longitude, bearing, type) that the
     * string overload reads, so the stored JSON can be parsed back into equivalent rules.
     */
    public ZallenoRoad withNavigationRules(NavigationRules rules) {
        if (rules == null) {
            rules = NavigationRules.DEFAULT;
        }
        navigationRules = rules;
        StringBuilder text = new StringBuilder();
        text.append("{\"noUTurn\":").append(rules.noUTurn).append(",\"turns\":[");
        for (int i = 0; i < rules.turns.size(); i++) {
            RoadTurn turn = rules.turns.get(i);
            if (i > 0) text.append(',');
            text.append("{\"latitude\":").append(turn.latitude)
                    .append(",\"longitude\":").append(turn.longitude)
                    .append(",\"bearing\":").append(turn.bearing)
                    .append(",\"type\":\"").append(turn.type).append("\"}");
        }
        text.append("]}");
        navigationRulesJson = text.toString();
        return this;
    }

    public boolean allowsCars() {
        // The class is trimmed and lower-cased before the lookup, so " Footway " is also blocked;
        // any class not in the list, including unknown ones, allows cars.
        String value = roadClass.trim().toLowerCase(Locale.ROOT);
        return !Arrays.asList(
                "closed", "pedestrian_motorcycle", "footway", "pedestrian", "cycleway", "steps",
                "步行／摩托车通道", "步行道", "人行道", "步行街", "自行车道", "台阶路"
        ).contains(value);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNavigationRulesJson() {
        return navigationRulesJson;
    }

    public List<ZallenoLatLng> getPoints() {
        return points;
    }

    public String getRoadClass() {
        return roadClass;
    }

    public double getSpeedKph() {
        return speedKph;
    }

    public boolean isIsolated() {
        return isolated;
    }

    public boolean isNameHidden() {
        return nameHidden;
    }

    public boolean isOneWay() {
        // A road detected as a roundabout counts as one-way even when its oneWay flag is false.
        return oneWay || isRoundabout();
    }

    public boolean isRoundabout() {
        // An explicit class or a name containing the Chinese word for roundabout is enough;
        // otherwise the ring shape is tested.
        if (roadClass.equals("roundabout") || name.contains("环岛")) return true;
        if (points.size() < 8) return false;
        // Unlike allowsCars, these comparisons are exact and case-sensitive.
        if (!(roadClass.equals("primary") || roadClass.equals("secondary")
                || oneWay && roadClass.equals("residential"))) return false;
        ZallenoLatLng first = points.get(0);
        ZallenoLatLng last = points.get(points.size() - 1);
        // The ring must close: first and last points may differ by at most 0.000001 degrees in
        // each axis.
        if (Math.abs(first.getLatitude() - last.getLatitude()) > 0.000001
                || Math.abs(first.getLongitude() - last.getLongitude()) > 0.000001) return false;
        // Projects each point to metres relative to the first point, shrinking longitude by the
        // cosine of latitude.
        double latMeters = 110_540.0;
        double lonMeters = 111_320.0 * Math.cos(Math.toRadians(first.getLatitude()));
        double area = 0;
        double length = 0;
        for (int index = 1; index < points.size(); index++) {
            ZallenoLatLng a = points.get(index - 1);
            ZallenoLatLng b = points.get(index);
            double ax = (a.getLongitude() - first.getLongitude()) * lonMeters;
            double ay = (a.getLatitude() - first.getLatitude()) * latMeters;
            double bx = (b.getLongitude() - first.getLongitude()) * lonMeters;
            double by = (b.getLatitude() - first.getLatitude()) * latMeters;
            area += ax * by - bx * ay;
            length += Math.hypot(bx - ax, by - ay);
        }
        // Only rings with a perimeter between 30 and 350 metres qualify.
        if (length < 30.0 || length > 350.0) return false;
        // The shoelace sum is twice the enclosed area, so this is 4πA/P², which is 1 for a circle.
        double circularity = 2 * Math.PI * Math.abs(area) / (length * length);
        // For example, a 50 m-radius circle gives about 1.0 and passes, while a 50 m square
        // (perimeter 200, shoelace sum 5000) gives 2π·5000/40000 ≈ 0.785 and fails.
        return circularity > 0.9;
    }

    public double routingDistanceFactor() {
        // Returns 1.00 for motorway, trunk or primary, 1.02 for secondary, 1.08 for service or
        // internal roads and 1.05 for everything else, so a residential road scales 1000 m to 1050
        // m.
        String value = roadClass.trim().toLowerCase(Locale.ROOT);
        if (Arrays.asList("motorway", "trunk", "primary", "主干道").contains(value)) return 1.00;
        if (Arrays.asList("secondary", "二级干道").contains(value)) return 1.02;
        if (Arrays.asList("service", "living_street", "内部道路", "内部路").contains(value)) return 1.08;
        return 1.05;
    }

}
