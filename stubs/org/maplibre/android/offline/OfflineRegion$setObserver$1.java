// Stand-in for MapLibre Android's OfflineRegion.setObserver callback lambdas (R8 names b: error, c: status).
package org.maplibre.android.offline;

public final class OfflineRegion$setObserver$1 {
    public static void b(OfflineRegion.OfflineRegionObserver observer, OfflineRegionError error) {
        observer.onError(error);
    }

    public static void c(OfflineRegion.OfflineRegionObserver observer, OfflineRegionStatus status) {
        observer.onStatusChanged(status);
    }
}
