// Stand-in for MapLibre Native Android's org.maplibre.android.maps.UiSettings: keeps the compass
// switch; the stand-in map draws no compass.
package org.maplibre.android.maps;

public final class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
