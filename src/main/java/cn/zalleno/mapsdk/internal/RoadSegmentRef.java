package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoad;

/** One segment of a road, with its bearing from start to end. */
public final class RoadSegmentRef {
    public final ZallenoRoad road;
    public final ZallenoLatLng start;
    public final ZallenoLatLng end;
    public final double bearing;

    public RoadSegmentRef(ZallenoRoad road, ZallenoLatLng start, ZallenoLatLng end) {
        this.road = road;
        this.start = start;
        this.end = end;
        this.bearing = GeoMath.bearing(start, end);
    }
}
