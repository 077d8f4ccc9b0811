// Stand-in for MapLibre Android's OfflineRegion.updateMetadata error lambda (R8 name b).
package org.maplibre.android.offline;

public final class OfflineRegion$updateMetadata$1 {
    public static void b(OfflineRegion.OfflineRegionUpdateMetadataCallback callback, String error) {
        callback.onError(error);
    }
}
