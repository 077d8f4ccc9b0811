/*
 * Downloads one dataset's road list from the map service into a local file as JSON, and parses
 * such a file into ZallenoRoad objects held in roads. fetch and open are independent: fetch writes
 * a file, open reads any given path. The live connection is kept in a volatile field, so close()
 * from another thread can disconnect a fetch that is still running.
 */
package f0;

import android.net.Uri;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The road package of one dataset: fetched from the map service into a kept copy, and opened from that copy.
 * close() aborts a fetch in flight.
 */
public final class OfflineSession {
    public final String serviceUrl;
    public final String datasetId;
    /**
     * Sent as request properties on every fetch.
     */
    public final Map<String, String> headers;
    public ArrayList<ZallenoRoad> roads;
    volatile HttpURLConnection connection;

    public OfflineSession(String serviceUrl, String datasetId, Map<String, String> headers, Object listener) {
        this.serviceUrl = serviceUrl;
        this.datasetId = datasetId;
        this.headers = headers;
    }

    /** GET {serviceUrl}/api/datasets/{datasetId}/roads, written whole to copy. */
    public void fetch(File copy) throws IOException, JSONException {
        HttpURLConnection http = (HttpURLConnection) new URL(serviceUrl.replaceAll("/+$", "") + "/api/datasets/"
                + Uri.encode(datasetId) + "/roads").openConnection();
        // Published before the request starts, so close() can abort it at any point.
        connection = http;
        try {
            http.setConnectTimeout(10_000);
            http.setReadTimeout(15_000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = http.getResponseCode();
            // Any status outside 200–299 throws with its code; 404 gives 4 here, for example.
            if (code / 100 != 2) throw new HttpStatusException(code, "地图服务返回 HTTP " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until the stream ends, collecting the whole body in memory.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            // The body is parsed first, so a body that is not a JSON object throws JSONException
            // before writeAtomically is called.
            GeoMath.writeAtomically(copy, new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        } finally {
            // Disconnects on success and on failure alike.
            http.disconnect();
        }
    }

    /** Reads the roads of the kept copy at path. */
    public void open(String path) throws IOException, JSONException {
        // Expects an object with a "roads" array; each road's "points" is an array of [latitude,
        // longitude] pairs.
        JSONArray items = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.UTF_8)).getJSONArray("roads");
        ArrayList<ZallenoRoad> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray line = item.getJSONArray("points");
            ArrayList<ZallenoLatLng> points = new ArrayList<>();
            for (int j = 0; j < line.length(); j++) {
                points.add(new ZallenoLatLng(line.getJSONArray(j).getDouble(0), line.getJSONArray(j).getDouble(1)));
            }
            JSONObject rules = item.optJSONObject("navigationRules");
            // Optional fields default to null for name and class, false for oneWay and isolated,
            // and 0 for speedKph; navigation rules stay raw JSON text or null.
            list.add(new ZallenoRoad(item.getLong("id"), item.optString("name", null), item.optString("class", null),
                    item.optBoolean("oneWay"), item.optDouble("speedKph", 0), points, item.optBoolean("isolated"))
                    .withNavigationRules(rules == null ? null : rules.toString()));
        }
        // Replaced only after every road parsed, so a failed open keeps the previous list.
        roads = list;
    }

    public void close() {
        // Read once, so a fetch replacing the field between the check and the call cannot slip
        // through.
        HttpURLConnection http = connection;
        if (http != null) http.disconnect();
    }
}
