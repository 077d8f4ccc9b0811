// Stand-in for MapLibre Android's org.maplibre.android.offline.OfflineRegionStatus (passed through only).
package org.maplibre.android.offline;

public class OfflineRegionStatus {
}
