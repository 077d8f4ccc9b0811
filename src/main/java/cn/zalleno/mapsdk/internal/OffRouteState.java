package cn.zalleno.mapsdk.internal;

/**
 * Debounces off-route into a reroute request: off course (with the reroute check) for 3 s, or a
 * coarse deviation for 10 s, triggers at most once per 10 s. Back on course for 3 s clears the
 * deviation; a gap of over 5 s between valid estimates clears both timers.
 */
public final class OffRouteState {
    public long deviationSinceMillis;
    public long lastTriggerMillis;
    public long coarseSinceMillis;
    public long recoverySinceMillis;
    public long lastEstimateMillis;

    public boolean update(boolean offCourse, LocationEstimate estimate, long now, boolean coarseDeviation) {
        if (!estimate.valid) {
            return false;
        }
        if (lastEstimateMillis >= 0 && now - lastEstimateMillis > 5000L) {
            deviationSinceMillis = -1L;
            coarseSinceMillis = -1L;
            recoverySinceMillis = -1L;
        }
        lastEstimateMillis = now;
        if (offCourse) {
            recoverySinceMillis = -1L;
            if (deviationSinceMillis < 0) deviationSinceMillis = now;
        } else if (deviationSinceMillis >= 0) {
            if (recoverySinceMillis < 0) recoverySinceMillis = now;
            if (now - recoverySinceMillis >= 3000L) {
                deviationSinceMillis = -1L;
                recoverySinceMillis = -1L;
            }
        }
        if (coarseDeviation) {
            if (coarseSinceMillis < 0) coarseSinceMillis = now;
        } else {
            coarseSinceMillis = -1L;
        }
        boolean due = offCourse && deviationSinceMillis >= 0 && now - deviationSinceMillis >= 3000L
                || coarseSinceMillis >= 0 && now - coarseSinceMillis >= 10000L;
        if (due && now - lastTriggerMillis >= 10000L) {
            lastTriggerMillis = now;
            deviationSinceMillis = -1L;
            coarseSinceMillis = -1L;
            return true;
        }
        return false;
    }
}
