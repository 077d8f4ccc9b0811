/*
 * Turns one captured item into a journey event and appends it to the recorder. A location sample
 * becomes a "sample" entry with coordinates, accuracy, speed, bearing and recording time. Any
 * other kind becomes a "route" entry carrying the item as its text. The clocks come from the
 * creator, so the event reflects when it was captured, not when this task runs.
 */
package cn.zalleno.mapsdk.internal;

import android.util.Log;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import org.json.JSONException;
import org.json.JSONObject;

/** Appends a location sample (kind 0) or a route text event (kind 1) to a journey, on JourneyRecorder.executor. */
public final class RecordTask implements Runnable {
    public final JourneyRecorder recorder;
    public final Object item;
    public final ZallenoRoute route;
    public final long wallMillis;
    public final long elapsedMillis;
    /**
     * 0 means item is a ZallenoLocationSample; any other value treats item as route text.
     */
    public final int kind;

    public RecordTask(JourneyRecorder recorder, Object item, ZallenoRoute route, long wallMillis, long elapsedMillis,
            int kind) {
        this.recorder = recorder;
        this.item = item;
        this.route = route;
        this.wallMillis = wallMillis;
        this.elapsedMillis = elapsedMillis;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            JSONObject event;
            if (kind == 0) {
                // Kind 0 requires item to be a sample, because the cast throws otherwise and only
                // JSONException is caught below.
                ZallenoLocationSample sample = (ZallenoLocationSample) item;
                event = JourneyRecorder.entry("sample", wallMillis, elapsedMillis)
                        .put("lat", sample.getLocation().getLatitude())
                        .put("lng", sample.getLocation().getLongitude())
                        .put("accuracy", sample.getAccuracyMeters())
                        .put("speed", sample.getSpeedMetersPerSecond())
                        .put("bearing", sample.getBearingDegrees())
                        .put("recordedAt", sample.getRecordedAtMillis());
            } else {
                event = JourneyRecorder.entry("route", wallMillis, elapsedMillis).put("text", item);
            }
            // Adds the route's revision only when a route was given.
            if (route != null) event.put("routeRevision", route.getRoutingRevision());
            recorder.append(event);
        } catch (JSONException e) {
            // A failed build drops only this event.
            Log.w("JourneyRecorder", "bad event", e);
        }
    }
}
