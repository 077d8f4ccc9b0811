package app.reroute;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;

/**
 * "Moving away" timer: a reroute is due once the driver has stayed off course for 2 s, with no
 * gap of over 5 s between samples.
 */
public final class RerouteState {
    public long lastSampleMillis;
    public long awaySinceMillis;

    public boolean shouldReroute(ZallenoRoute route, ZallenoLocationSample sample, boolean offCourse, long now) {
        boolean gap = lastSampleMillis != Long.MIN_VALUE && now - lastSampleMillis > 5000L;
        lastSampleMillis = now;
        if (!offCourse) {
            awaySinceMillis = -1L;
            return false;
        }
        if (awaySinceMillis < 0 || gap) awaySinceMillis = now;
        return now - awaySinceMillis >= 2000L;
    }
}
