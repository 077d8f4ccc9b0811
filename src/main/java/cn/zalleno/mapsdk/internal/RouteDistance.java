/*
 * Immutable pairing of a route with a distance; neither field is checked.
 */
package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoRoute;

public final class RouteDistance {
    public final ZallenoRoute route;
    public final double distance;

    public RouteDistance(ZallenoRoute route, double distance) {
        this.route = route;
        this.distance = distance;
    }
}
