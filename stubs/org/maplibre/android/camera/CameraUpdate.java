// Stand-in for MapLibre Native Android's org.maplibre.android.camera.CameraUpdate.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap map);
}
