// Stand-in for MapLibre Android's org.maplibre.android.offline.OfflineRegionError (passed through only).
package org.maplibre.android.offline;

public class OfflineRegionError {
}
