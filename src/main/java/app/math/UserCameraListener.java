/*
 * Turns map gestures into follow-mode changes on the activity. A starting gesture turns off
 * following; an ending one sets the reroute timer's resume time. Both cases record the gesture
 * flag on that timer.
 */
package app.math;

import android.os.SystemClock;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;

/** A map gesture stops the camera following; it follows again 10 s after the gesture ends. */
public final class UserCameraListener {
    public final DeliveryNavigationActivity activity;

    public UserCameraListener(DeliveryNavigationActivity activity) {
        this.activity = activity;
    }

    public void onUserCameraChanged(boolean gestureActive) {
        DeliveryNavigationActivity activity = this.activity;
        activity.rerouteTimer.gestureActive = gestureActive;
        if (gestureActive) {
            activity.cameraFollowing = false;
            activity.followState.setActive(false);
        } else {
            // Uses the uptime clock: a gesture that ends at uptime 5000 ms gives a resumeAtMillis
            // of 15000.
            activity.rerouteTimer.resumeAtMillis = SystemClock.uptimeMillis() + 10_000L;
        }
    }
}
