// Stand-in for MapLibre Native Android's org.maplibre.android.maps.MapView. The real view renders
// vector tiles with OpenGL; this one draws only a plain background and hands out its map object.
package org.maplibre.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapLibreMap map = new MapLibreMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE9E5DC);
    }

    /** The map is ready once the view's message queue runs, as with the real view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    public void onDestroy() {
        map.cancelTransitions();
    }
}
