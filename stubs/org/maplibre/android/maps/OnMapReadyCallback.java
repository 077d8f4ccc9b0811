// Stand-in for MapLibre Native Android's org.maplibre.android.maps.OnMapReadyCallback.
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
