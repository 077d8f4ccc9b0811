/*
 * Holds a range-checked WGS84 coordinate and converts GCJ-02 or BD-09 input into one.
 * fromCoordinate converts BD-09 to GCJ-02 inline and checks that the result lies inside the
 * converter's region. It then hands GCJ-02 to CoordinateConverter for the WGS84 step. WGS84 input
 * goes straight to the validating constructor.
 */
package cn.zalleno.mapsdk.delivery;

import cn.zalleno.mapsdk.api.ZallenoLatLng;

import geo.CoordinateConverter;

import common.CoordinatePair;
import common.CoordinateSystem;

import java.util.Objects;

import java.io.Serializable;

/** WGS84 delivery waypoint. */
public final class DeliveryPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    public final double latitude;
    public final double longitude;

    private DeliveryPoint(double latitude, double longitude) {
        // Rejects NaN and infinities; the bounds are inclusive, so latitude 90 and longitude -180
        // are accepted.
        if (!Double.isFinite(latitude) || !Double.isFinite(longitude)
                || Math.abs(latitude) > 90 || Math.abs(longitude) > 180)
            throw new IllegalArgumentException("Invalid WGS84 coordinate");
        this.latitude = latitude; this.longitude = longitude;
    }

    public static DeliveryPoint wgs84(double latitude, double longitude) {
        return new DeliveryPoint(latitude, longitude);
    }

    /** Converts a GCJ-02 coordinate to WGS84. */
    public static DeliveryPoint fromGcj02(double gcjLatitude, double gcjLongitude) {
        return fromCoordinate(new CoordinatePair(gcjLatitude, gcjLongitude, CoordinateSystem.GCJ02));
    }

    public static DeliveryPoint fromCoordinate(CoordinatePair source) {
        Objects.requireNonNull(source, "source");
        CoordinatePair wgs84 = source;
        // Any system other than WGS84 or BD09 is treated as GCJ-02 and converted directly.
        if (source.system != CoordinateSystem.WGS84) {
            if (source.system == CoordinateSystem.BD09) {
                double bdLatitude = source.latitude;
                double bdLongitude = source.longitude;
                if (!Double.isFinite(bdLatitude) || !Double.isFinite(bdLongitude)
                        || Math.abs(bdLatitude) > 90 || Math.abs(bdLongitude) > 180)
                    throw new IllegalArgumentException("INVALID_COORDINATE: finite latitude/longitude required");
                // BD-09 to GCJ-02
                double x = bdLongitude - 0.0065;
                // Together with the line above, this removes the BD-09 shift, so BD-09 (39.915,
                // 116.404) gives x = 116.3975 and y = 39.909; z and theta then correct the polar
                // radius and angle.
                double y = bdLatitude - 0.006;
                double z = Math.hypot(x, y) - Math.sin(y * 52.35987755982988) * 2e-05;
                double theta = Math.atan2(y, x) - Math.cos(x * 52.35987755982988) * 3e-06;
                // Longitude lies on the x axis, so latitude comes from the sine and longitude from
                // the cosine.
                double gcjLatitude = Math.sin(theta) * z;
                double gcjLongitude = Math.cos(theta) * z;
                // Only the BD-09 path checks the region here; GCJ-02 input reaches the converter
                // without this check.
                if (!CoordinateConverter.isInConversionRegion(gcjLatitude, gcjLongitude))
                    throw new IllegalArgumentException("COORDINATE_REGION: outside GCJ conversion model; verify the original coordinate system");
                source = new CoordinatePair(gcjLatitude, gcjLongitude, CoordinateSystem.GCJ02);
            }
            wgs84 = CoordinateConverter.gcj02ToWgs84(source.latitude, source.longitude);
        }
        // The constructor also validates the converted result, so an out-of-range output throws.
        return new DeliveryPoint(wgs84.latitude, wgs84.longitude);
    }

    /**
     * Constant, because every factory stores values already converted to WGS84.
     */
    public String getCoordinateSystem() { return "WGS84"; }
    public ZallenoLatLng toLatLng() { return new ZallenoLatLng(latitude, longitude); }
}
