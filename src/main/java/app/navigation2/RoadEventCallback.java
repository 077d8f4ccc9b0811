package app.navigation2;

import android.os.SystemClock;

import cn.zalleno.mapsdk.api.ZallenoRoute;

import org.json.JSONArray;

/**
 * Answer of a road-events fetch for one route. An answer for a route the monitor no longer
 * watches is dropped. An error only clears the request, so the next fetch may start.
 */
public final class RoadEventCallback {
    public final RoadWarningMonitor monitor;
    public final ZallenoRoute route;

    public RoadEventCallback(RoadWarningMonitor monitor, ZallenoRoute route) {
        this.monitor = monitor;
        this.route = route;
    }

    public void onEvents(JSONArray events) {
        if (monitor.route != route) return;
        monitor.events = events;
        monitor.eventsUpdatedAt = SystemClock.elapsedRealtime();
        monitor.eventsReady = true;
        monitor.fetchCount++;
        monitor.eventsRequest = null;
    }

    public void onError(String message) {
        if (monitor.route != route) return;
        monitor.eventsRequest = null;
    }
}
