package app.navigation2;

import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

/** Hands an offline route (NaviTask mode 2) back to the service, for the load generation it was started for. */
public final class RouteCallback {
    public final NavigationForegroundService service;
    public final ZallenoRoute activeRoute;
    public final int generation;

    public RouteCallback(NavigationForegroundService service, ZallenoRoute activeRoute, int generation) {
        this.service = service;
        this.activeRoute = activeRoute;
        this.generation = generation;
    }

    /** Worker thread. Kept as the service's offlineRoute unless a newer load or another route took over. */
    public void onRouteLoaded(ZallenoRoute route) {
        service.handler.post(() -> {
            if (generation == service.offlineGeneration && service.route == activeRoute) service.offlineRoute = route;
        });
    }
}
