// Stand-in for MapLibre Android's org.maplibre.android.snapshotter.MapSnapshot (passed through only).
package org.maplibre.android.snapshotter;

public class MapSnapshot {
}
