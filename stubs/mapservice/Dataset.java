// Part of the map-service stand-in (see MapServiceStandIn): reads the dataset files <id>.json in its folder.
package mapservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Dataset {
    public final File dir;

    public Dataset(File dir) {
        this.dir = dir;
    }

    /** The dataset file as written, or null when there is no dataset with this id. */
    public JsonObject load(String id) throws IOException {
        File file = new File(dir, id + ".json");
        if (!id.matches("[A-Za-z0-9_-]+") || !file.isFile()) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * The roads of a dataset with their named points resolved to [lat, lon] pairs, in the shape the SDK reads:
     * {id, name, class, oneWay, speedKph, isolated, points, navigationRules{noUTurn, turns[{latitude, longitude,
     * bearing, type}]}}. Null for an unknown dataset.
     */
    public JsonArray roads(String id) throws IOException {
        JsonObject data = load(id);
        if (data == null) return null;
        JsonObject points = data.getAsJsonObject("points");
        JsonArray roads = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("roads")) {
            JsonObject source = item.getAsJsonObject();
            JsonObject road = new JsonObject();
            road.add("id", source.get("id"));
            road.add("name", source.get("name"));
            road.add("class", source.get("class"));
            road.addProperty("oneWay", source.has("oneWay") && source.get("oneWay").getAsBoolean());
            road.add("speedKph", source.get("speedKph"));
            road.addProperty("isolated", source.has("isolated") && source.get("isolated").getAsBoolean());
            JsonArray line = new JsonArray();
            for (JsonElement name : source.getAsJsonArray("path")) line.add(points.get(name.getAsString()));
            road.add("points", line);
            JsonObject rules = new JsonObject();
            JsonObject given = source.getAsJsonObject("navigationRules");
            rules.addProperty("noUTurn", given != null && given.has("noUTurn") && given.get("noUTurn").getAsBoolean());
            JsonArray turns = new JsonArray();
            if (given != null && given.has("turns")) {
                for (JsonElement t : given.getAsJsonArray("turns")) {
                    JsonObject rule = t.getAsJsonObject();
                    JsonArray at = points.getAsJsonArray(rule.get("at").getAsString());
                    JsonObject turn = new JsonObject();
                    turn.add("latitude", at.get(0));
                    turn.add("longitude", at.get(1));
                    turn.add("bearing", rule.get("bearing"));
                    turn.add("type", rule.get("type"));
                    turns.add(turn);
                }
            }
            rules.add("turns", turns);
            road.add("navigationRules", rules);
            roads.add(road);
        }
        return roads;
    }
}
