/*
 * Copies one android.location.Location into plain fields at construction, so later changes to that
 * Location object do not reach the record.
 */
package app.common;

import android.location.Location;

/** One raw fix (or a location error) as the navigation trace records it. */
public final class LocationMeasurement {
    public long fixTime;
    public double latitude, longitude;
    public float accuracy;
    public String provider;
    public boolean hasSpeed, hasBearing;
    public float speed, bearing;
    /**
     * NaN means no accuracy was reported; only the constructor's hasSpeedAccuracy and
     * hasBearingAccuracy checks replace it.
     */
    public float speedAccuracy = Float.NaN, bearingAccuracy = Float.NaN;
    /**
     * The constructor does not set these, so a record built from a fix keeps 0 and null.
     */
    public int errorCode;
    public String errorMessage;

    public LocationMeasurement(Location location) {
        fixTime = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        provider = location.getProvider();
        hasSpeed = location.hasSpeed();
        speed = location.getSpeed();
        hasBearing = location.hasBearing();
        bearing = location.getBearing();
        if (location.hasSpeedAccuracy()) speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
        if (location.hasBearingAccuracy()) bearingAccuracy = location.getBearingAccuracyDegrees();
    }
}
