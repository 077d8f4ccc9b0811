package app.navigation;

import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.MapMatchResult;
import cn.zalleno.mapsdk.internal.RelativeSide;

/** What NavigationEngine reports for one sample or moment. */
public final class NavigationSnapshot {
    public final ZallenoNavigationProgress progress;
    /** The location estimate the progress is based on. */
    public final LocationEstimate match;
    /** Side of the destination relative to the heading. */
    public final RelativeSide hint;
    /** Guidance is tracking the route, so progress can be published. */
    public final boolean reliable;
    /** The engine asks for a new route from the current fix. */
    public final boolean rerouteRequested;
    /** The road match, null when the estimate is not valid. */
    public final MapMatchResult guidance;
    /** The position estimate is valid. */
    public final boolean live;

    public NavigationSnapshot(ZallenoNavigationProgress progress, LocationEstimate match, RelativeSide hint,
            boolean reliable, boolean rerouteRequested, MapMatchResult guidance) {
        this.progress = progress;
        this.match = match;
        this.hint = hint;
        this.reliable = reliable;
        this.rerouteRequested = rerouteRequested;
        this.guidance = guidance;
        this.live = match.valid;
    }

    /** Estimated speed in m/s. */
    public double speed() {
        return match.speed;
    }
}
