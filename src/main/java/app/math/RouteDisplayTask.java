/*
 * Carries a prepared route to the main thread, tagged with the route sequence current when it was
 * prepared. run gives line and bounds to showRoute, unless the activity is destroyed, has no
 * navigation controller, or has moved routeSequence on since.
 */
package app.math;

import app.engine.LineGeometry;
import app.geo.Wgs84Point;
import app.geometry.CoordinateBounds;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;

import java.util.ArrayList;

/** Shows a prepared route on the main thread, unless a newer route was requested meanwhile. */
public final class RouteDisplayTask implements Runnable {
    public final DeliveryNavigationActivity activity;
    public final long sequence;
    public final LineGeometry line;
    public final ArrayList<Wgs84Point> samples;
    public final CoordinateBounds bounds;

    public RouteDisplayTask(DeliveryNavigationActivity activity, long sequence, LineGeometry line,
            ArrayList<Wgs84Point> samples, CoordinateBounds bounds) {
        this.activity = activity;
        this.sequence = sequence;
        this.line = line;
        this.samples = samples;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        DeliveryNavigationActivity activity = this.activity;
        // E.g. a task built with sequence 4 while routeSequence is now 5 returns here, so the
        // older route is never shown.
        if (activity.destroyed || sequence != activity.routeSequence || activity.navigationController == null) {
            return;
        }
        activity.navigationController.showRoute(line, bounds);
    }
}
