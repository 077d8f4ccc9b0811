/*
 * Carries one location fix: position, accuracy, speed, bearing, the accuracies of speed and
 * bearing, a timestamp and an optional mock flag. The shorter constructors chain into the
 * seven-argument one, which fills the two missing accuracies with NaN and leaves mock null. Every
 * value except mock is final. hasBearing and hasSpeed let callers check whether the raw floats
 * hold usable values before reading them.
 */
package cn.zalleno.mapsdk.api;

public final class ZallenoLocationSample {
    private final ZallenoLatLng location;
    private final float accuracyMeters;
    private final float speedMetersPerSecond;
    private final float bearingDegrees;
    private final float speedAccuracyMetersPerSecond;
    private final float bearingAccuracyDegrees;
    private final long recordedAtMillis;
    /**
     * Null when the caller did not supply it, which stays distinct from false; only the
     * eight-argument constructor sets it.
     */
    private Boolean mock;

    public ZallenoLocationSample(ZallenoLatLng location, float accuracyMeters, float speedMetersPerSecond,
            float bearingDegrees, long recordedAtMillis) {
        // NaN stands in for both accuracy values when the caller gives none.
        this(location, accuracyMeters, speedMetersPerSecond, bearingDegrees, recordedAtMillis, Float.NaN, Float.NaN);
    }

    public ZallenoLocationSample(ZallenoLatLng location, float accuracyMeters, float speedMetersPerSecond,
            float bearingDegrees, long recordedAtMillis, float speedAccuracyMetersPerSecond,
            float bearingAccuracyDegrees) {
        this.location = location;
        this.accuracyMeters = accuracyMeters;
        this.speedMetersPerSecond = speedMetersPerSecond;
        this.bearingDegrees = bearingDegrees;
        this.recordedAtMillis = recordedAtMillis;
        this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
        this.bearingAccuracyDegrees = bearingAccuracyDegrees;
    }

    public ZallenoLocationSample(ZallenoLatLng location, float accuracyMeters, float speedMetersPerSecond,
            float bearingDegrees, long recordedAtMillis, float speedAccuracyMetersPerSecond,
            float bearingAccuracyDegrees, Boolean mock) {
        this(location, accuracyMeters, speedMetersPerSecond, bearingDegrees, recordedAtMillis,
                speedAccuracyMetersPerSecond, bearingAccuracyDegrees);
        this.mock = mock;
    }

    public ZallenoLatLng getLocation() { return location; }
    public float getAccuracyMeters() { return accuracyMeters; }
    public float getSpeedMetersPerSecond() { return speedMetersPerSecond; }
    public float getBearingDegrees() { return bearingDegrees; }
    public float getSpeedAccuracyMetersPerSecond() { return speedAccuracyMetersPerSecond; }
    public float getBearingAccuracyDegrees() { return bearingAccuracyDegrees; }
    public long getRecordedAtMillis() { return recordedAtMillis; }
    public Boolean getMock() { return mock; }
    public boolean hasBearing() {
        // A bearing counts only when it is finite and in [0, 360); for example 359.9 gives true,
        // while 360, -1 or NaN give false.
        return Float.isFinite(bearingDegrees) && bearingDegrees >= 0f && bearingDegrees < 360f;
    }
    public boolean hasSpeed() {
        // Negative, infinite or NaN speeds count as absent, while zero counts as a valid speed.
        return Float.isFinite(speedMetersPerSecond) && speedMetersPerSecond >= 0f;
    }
}
