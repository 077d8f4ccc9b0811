package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** A road-matching result: the (snapped) location, the road, its distance and the lead over the runner-up. */
public final class MapMatchResult {
    public final ZallenoLatLng location;
    /** -1 when no road is near. */
    public final long roadId;
    /** Metres to the road, NaN when there is none. */
    public final double distance;
    public final double margin;
    public final boolean matched;

    public MapMatchResult(ZallenoLatLng location, long roadId, double distance, double margin, boolean matched) {
        this.location = location;
        this.roadId = roadId;
        this.distance = distance;
        this.margin = margin;
        this.matched = matched;
    }
}
