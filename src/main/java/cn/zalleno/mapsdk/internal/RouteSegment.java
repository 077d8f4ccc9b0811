package cn.zalleno.mapsdk.internal;

/** A route segment ranked by its length in metres. */
public final class RouteSegment {
    public final double distance;

    public RouteSegment(double distance) {
        this.distance = distance;
    }
}
