// Stand-in for MapLibre Android's org.maplibre.android.snapshotter.MapSnapshotter: the two R8-named lambda bodies
// (a: error, b: snapshot ready) that hand a result to the pending callback and then reset it.
package org.maplibre.android.snapshotter;

public class MapSnapshotter {
    public interface SnapshotReadyCallback {
        void onSnapshotReady(MapSnapshot snapshot);
    }

    public interface ErrorHandler {
        void onError(String error);
    }

    public SnapshotReadyCallback callback;
    public ErrorHandler errorHandler;

    public static void a(MapSnapshotter snapshotter, String error) {
        if (snapshotter.errorHandler != null) {
            snapshotter.errorHandler.onError(error);
        }
        snapshotter.reset();
    }

    public static void b(MapSnapshotter snapshotter, MapSnapshot snapshot) {
        if (snapshotter.callback != null) {
            snapshotter.callback.onSnapshotReady(snapshot);
        }
        snapshotter.reset();
    }

    void reset() {
        callback = null;
        errorHandler = null;
    }
}
