package app.navigation2;

import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

/**
 * A background result posted to the service's handler. Kind 0 (track upload done) and 1 (upload failed) end that
 * start of the service unless it is navigating; kind 2 reports a failed offline route load of the current
 * generation (id).
 */
public final class NavigationResultTask implements Runnable {
    public final NavigationForegroundService service;
    public final int id;
    public final int kind;

    public NavigationResultTask(NavigationForegroundService service, int id, int kind) {
        this.service = service;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2) {
            if (!service.isNavigating()) service.stopSelf(id);
        } else if (id == service.offlineGeneration) {
            service.offlineRoute = null;
            service.recordError("OFFLINE_ROUTE_FAILED", "离线路线不可用");
        }
    }
}
