/*
 * Converts latitude and longitude between WGS84 and GCJ-02 and tags each result with its
 * CoordinateSystem. fromWgs84 adds the offset computed in offset(), and gcj02ToWgs84 inverts that
 * offset by fixed-point iteration. Both use the same rectangular region test and leave points
 * outside it unchanged.
 */
package geo;

import common.CoordinatePair;
import common.CoordinateSystem;

/**
 * WGS84 and GCJ-02 conversion. The GCJ-02 offset model only covers the region around China;
 * points outside it are returned unchanged.
 */
public final class CoordinateConverter {
    /**
     * A and EE build the latitude-dependent radii in offset() that turn its polynomial values into
     * degrees.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordinateConverter() {}

    public static boolean isInConversionRegion(double latitude, double longitude) {
        // An inclusive latitude and longitude rectangle, not the outline of a country.
        return latitude >= 0.8293 && latitude <= 55.8271 && longitude >= 72.004 && longitude <= 137.8347;
    }

    /** Keeps a WGS84 point as it is. */
    public static CoordinatePair toWgs84(double latitude, double longitude) {
        // No arithmetic: only the system tag is set.
        return new CoordinatePair(latitude, longitude, CoordinateSystem.WGS84);
    }

    /** WGS84 to GCJ-02. */
    public static CoordinatePair fromWgs84(double latitude, double longitude) {
        if (!isInConversionRegion(latitude, longitude)) {
            // Outside the region the input comes back unchanged, though tagged GCJ02.
            return new CoordinatePair(latitude, longitude, CoordinateSystem.GCJ02);
        }
        double[] offset = offset(latitude, longitude);
        return new CoordinatePair(latitude + offset[0], longitude + offset[1], CoordinateSystem.GCJ02);
    }

    /** GCJ-02 to WGS84, refining the inverse of the offset until it is below 1e-9 degrees. */
    public static CoordinatePair gcj02ToWgs84(double latitude, double longitude) {
        if (!isInConversionRegion(latitude, longitude)) {
            return new CoordinatePair(latitude, longitude, CoordinateSystem.WGS84);
        }
        // The first guess is the GCJ-02 point itself; each round maps the guess forward and moves
        // it by how far it missed the input.
        double lat = latitude;
        double lng = longitude;
        // At most ten rounds; without convergence the tenth guess is returned.
        for (int i = 0; i < 10; i++) {
            double[] offset = offset(lat, lng);
            double dLat = latitude - (lat + offset[0]);
            double dLng = longitude - (lng + offset[1]);
            lat += dLat;
            lng += dLng;
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) break;
        }
        return new CoordinatePair(lat, lng, CoordinateSystem.WGS84);
    }

    private static double[] offset(double latitude, double longitude) {
        // The polynomials are measured from 105° east and 35° north.
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides the latitude value by the meridian radius of curvature and the longitude value
        // by the parallel's radius, then converts radians to degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {dLat, dLng};
    }
}
