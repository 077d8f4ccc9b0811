// Stand-in for MapLibre Native Android's org.maplibre.android.maps.MapLibreMap: keeps the camera
// and runs eased camera transitions over time; it renders nothing.
package org.maplibre.android.maps;

import android.os.SystemClock;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public final class MapLibreMap {
    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 1, 0, 0);
    private CameraPosition from;
    private CameraPosition to;
    private long startedAt;
    private long duration;
    private CancelableCallback callback;
    private final Runnable finisher = this::finishTransition;

    MapLibreMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        if (to != null) {
            // Progress is linear in elapsed time, whereas MapLibre's easeCamera applies an easing
            // curve by default.
            double t = Math.min(1.0, (SystemClock.uptimeMillis() - startedAt) / (double) duration);
            camera = t >= 1.0 ? to : mix(from, to, t);
        }
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelTransitions();
        camera = update.getCameraPosition(this);
        view.invalidate();
    }

    public void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelTransitions();
        from = camera;
        to = update.getCameraPosition(this);
        startedAt = SystemClock.uptimeMillis();
        duration = Math.max(1, durationMs);
        this.callback = callback;
        view.postDelayed(finisher, duration);
    }

    /** Stops a running transition where it is now and reports it cancelled. */
    public void cancelTransitions() {
        if (to == null) {
            return;
        }
        getCameraPosition();
        CancelableCallback pending = callback;
        to = null;
        callback = null;
        view.removeCallbacks(finisher);
        if (pending != null) {
            pending.onCancel();
        }
    }

    private void finishTransition() {
        if (to == null) {
            return;
        }
        camera = to;
        to = null;
        CancelableCallback pending = callback;
        callback = null;
        view.invalidate();
        if (pending != null) {
            pending.onFinish();
        }
    }

    private static CameraPosition mix(CameraPosition a, CameraPosition b, double t) {
        double turn = ((b.bearing - a.bearing) % 360 + 540) % 360 - 180;
        return new CameraPosition(
                new LatLng(a.target.getLatitude() + (b.target.getLatitude() - a.target.getLatitude()) * t,
                        a.target.getLongitude() + (b.target.getLongitude() - a.target.getLongitude()) * t),
                a.zoom + (b.zoom - a.zoom) * t, a.tilt + (b.tilt - a.tilt) * t,
                ((a.bearing + turn * t) % 360 + 360) % 360);
    }
}
