// Stand-in for MapLibre Native Android's org.maplibre.android.camera.CameraPosition.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/**
 * Lacks MapLibre's padding field, Builder and Parcelable support.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
