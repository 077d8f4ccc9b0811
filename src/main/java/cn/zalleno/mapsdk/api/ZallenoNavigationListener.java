/*
 * Callbacks for navigation events: route ready, progress in two forms, rerouting, arrival, coded
 * errors and changes in active state.
 */
package cn.zalleno.mapsdk.api;

public interface ZallenoNavigationListener {
    void onRouteReady(ZallenoRoute route);
    void onProgress(ZallenoLatLng locationWgs84, double remainingMeters, String instruction);
    void onProgress(ZallenoNavigationProgress progress);
    void onRerouting();
    void onArrival();
    void onError(int code, String message);
    void onNavigationStateChanged(boolean active);
}
