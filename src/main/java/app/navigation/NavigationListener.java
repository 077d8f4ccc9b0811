/*
 * Navigator calls recordLocation for every fix. For accepted fixes it then calls
 * recordNavigationSample and onNavigationProgress, followed by onArrival or onRerouteStarted.
 * onRouteChanged or onRerouteFailed ends a reroute.
 */
package app.navigation;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.MapMatchResult;
import cn.zalleno.mapsdk.internal.NavigationStatus;

import app.common.LocationMeasurement;

import java.util.Map;

/** Callbacks from the navigator (and its voice guide) to the owner of a trip. */
public interface NavigationListener {
    void onRouteChanged(ZallenoRoute newRoute);

    void onArrival(ArrivalEvent event);

    void onStatusUpdate(NavigationStatus event);

    void onEvent(String kind, String title, int delay, String body, LocationEstimate target, Double heading, Map metadata);

    void onNotice(String code, String message, int timeout, Map data);

    void onWarning(String message);

    void onRerouteStarted();

    void recordNavigationSample(ZallenoLocationSample sample, MapMatchResult match, NavigationSnapshot snapshot);

    void onRerouteFailed(String reason);

    void onNavigationProgress(NavigationSnapshot snapshot);

    /**
     * accepted is false and reason is "stale" when the engine returned no snapshot; no other
     * callback follows for that fix.
     */
    void recordLocation(LocationMeasurement measurement, boolean accepted, String reason);
}
