// Stand-in for MapLibre Native Android's org.maplibre.android.camera.CameraUpdateFactory (only
// newCameraPosition is used).
package org.maplibre.android.camera;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return map -> position;
    }
}
