// Stand-in for MapLibre Android's org.maplibre.android.offline.OfflineRegion: the callback types its lambdas call.
package org.maplibre.android.offline;

/**
 * Callbacks lack MapLibre's other methods, such as delete's onError.
 */
public class OfflineRegion {
    public interface OfflineRegionDeleteCallback {
        void onDelete();
    }

    public interface OfflineRegionInvalidateCallback {
        void onInvalidate();
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);
    }

    public interface OfflineRegionUpdateMetadataCallback {
        void onError(String error);
    }
}
