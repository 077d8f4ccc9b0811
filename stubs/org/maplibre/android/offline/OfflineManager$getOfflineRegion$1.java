// Stand-in for MapLibre Android's OfflineManager.getOfflineRegion callback lambda (R8 name b). Called members only.
package org.maplibre.android.offline;

public final class OfflineManager$getOfflineRegion$1 {
    /** No region with the asked id: the caller's callback hears so. */
    public static void b(OfflineManager manager, OfflineManager.GetOfflineRegionCallback callback) {
        callback.onRegionNotFound();
    }
}
