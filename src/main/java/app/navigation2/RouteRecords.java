package app.navigation2;

import android.content.Context;
import android.util.AtomicFile;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Reads the record of the trip under way from files/interrupted-navigation.json. */
public final class RouteRecords {
    private RouteRecords() {
    }

    public static File file(Context context) {
        return new File(context.getFilesDir(), "interrupted-navigation.json");
    }

    /**
     * The stored record carried over to the new route when it belongs to the same trip (same
     * origin and destination); null when there is none or it is unreadable.
     */
    public static RouteRecord load(Context context, ZallenoLatLng origin, ZallenoLatLng destination, ZallenoRoute route) {
        try {
            JSONObject json = new JSONObject(new String(new AtomicFile(file(context)).readFully(), StandardCharsets.UTF_8));
            if (!same(json.optJSONArray("origin"), origin) || !same(json.optJSONArray("destination"), destination)) return null;
            return new RouteRecord(route, origin, destination, json.optString("mode", null),
                    json.optString("sessionId", null), json.getLong("startedAt"));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean same(JSONArray stored, ZallenoLatLng p) {
        return stored != null && p != null && stored.optDouble(0) == p.getLatitude() && stored.optDouble(1) == p.getLongitude();
    }
}
