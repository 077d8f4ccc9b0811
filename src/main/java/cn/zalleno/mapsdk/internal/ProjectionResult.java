package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** A projection onto route segment segmentIndex: the foot point and its distance. */
public final class ProjectionResult {
    public final int segmentIndex;
    public final ZallenoLatLng point;
    public final double distance;

    public ProjectionResult(int segmentIndex, ZallenoLatLng point, double distance) {
        this.segmentIndex = segmentIndex;
        this.point = point;
        this.distance = distance;
    }
}
