package app.math;

import app.geo.CameraPosition;

import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;

/** A manual camera holds the view still; without one the camera may follow the driver again. */
public final class CameraModeListener {
    public final DeliveryNavigationActivity activity;

    public CameraModeListener(DeliveryNavigationActivity activity) {
        this.activity = activity;
    }

    public void onCameraModeChanged(CameraPosition manualCamera) {
        DeliveryNavigationActivity activity = this.activity;
        activity.rerouteTimer.suspended = manualCamera != null;
        if (manualCamera != null) {
            activity.cameraFollowing = false;
            activity.followState.setActive(false);
        }
    }
}
