/*
 * Turns each platform fix into app state. onLocation replaces application.tracker with a Tracker
 * built from the fix, then sets application.lastStatus to a code-2 status, so only the latest fix
 * survives.
 */
package app.callback;

import android.location.Location;

import cn.zalleno.deliveryexample.DeliveryApp;

import location.LocationStatus;

import tracking.Tracker;

/**
 * 应用侧的配送定位回调：每个位置存为 application.tracker，最新状态存为 application.lastStatus。
 */
public final class AppCallback {
    public final DeliveryApp application;

    /** mode 2: forwards to the application (the only mode the app uses). */
    public AppCallback(int mode, DeliveryApp application) {
        // The mode argument is not stored; only the application is kept.
        this.application = application;
    }

    public void onLocation(Location location) {
        boolean hasAccuracy = location.hasAccuracy();
        // Accuracy gives flag 1 and a label rounded to whole metres, e.g. 12.6 gives "±13 m";
        // without accuracy the flag is 0 and the label null.
        application.tracker = new Tracker(location.getLatitude(), location.getLongitude(),
                hasAccuracy ? 1 : 0, hasAccuracy ? "±" + Math.round(location.getAccuracy()) + " m" : null);
        application.lastStatus = LocationStatus.of(2, "配送位置已更新");
    }
}
