/*
 * Pairs the arrival progress with the recorded time of the sample that reached the destination.
 */
package app.navigation;

import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;

/** The confirmed arrival handed to NavigationListener.onArrival. */
public final class ArrivalEvent {
    public final ZallenoNavigationProgress progress;
    /**
     * This is the sample's time, not the time the event was delivered.
     */
    public final long arrivedAtMillis;

    public ArrivalEvent(ZallenoNavigationProgress progress, long arrivedAtMillis) {
        this.progress = progress;
        this.arrivedAtMillis = arrivedAtMillis;
    }
}
