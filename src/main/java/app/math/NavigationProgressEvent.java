package app.math;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;

/** One progress update for the navigation screen: the progress and the WGS84 location. */
public final class NavigationProgressEvent {
    public final ZallenoNavigationProgress progress;
    public final ZallenoLatLng location;

    public NavigationProgressEvent(ZallenoNavigationProgress progress, ZallenoLatLng location) {
        this.progress = progress;
        this.location = location;
    }
}
