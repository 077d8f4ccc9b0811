/*
 * Builds the road-events URL from every point of the success callback's route and runs the GET on
 * the shared BackgroundIo thread. It then posts the parsed events array or the error message to
 * handler. The returned PendingRequest wraps the task, and its cancelled flag, checked after the
 * response arrives, stops delivery.
 */
package app.navigation2;

import android.net.Uri;
import android.os.Handler;

import app.requests.PendingRequest;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * Asks the map service for the road events of a route: GET
 * {serviceUrl}/api/datasets/{datasetId}/road-events?route=lat,lon;lat,lon;... The answer
 * {"events":[...]} reaches the success callback, a failure the error callback, both on handler.
 */
public final class RoadEventsClient {
    public final String serviceUrl;
    public final String datasetId;
    public final Handler handler;

    public RoadEventsClient(String serviceUrl, String datasetId, Handler handler) {
        this.serviceUrl = serviceUrl;
        this.datasetId = datasetId;
        this.handler = handler;
    }

    /**
     * Only success.route is read; error just receives failures.
     */
    public PendingRequest fetchRoadEvents(RoadEventCallback success, RoadEventCallback error) {
        StringBuilder path = new StringBuilder();
        for (ZallenoLatLng p : success.route.getGeometry()) {
            if (path.length() > 0) path.append(';');
            // Locale.ROOT keeps the decimal point a dot, and six decimals turn 31.2304,121.4737
            // into 31.230400,121.473700.
            path.append(String.format(Locale.ROOT, "%.6f,%.6f", p.getLatitude(), p.getLongitude()));
        }
        // Trailing slashes on the service URL are stripped before "/api" is appended. The route is
        // percent-encoded except ',' and ';', which stay as separators.
        String url = serviceUrl.replaceAll("/+$", "") + "/api/datasets/" + Uri.encode(datasetId)
                + "/road-events?route=" + Uri.encode(path.toString(), ",;");
        // The one-element array lets the lambda read the request assigned after the task is built.
        // The task cannot run before execute, so request[0] is set by then.
        PendingRequest[] request = new PendingRequest[1];
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                JSONArray events = new JSONObject(get(url)).getJSONArray("events");
                if (!request[0].cancelled) handler.post(() -> success.onEvents(events));
            } catch (Exception e) {
                if (!request[0].cancelled) handler.post(() -> error.onError(String.valueOf(e.getMessage())));
            }
        }, null);
        request[0] = new PendingRequest(task);
        BackgroundIo.executor.execute(task);
        return request[0];
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any non-2xx code becomes an IOException and so reaches the error callback; for
            // example, 404 gives 404/100 = 4.
            if (code / 100 != 2) throw new java.io.IOException("HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
