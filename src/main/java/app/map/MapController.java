/*
 * Wraps a MapLibre map and draws a custom Overlay view over it. After each camera move the overlay
 * is invalidated, so onDraw re-projects everything through toScreen under the new camera. Touches
 * on the overlay become pans via panBy and are reported to subclasses through onGesture.
 * Subclasses draw through drawLayers, which runs before the location dot. applyCameraUpdate and
 * enableTracking call checkMainThread first, which also rejects use after destroy.
 */
package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.geo.CameraPosition;
import app.geo.Wgs84Point;
import app.navigation.tasks.DispatchRunnable;

import cn.zalleno.mapsdk.internal.CoordinateContext;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;

/**
 * The map as the app drives it: camera, location indicator with its accuracy ring, and location
 * tracking. Draws its own layer (indicator, and what subclasses add) over the map view.
 */
public class MapController {
    /**
     * Each mode carries a fixed integer code: 0, 1 and 2.
     */
    public enum TrackingMode {
        NONE(0), CENTER_ONCE(1), FOLLOW(2);

        public final int value;

        TrackingMode(int value) {
            this.value = value;
        }
    }

    public final MapView view;
    public final MapLibreMap map;
    public final CoordinateContext coordinateContext;
    public final Overlay overlay;
    /**
     * Pixels as left, top, right, bottom; toScreen shifts the centre by them, so the camera target
     * sits in the middle of the padded area.
     */
    public final int[] padding = new int[4];
    /**
     * The fix the overlay draws its indicator for; while null no indicator is drawn.
     */
    public Location lastLocation;
    public boolean locationEnabled = true;
    public TrackingMode trackingMode = TrackingMode.CENTER_ONCE;
    public boolean trackingEnabled;
    public boolean recenterRequested;
    public boolean hasCentered;
    public Object pendingAnimation;
    public boolean destroyed;
    public float minZoom = 3f;
    public float maxZoom = 20f;

    public MapController(MapView view, MapLibreMap map, CoordinateContext coordinateContext) {
        this.view = view;
        this.map = map;
        this.coordinateContext = coordinateContext;
        this.overlay = new Overlay(view.getContext());
        view.addView(overlay);
    }

    public void checkMainThread() {
        // Both checks throw IllegalStateException; destroy sets the flag, so a guarded call after
        // destroy fails even on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Map must be used on the main thread");
        }
        if (destroyed) {
            throw new IllegalStateException("Map is destroyed");
        }
    }

    public void updateLocationIndicator(boolean animate) {
        // Animated updates redraw on the next animation frame; otherwise a normal redraw is
        // scheduled.
        if (animate) {
            overlay.postInvalidateOnAnimation();
        } else {
            overlay.invalidate();
        }
    }

    public void updateAccuracyRing() {
        overlay.invalidate();
    }

    /** Asks the next location to recentre the map and keeps tracking it. */
    public void enableTracking() {
        checkMainThread();
        trackingEnabled = true;
        recenterRequested = true;
        view.post(new DispatchRunnable(5, this));
    }

    public Wgs84Point toPoint(Location location) {
        return new Wgs84Point(location.getLatitude(), location.getLongitude());
    }

    public void applyCameraUpdate(CameraUpdate update) {
        checkMainThread();
        // A null position keeps the current camera, and a focus point replaces only the target,
        // keeping zoom, tilt and bearing; update(null, P) recentres on P at the current zoom.
        CameraPosition position = update.position != null ? update.position : getCameraPosition();
        Wgs84Point target = update.focusPoint != null ? update.focusPoint : position.target;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new org.maplibre.android.camera.CameraPosition(
                new LatLng(target.latitude, target.longitude), position.zoom, position.tilt, position.bearing)));
        overlay.invalidate();
    }

    public CameraPosition getCameraPosition() {
        org.maplibre.android.camera.CameraPosition camera = map.getCameraPosition();
        return new CameraPosition(new Wgs84Point(camera.target.getLatitude(), camera.target.getLongitude()),
                (float) camera.zoom, (float) camera.tilt, (float) camera.bearing);
    }

    /** Screen point of a WGS84 position under the current camera (Web Mercator, 512 px tiles). */
    public PointF toScreen(double latitude, double longitude) {
        org.maplibre.android.camera.CameraPosition camera = map.getCameraPosition();
        // World width in pixels at this zoom, 512 × 2^zoom: zoom 0 is 512 px, zoom 10 is 524288
        // px. Mercator x and y lie in 0..1, so their difference from the target times this is a
        // pixel offset.
        double scale = 512.0 * Math.pow(2.0, camera.zoom);
        double dx = (mercatorX(longitude) - mercatorX(camera.target.getLongitude())) * scale;
        double dy = (mercatorY(latitude) - mercatorY(camera.target.getLatitude())) * scale;
        // The offset is rotated by minus the camera bearing, so world offsets follow the rotated
        // map.
        double angle = Math.toRadians(-camera.bearing);
        // Centre of the padded area, e.g. width 1080 with left 0 and right 200 gives cx 440.
        float cx = (overlay.getWidth() + padding[0] - padding[2]) / 2f;
        float cy = (overlay.getHeight() + padding[1] - padding[3]) / 2f;
        return new PointF((float) (cx + dx * Math.cos(angle) - dy * Math.sin(angle)),
                (float) (cy + dx * Math.sin(angle) + dy * Math.cos(angle)));
    }

    /** Metres per screen pixel at a latitude under the current zoom. */
    public double metersPerPixel(double latitude) {
        // Equator circumference in metres times cos(latitude), over the world width in pixels; at
        // latitude 60 the cosine halves the value.
        return 40075016.686 * Math.cos(Math.toRadians(latitude)) / (512.0 * Math.pow(2.0, map.getCameraPosition().zoom));
    }

    public void destroy() {
        // The flag is set first, so later guarded calls fail.
        destroyed = true;
        map.cancelTransitions();
    }

    /** Subclasses hear when a user gesture on the map starts (true) and ends (false). */
    protected void onGesture(boolean active) {
    }

    /** Moves the camera against a finger drag of (dx, dy) screen pixels. */
    public void panBy(float dx, float dy) {
        org.maplibre.android.camera.CameraPosition camera = map.getCameraPosition();
        double scale = 512.0 * Math.pow(2.0, camera.zoom);
        double angle = Math.toRadians(camera.bearing);
        // Reverses toScreen: the drag is rotated by +bearing, scaled to Mercator units and
        // subtracted, so the map moves with the finger.
        double x = mercatorX(camera.target.getLongitude()) - (dx * Math.cos(angle) - dy * Math.sin(angle)) / scale;
        double y = mercatorY(camera.target.getLatitude()) - (dx * Math.sin(angle) + dy * Math.cos(angle)) / scale;
        // Inverse of mercatorY; y = 0.5 gives latitude 0.
        double latitude = Math.toDegrees(Math.atan(Math.sinh((0.5 - y) * 2 * Math.PI)));
        // Wraps longitude into -180..180, and the second modulo fixes Java's negative remainders:
        // x = 1.25 gives -90, x = -0.25 gives 90.
        double longitude = ((x * 360.0) % 360.0 + 360.0) % 360.0 - 180.0;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new org.maplibre.android.camera.CameraPosition(
                new LatLng(latitude, longitude), camera.zoom, camera.tilt, camera.bearing)));
        overlay.invalidate();
    }

    /** Subclasses draw under the location indicator. */
    protected void drawLayers(Canvas canvas, Paint paint) {
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        // Latitude is clamped to ±85.05 because Mercator y grows without bound toward the poles;
        // at latitude 0, sin is 0 and y is 0.5.
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * A child view added over the map view; it both draws the app's layer and takes the touches.
     */
    public final class Overlay extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private float lastX;
        private float lastY;

        Overlay(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onGesture(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pans by the change since the previous event; ACTION_DOWN stores the start
                    // point below, so the first move is measured from the touch-down.
                    panBy(event.getX() - lastX, event.getY() - lastY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onGesture(false);
                    break;
                default:
                    // Other actions return false and leave the last position unchanged.
                    return false;
            }
            // Stored after each handled action so the next move delta is relative to it.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Subclass layers draw first, so the location indicator stays on top.
            drawLayers(canvas, paint);
            Location location = lastLocation;
            if (location == null || !locationEnabled) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            PointF p = toScreen(location.getLatitude(), location.getLongitude());
            // The shared paint may still carry a subclass path effect, so it is reset.
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x331a73e8);
            // Ring radius in pixels is accuracy metres over metres per pixel, e.g. 20 m at 2 m/px
            // gives 10 px; a 9 dp white disc and a 6 dp blue dot go on top.
            canvas.drawCircle(p.x, p.y, (float) (location.getAccuracy() / metersPerPixel(location.getLatitude())), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(0xFF1a73e8);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }
}
