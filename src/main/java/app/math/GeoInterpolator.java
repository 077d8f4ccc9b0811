package app.math;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

/** Linear interpolation of a latitude between a point and a target latitude. */
public final class GeoInterpolator {
    private GeoInterpolator() {}

    /** fromLatitude is the latitude of from; t = 0 gives it, t = 1 gives toLatitude. */
    public static double interpolateLatitude(ZallenoLatLng from, double toLatitude, double t, double fromLatitude) {
        return (toLatitude - fromLatitude) * t + fromLatitude;
    }
}
