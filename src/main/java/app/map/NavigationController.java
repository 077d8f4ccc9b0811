/*
 * Extends MapController with a route line and markers drawn in drawLayers, a manual camera applied
 * by updateCamera, and eased zoom animations. showRoute stores the route and calls refreshRoute,
 * which sets the three stroke paints from routeStyle while routeStyleApplied is false, then
 * invalidates the overlay. The route is drawn only while routeVisible is set. Gestures go to
 * userCameraListener. Each public method reaches checkMainThread, so it must run on the main
 * thread before destroy.
 */
package app.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.engine.LineGeometry;
import app.geo.CameraPosition;
import app.geo.RouteStyle;
import app.geo.Wgs84Point;
import app.geometry.CoordinateBounds;
import app.math.CameraModeListener;
import app.math.UserCameraListener;

import cn.zalleno.mapsdk.internal.CoordinateContext;
import cn.zalleno.mapsdk.internal.MarkerSpec;

import java.util.ArrayList;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;

/** The navigation map: camera mode, route line, markers and the map's own controls. */
public final class NavigationController extends MapController {
    public final MapUiController ui;
    public CameraMode cameraMode = CameraMode.AUTO;
    public CameraPosition manualCamera;
    public CameraModeListener cameraModeListener;
    public UserCameraListener userCameraListener;
    public RouteStyle routeStyle = new RouteStyle();
    /**
     * Clear it to make refreshRoute read routeStyle again; while true the paints keep their
     * settings.
     */
    public boolean routeStyleApplied;
    public boolean routeVisible;
    /**
     * Zoom of the running animation; LocationSnapshot clears it when that animation ends, if the
     * value still matches.
     */
    public Float targetZoom;
    public LineGeometry routeLine;
    public CoordinateBounds routeBounds;
    public final ArrayList<MapMarker> markers = new ArrayList<>();
    private final Paint casing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NavigationController(MapView view, MapLibreMap map, CoordinateContext coordinateContext) {
        super(view, map, coordinateContext);
        // Must follow super: MapUiController reads view and map and adds its buttons above the
        // overlay.
        ui = new MapUiController(this);
    }

    public void checkState() {
        checkMainThread();
    }

    /** Applies the manual camera, if any: at once, or eased over 300 ms. */
    public void updateCamera(boolean immediate) {
        checkState();
        // Without a manual camera nothing is applied and the camera stays as it is.
        if (manualCamera == null) {
            return;
        }
        if (immediate) {
            // The immediate path goes through applyCameraUpdate, which also invalidates the
            // overlay; the eased path eases the map over 300 ms instead.
            moveCamera(new MapCameraUpdate(manualCamera, null));
        } else {
            Wgs84Point t = manualCamera.target;
            map.easeCamera(CameraUpdateFactory.newCameraPosition(new org.maplibre.android.camera.CameraPosition(
                    new LatLng(t.latitude, t.longitude), manualCamera.zoom, manualCamera.tilt, manualCamera.bearing)), 300, null);
        }
    }

    public void showRoute(LineGeometry line, CoordinateBounds bounds) {
        checkState();
        routeLine = line;
        routeBounds = bounds;
        refreshRoute();
    }

    /** Pushes the route style to the paints once per new style, and redraws the route layer. */
    public void refreshRoute() {
        checkState();
        if (!routeStyleApplied) {
            // Density × 6 × routeStyle.width, e.g. density 3 and width 1 give 18 px: halo 54 px,
            // casing 22 px, dashes 36 on and 18 off.
            float width = view.getResources().getDisplayMetrics().density * 6f * routeStyle.width;
            halo.setStyle(Paint.Style.STROKE);
            halo.setColor(routeStyle.fillColor);
            halo.setStrokeWidth(width * 3f);
            casing.setStyle(Paint.Style.STROKE);
            casing.setColor(routeStyle.outlineColor);
            casing.setStrokeWidth(width + 4f);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(routeStyle.lineColor);
            line.setStrokeWidth(width);
            line.setPathEffect(routeStyle.dashed ? new DashPathEffect(new float[] {width * 2, width}, 0) : null);
            // Round caps and joins keep the ends and corners of the wide strokes smooth.
            for (Paint p : new Paint[] {halo, casing, line}) {
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setStrokeJoin(Paint.Join.ROUND);
            }
            routeStyleApplied = true;
        }
        overlay.invalidate();
    }

    public MapMarker addMarker(MarkerSpec spec) {
        checkState();
        MapMarker marker = new MapMarker(spec.position, spec.title);
        markers.add(marker);
        overlay.invalidate();
        return marker;
    }

    public void moveCamera(MapCameraUpdate update) {
        applyCameraUpdate(update);
    }

    public void animate(CameraTarget target, long durationMs, LocationSnapshot callback) {
        checkState();
        org.maplibre.android.camera.CameraPosition now = map.getCameraPosition();
        // A null point keeps the current target; tilt and bearing come from the current camera, so
        // only target and zoom change.
        LatLng point = target.point == null ? now.target : new LatLng(target.point.latitude, target.point.longitude);
        map.easeCamera(CameraUpdateFactory.newCameraPosition(new org.maplibre.android.camera.CameraPosition(
                point, target.zoom, now.tilt, now.bearing)), (int) durationMs, callback);
        overlay.postInvalidateOnAnimation();
    }

    @Override
    protected void onGesture(boolean active) {
        if (userCameraListener != null) {
            userCameraListener.onUserCameraChanged(active);
        }
    }

    @Override
    protected void drawLayers(Canvas canvas, Paint paint) {
        LineGeometry route = routeLine;
        // A line needs at least two points; a shorter or hidden route is skipped, but markers
        // still draw.
        if (route != null && routeVisible && route.coords.length >= 2) {
            Path path = new Path();
            for (int i = 0; i < route.coords.length; i++) {
                // Each row is projected under the current camera, so the path is rebuilt on every
                // draw.
                PointF p = toScreen(route.coords[i][0], route.coords[i][1]);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            // Widest first: halo, then casing, then the line on top.
            canvas.drawPath(path, halo);
            canvas.drawPath(path, casing);
            canvas.drawPath(path, line);
        }
        float density = view.getResources().getDisplayMetrics().density;
        // The shared paint may carry state from earlier drawing, so it is reset before the
        // markers.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        for (MapMarker marker : markers) {
            PointF p = toScreen(marker.position.latitude, marker.position.longitude);
            paint.setColor(0xFFD93025);
            // An 8 dp circle centred 14 dp above the point, with a stem up 8 dp to meet it; the
            // title sits 12 dp right and 10 dp up.
            canvas.drawCircle(p.x, p.y - 14 * density, 8 * density, paint);
            canvas.drawLine(p.x, p.y, p.x, p.y - 8 * density, paint);
            if (marker.title != null) {
                paint.setColor(0xFF202124);
                canvas.drawText(marker.title, p.x + 12 * density, p.y - 10 * density, paint);
            }
        }
    }
}
