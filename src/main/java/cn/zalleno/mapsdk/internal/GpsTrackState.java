package cn.zalleno.mapsdk.internal;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;

/** GPS tracking state filled in by NavigationEngine: sample usability, smoothed speed, heading lock. */
public final class GpsTrackState {
    public double lockedHeading;
    public double lastBearing;
    public int streak;
    public ZallenoLocationSample lastSample;
    /** The last usable sample, a reference for jump checks. */
    public ZallenoLocationSample anchor;
    public boolean usable;
    public boolean speedKnown;
    public double smoothedSpeed;
    public long headingStamp;
    public long lockStamp;
    /** Estimate time of the last update. */
    public long updateStamp;
    /** Age of the last sample against the wall clock at the last update, in seconds. */
    public double ageSeconds;

    /**
     * Valid while the last sample was usable and, aged to time, is at most 5 s old. The heading is
     * the locked one (NaN when unlocked); unknown speed counts as 0.
     */
    public LocationEstimate estimateAt(long time) {
        if (lastSample == null) {
            return new LocationEstimate(false, 0.0, Double.NaN, Double.NaN, Long.MIN_VALUE);
        }
        double age = ageSeconds + Math.max(0L, time - updateStamp) / 1000.0;
        boolean valid = usable && age <= 5.0;
        return new LocationEstimate(valid, speedKnown ? smoothedSpeed : 0.0, lockedHeading,
                lastSample.getAccuracyMeters(), lastSample.getRecordedAtMillis());
    }
}
