package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** A road segment considered for matching: foot point, distance and (penalised) cost. */
public final class MatchCandidate {
    public final RoadSegmentRef segment;
    public final ZallenoLatLng point;
    public final double distance;
    public double cost;

    public MatchCandidate(RoadSegmentRef segment, ZallenoLatLng point, double distance, double cost) {
        this.segment = segment;
        this.point = point;
        this.distance = distance;
        this.cost = cost;
    }
}
