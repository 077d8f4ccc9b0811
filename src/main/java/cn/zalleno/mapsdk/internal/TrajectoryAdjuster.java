package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;

/**
 * Holds the displayed position while standing: a fix with known speed under 0.5 m/s that lies
 * within its accuracy of the last shown position, less than 10 s later, keeps that position.
 * Otherwise the sample's own location object is returned, which tells the caller nothing changed.
 */
public final class TrajectoryAdjuster {
    private ZallenoLatLng shown;
    private long shownAt;

    public ZallenoLatLng adjust(ZallenoLocationSample sample) {
        ZallenoLatLng location = sample.getLocation();
        if (shown != null && sample.hasSpeed() && sample.getSpeedMetersPerSecond() < 0.5f
                && sample.getRecordedAtMillis() - shownAt < 10_000L
                && GeoMath.distance(shown, location) <= sample.getAccuracyMeters()) {
            return shown;
        }
        shown = location;
        shownAt = sample.getRecordedAtMillis();
        return location;
    }
}
