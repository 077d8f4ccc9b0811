package app.work;

import app.navigation2.RouteRecord;
import app.navigation2.RouteRecords;

import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import java.io.File;

/** Service work run on its IO executor. Kind 2 writes the route record of the trip under way. */
public final class ServiceTask implements Runnable {
    public final int kind;
    public final NavigationForegroundService service;
    public final Object payload;
    public final boolean replace;

    public ServiceTask(int kind, NavigationForegroundService service, Object payload, boolean replace) {
        this.kind = kind;
        this.service = service;
        this.payload = payload;
        this.replace = replace;
    }

    @Override
    public void run() {
        if (kind != 2) return;
        File file = RouteRecords.file(service);
        // Without replace an existing record is kept.
        if (!replace && file.exists()) return;
        try {
            GeoMath.writeAtomically(file, ((RouteRecord) payload).toJson());
        } catch (Exception ignored) {
        }
    }
}
