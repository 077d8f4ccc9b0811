package app.navigation2;

import app.requests.PendingRequest;

import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.ConstructionAlertTracker;

import org.json.JSONArray;

/**
 * Road events (closures and construction zones) of the route being guided, fetched from the map
 * service. NavigationEventListener.onNavigationProgress drives it.
 */
public final class RoadWarningMonitor {
    public final NavigationEventListener owner;
    public final RoadEventsClient client;
    public final ConstructionAlertTracker constructionAlerts = new ConstructionAlertTracker();
    public ZallenoRoute route;
    public PendingRequest eventsRequest;
    public JSONArray events = new JSONArray();
    public long lastFetchAt = -20000L;
    public long eventsUpdatedAt = -60001L;
    public int fetchCount;
    public boolean eventsReady;
    public long lastClosureRetryAt = -20000L;

    public RoadWarningMonitor(NavigationEventListener owner, RoadEventsClient client) {
        this.owner = owner;
        this.client = client;
    }
}
