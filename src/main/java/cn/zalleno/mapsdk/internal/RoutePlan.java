package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoRoute;

/** One planned route handed to NavigationTrack (NavigationTask case 1). */
public final class RoutePlan {
    public final ZallenoRoute route;

    public RoutePlan(ZallenoRoute route) {
        this.route = route;
    }
}
