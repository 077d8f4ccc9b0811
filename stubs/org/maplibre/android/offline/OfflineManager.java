// Stand-in for MapLibre Android's org.maplibre.android.offline.OfflineManager (the real AAR cannot go on a Maven class
// path, and the callers use its R8-renamed static lambda bodies). Called members only.
package org.maplibre.android.offline;

public class OfflineManager {
    public interface MergeOfflineRegionsCallback {
        void onError(String error);
    }

    public interface GetOfflineRegionCallback {
        void onRegionNotFound();
    }

    /** Merge failed: the error goes to the caller's callback. */
    public static void b(MergeOfflineRegionsCallback callback, String error) {
        callback.onError(error);
    }
}
