package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import java.util.List;

/** Decides whether the driver follows the route's direction (tracking) or drives against it. */
public final class GuidanceState {
    public GuidanceMode mode;
    /** Remaining distance at the last moving update, NaN before one. */
    public double lastDistanceMeters;

    /**
     * Approaching the start resets to confirming, arrival counts as tracking. While moving, a
     * locked heading within 60° of the nearest route segment confirms tracking and one 120° or more
     * off it asks for a turn-around; without a locked heading the remaining distance decides
     * (falling by over 2 m tracks, rising by over 10 m turns around).
     */
    public void update(ZallenoRoute route, ZallenoNavigationProgress progress, LocationEstimate estimate,
            ZallenoLatLng destination) {
        double remaining = progress.getRemainingMeters();
        if (progress.isApproachingStart()) {
            mode = GuidanceMode.CONFIRMING;
            lastDistanceMeters = Double.NaN;
            return;
        }
        if (progress.hasArrived()) {
            mode = GuidanceMode.TRACKING;
            lastDistanceMeters = remaining;
            return;
        }
        if (!estimate.valid || !(estimate.speed >= 1.2)) {
            return;
        }
        List<ZallenoLatLng> geometry = route.getGeometry();
        if (Double.isFinite(estimate.bearing) && geometry.size() >= 2) {
            int i = GeoMath.nearestSegment(geometry, progress.getLocation());
            double diff = GeoMath.angleDiff(GeoMath.bearing(geometry.get(i), geometry.get(i + 1)), estimate.bearing);
            if (diff <= 60.0) {
                mode = GuidanceMode.TRACKING;
            } else if (diff >= 120.0) {
                mode = GuidanceMode.TURN_AROUND;
            }
        } else if (Double.isFinite(lastDistanceMeters)) {
            if (remaining < lastDistanceMeters - 2.0) {
                mode = GuidanceMode.TRACKING;
            } else if (remaining > lastDistanceMeters + 10.0) {
                mode = GuidanceMode.TURN_AROUND;
            }
        }
        lastDistanceMeters = remaining;
    }

    public boolean isTracking() {
        return mode == GuidanceMode.TRACKING;
    }
}
