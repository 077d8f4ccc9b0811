package cn.zalleno.mapsdk.internal;

/** The position state at a given time: whether it can be trusted, speed, locked heading, accuracy. */
public final class LocationEstimate {
    public final boolean valid;
    public final double speed;
    /** Locked heading in degrees, NaN while none is locked. */
    public final double bearing;
    public final double accuracy;
    /** Recording time of the fix behind the estimate, identifying "the same fix". */
    public final long fixStamp;

    public LocationEstimate(boolean valid, double speed, double bearing, double accuracy, long fixStamp) {
        this.valid = valid;
        this.speed = speed;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.fixStamp = fixStamp;
    }
}
