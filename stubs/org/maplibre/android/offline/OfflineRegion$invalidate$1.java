// Stand-in for MapLibre Android's OfflineRegion.invalidate callback lambda (R8 name b).
package org.maplibre.android.offline;

public final class OfflineRegion$invalidate$1 {
    public static void b(OfflineRegion region, OfflineRegion.OfflineRegionInvalidateCallback callback) {
        callback.onInvalidate();
    }
}
