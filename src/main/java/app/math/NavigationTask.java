/*
 * Runs one of seven jobs, chosen by kind, against a target object with a payload and a sequence
 * value. Kind 0 samples a route's geometry, projects it into the map's coordinate system, computes
 * bounds and posts a RouteDisplayTask to the activity's main handler. Kind 1 records a plan to a
 * track within size limits, kind 5 writes a route as a diagnostics JSON entry, and the default
 * reports a response error to a location fusion. Kinds 2, 3 and 4 serve a navigation session: 3
 * builds a road index and posts kind 4 to apply it, and 2 reports a route failure. Sessions and
 * fusion act only when the sequence matches their current request id.
 */
package app.math;

import android.os.Handler;
import android.util.Log;

import geo.CoordinateConverter;
import app.engine.LineGeometry;
import app.engine.LocationFusion;
import app.geo.Wgs84Point;
import app.geometry.CoordinateBounds;
import common.CoordinatePair;
import common.CoordinateSystem;
import app.model.SdkError;
import app.navigation.NavigationSession;
import app.navigation.SessionTask;
import app.navigation2.DiagnosticsRecorder;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.internal.CoordinateContext;
import cn.zalleno.mapsdk.internal.NavigationTrack;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import cn.zalleno.mapsdk.internal.RoutePlan;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 5, with any other value handled as the location-fusion error
     * case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    /**
     * Kinds 2, 4 and the default compare this with the target's current request id. Kind 0 passes
     * it to RouteDisplayTask, kind 1 passes it to recordPlan, and kind 5 writes it as the entry's
     * time.
     */
    public final long sequence;

    public NavigationTask(int kind, long sequence, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.sequence = sequence;
    }

    /**
     * Same fields in a different parameter order; kind 3 uses it to post kind 4 back with the
     * session as target.
     */
    public NavigationTask(AutoCloseable target, long sequence, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.sequence = sequence;
        this.payload = payload;
    }

    @Override
    public final void run() {
        long sequence = this.sequence;
        Object payload = this.payload;
        Object target = this.target;

        switch (kind) {
            case 0: {
                DeliveryNavigationActivity activity = (DeliveryNavigationActivity) target;
                ArrayList<Wgs84Point> points = new ArrayList<>();
                List<ZallenoLatLng> geometry = ((ZallenoRoute) payload).getGeometry();
                if (!geometry.isEmpty()) {
                    // Sample at most about 4999 points, always keeping the last one
                    int step = Math.max(1, (geometry.size() + 4998) / 4999);
                    // For 12000 points the step is (12000 + 4998) / 4999 = 3, so indexes 0, 3,
                    // ..., 11997 are sampled and the final index 11999 is added below.
                    for (int i = 0; i < geometry.size(); i += step) {
                        // An interrupted job returns without posting anything, so the map is left
                        // as it was.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        ZallenoLatLng location = geometry.get(i);
                        points.add(new Wgs84Point(location.getLatitude(), location.getLongitude()));
                    }
                    // The endpoint is appended unconditionally, so it is kept even when the step
                    // skips it.
                    if (!geometry.isEmpty()) {
                        ZallenoLatLng location = geometry.get(geometry.size() - 1);
                        points.add(new Wgs84Point(location.getLatitude(), location.getLongitude()));
                    }
                    // The projected line uses every geometry point, not the sample, and has at
                    // least two rows. A one-point route repeats that point through the index
                    // clamp.
                    double[][] projected = new double[Math.max(2, geometry.size())][2];
                    for (int i = 0; i < projected.length; i++) {
                        ZallenoLatLng location = geometry.get(Math.min(i, geometry.size() - 1));
                        CoordinateContext context = activity.mapEngine.coordinateContext;
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        CoordinatePair display;
                        if (context.coordinateSystem == CoordinateSystem.WGS84) {
                            display = CoordinateConverter.toWgs84(latitude, longitude);
                        } else {
                            display = CoordinateConverter.fromWgs84(latitude, longitude);
                        }
                        projected[i][0] = display.latitude;
                        projected[i][1] = display.longitude;
                    }
                    LineGeometry line = new LineGeometry(projected);

                    // The bounds start inverted so the first point sets both extremes. They come
                    // from the sampled WGS84 points, not the projected line.
                    double minLat = 90.0;
                    double maxLat = -90.0;
                    double minLon = 180.0;
                    double maxLon = -180.0;
                    boolean hasPoint = false;

                    for (Wgs84Point point : points) {
                        hasPoint = true;
                        double lat = point.latitude;
                        minLat = Math.min(minLat, lat);
                        maxLat = Math.max(maxLat, lat);
                        double lon = point.longitude;
                        minLon = Math.min(minLon, lon);
                        maxLon = Math.max(maxLon, lon);
                    }

                    if (!hasPoint) {
                        throw new IllegalStateException("Include at least one coordinate");
                    }
                    CoordinateBounds bounds = new CoordinateBounds(
                            new Wgs84Point(minLat, minLon),
                            new Wgs84Point(maxLat, maxLon)
                    );
                    // The UI change is posted to the activity's main handler rather than made
                    // here.
                    activity.mainHandler.post(new RouteDisplayTask(activity, sequence, line, points, bounds));
                }
                // An empty geometry posts nothing.
                return;
            }

            case 1:
                RoutePlan plan = (RoutePlan) payload;
                NavigationTrack track = (NavigationTrack) target;
                try {
                    // Recording is skipped when there is no writer, 50 plans are already held, or
                    // this route would push the point total past 45000. For example, 44000
                    // recorded points plus a 1200-point route makes 45200, so that plan is
                    // dropped.
                    if ((track.writer != null) && (track.planCount < 50) && ((track.pointCount + plan.route.getGeometry().size()) <= 45000)) {
                        track.recordPlan(plan, sequence, true);
                    }
                    return;
                } catch (Exception exception) {
                    Log.w("NavigationTrack", "增补播报计划记录失败", exception);
                    return;
                }

            case 2: {
                NavigationSession controller = (NavigationSession) target;
                // Only the latest route request on a live session reacts, and an older request's
                // failure is ignored. The pending timeout callback is removed before the failure
                // is reported.
                if (!controller.released && sequence == controller.routeRequestId) {
                    controller.handler.removeCallbacks(controller.routeTimeout);
                    controller.routing = false;
                    // A null exception message falls back to "Route calculation failed".
                    controller.callback.onRouteFailed(Objects.toString(((Exception) payload).getMessage(), "Route calculation failed"));
                }
                return;
            }

            case 3: {
                List geometry = (List) payload;
                NavigationSession controller = (NavigationSession) target;
                Handler handler = controller.handler;

                try {
                    // The index is built on the thread running this task. Its result or error is
                    // posted to the session's handler, so session state changes there.
                    RoadGridIndex grid = new RoadGridIndex((ArrayList) geometry);
                    handler.post(new NavigationTask(controller, sequence, grid, 4));
                } catch (CancellationException e) {
                    // 索引构建已取消，忽略
                } catch (RuntimeException e) {
                    // Other runtime failures go to a SessionTask of kind 0 with the same sequence,
                    // while cancellation is dropped silently.
                    handler.post(new SessionTask(controller, sequence, e, 0));
                }
                return;
            }

            case 4:
                NavigationSession controller = (NavigationSession) target;
                // An index for an older request or a released session is discarded. If guidance
                // was waiting on the index, it starts as soon as the index is stored.
                if (!controller.released && sequence == controller.indexRequestId) {
                    controller.roadIndex = (RoadGridIndex) payload;
                    controller.indexFuture = null;
                    if (controller.waitingForIndex) {
                        controller.startGuidance();
                    }
                }
                return;

            case 5:
                ZallenoRoute route = (ZallenoRoute) payload;
                // The route is written as [latitude, longitude] pairs plus steps that each hold a
                // geometry index and an instruction.
                DiagnosticsRecorder recorder = (DiagnosticsRecorder) target;
                try {
                    JSONArray geometryJson = new JSONArray();
                    JSONArray stepsJson = new JSONArray();

                    for (ZallenoLatLng location : route.getGeometry()) {
                        geometryJson.put(new JSONArray().put(location.getLatitude()).put(location.getLongitude()));
                    }

                    for (ZallenoRouteStep step : route.getSteps()) {
                        stepsJson.put(new JSONObject()
                                .put("index", step.getGeometryIndex())
                                .put("instruction", step.getInstruction()));
                    }

                    recorder.write(DiagnosticsRecorder.newEntry("route")
                            .put("time", sequence)
                            .put("geometry", geometryJson)
                            .put("steps", stepsJson));
                } catch (JSONException e) {
                    // Ignore JSON errors
                }
                return;

            default:
                JSONException exception = (JSONException) payload;
                LocationFusion fusion = (LocationFusion) target;

                // The error is reported only for the current request while fusion is running and
                // not released. The requesting flag is cleared first, and the report uses code
                // 2005 with the JSON exception's message.
                if ((sequence == fusion.requestId) && fusion.running && !fusion.released) {
                    fusion.requesting = false;
                    fusion.reportError("", new SdkError(2005, "INVALID_RESPONSE", exception.getMessage(), ""));
                }
        }
    }
}
