package app.map;

import org.maplibre.android.maps.MapLibreMap;

/** Ends a zoom animation: the pending zoom it set is cleared once it stops. */
public final class LocationSnapshot implements MapLibreMap.CancelableCallback {
    public final NavigationController controller;
    public final float zoom;

    public LocationSnapshot(NavigationController controller, float zoom) {
        this.controller = controller;
        this.zoom = zoom;
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    @Override
    public void onFinish() {
        Float pending = controller.targetZoom;
        if (pending != null && pending == zoom) {
            controller.targetZoom = null;
        }
    }
}
