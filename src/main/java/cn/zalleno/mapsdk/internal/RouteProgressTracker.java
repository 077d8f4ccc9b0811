package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;

import java.util.List;

/** Projection memory of one route: cumulative distances and the last accepted position along it. */
public final class RouteProgressTracker {
    public final ZallenoRoute route;
    public final List<ZallenoRouteStep> steps;
    /** Metres along the route at each geometry vertex. */
    public final double[] cumulative;
    /** Expected position along the route before the first projection; NaN afterwards. */
    public double anchorAlong = 0.0;
    public long lastStamp;
    public ZallenoLatLng lastLocation;
    public double lastAlong;
    public boolean started;
    public boolean onTrack;

    public RouteProgressTracker(ZallenoRoute route) {
        this.route = route;
        this.steps = route.getSteps();
        List<ZallenoLatLng> geometry = route.getGeometry();
        cumulative = new double[geometry.size()];
        for (int i = 1; i < geometry.size(); i++) {
            cumulative[i] = cumulative[i - 1] + GeoMath.distance(geometry.get(i - 1), geometry.get(i));
        }
    }
}
