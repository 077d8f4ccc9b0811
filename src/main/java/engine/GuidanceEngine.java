package engine;

import app.navigation.NavigationEngine;
import app.navigation.NavigationSnapshot;

import bridge.RuntimeBridge;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.RoadGridIndex;

/** Runs one NavigationEngine per route on the runtime's clocks. */
public final class GuidanceEngine {
    public final RuntimeBridge bridge;
    public NavigationEngine engine;

    public GuidanceEngine(RuntimeBridge bridge) {
        this.bridge = bridge;
    }

    /** A new engine for the route; its road index matches the fixes to roads. */
    public void start(ZallenoRoute route, ZallenoLatLng destination, RoadGridIndex roadIndex) {
        engine = new NavigationEngine(route, destination);
        engine.roadIndex = roadIndex;
    }

    /**
     * Null for a stale sample. Fixes are estimated at their own time; a fix over 30 m from the
     * route line counts as a coarse deviation.
     */
    public NavigationSnapshot process(ZallenoLocationSample sample) {
        return engine.processSample(sample, sample.getRecordedAtMillis(), bridge.wallClockMillis(),
                GeoMath.isOffRoute(engine.route.getGeometry(), sample.getLocation()));
    }

    public NavigationSnapshot snapshot() {
        return engine.snapshotAt(bridge.wallClockMillis());
    }
}
