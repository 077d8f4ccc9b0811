/*
 * Drives NavigationEngine with made-up location samples on a straight northbound route and checks
 * the progress snapshots it returns. Each sample goes through processSample with a later time than
 * the one before. The engine keeps state between samples, so a repeated time is dropped and
 * arrival needs a second fix near the end. One test assigns a road index to the engine directly to
 * check which road a sample is matched to.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.navigation.NavigationEngine;
import app.navigation.NavigationSnapshot;
import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class NavigationEngineTest {
    private static final double LAT0 = 21.676;
    private static final double LNG = 100.022;
    /**
     * Degrees of latitude per metre, used to place points and fixes by their distance north of
     * LAT0.
     */
    private static final double DEG_PER_M = 1.0 / 111_195.0;

    /** A straight 300 m route due north: drive on, then arrive. */
    private static ZallenoRoute straightRoute() {
        // Points at 0, 150 and 300 m north on one meridian.
        List<ZallenoLatLng> geometry = Arrays.asList(new ZallenoLatLng(LAT0, LNG),
                new ZallenoLatLng(LAT0 + 150 * DEG_PER_M, LNG), new ZallenoLatLng(LAT0 + 300 * DEG_PER_M, LNG));
        List<ZallenoRouteStep> steps = Arrays.asList(new ZallenoRouteStep("沿道路直行", 300, 0),
                new ZallenoRouteStep("到达目的地", 0, 2));
        return new ZallenoRoute(geometry, steps, 300, 30);
    }

    private static ZallenoLocationSample fix(double metersNorth, float speed, long time) {
        // Every fix lies on the route's longitude; only distance north, speed and time vary.
        return new ZallenoLocationSample(new ZallenoLatLng(LAT0 + metersNorth * DEG_PER_M, LNG), 5f, speed, 0f, time);
    }

    @Test
    public void followsStraightRouteToArrival() {
        ZallenoRoute route = straightRoute();
        NavigationEngine engine = new NavigationEngine(route, route.getGeometry().get(2));
        long t = 1_000_000L;
        double lastRemaining = Double.POSITIVE_INFINITY;
        NavigationSnapshot snapshot = null;
        // One fix every 10 m at 1 s intervals agrees with the reported 10 m/s, and remaining
        // distance must fall strictly with every fix.
        for (int m = 0; m <= 280; m += 10, t += 1000) {
            snapshot = engine.processSample(fix(m, 10f, t), t, t, false);
            assertNotNull(snapshot);
            double remaining = snapshot.progress.getRemainingMeters();
            assertTrue("remaining falls at " + m + " m", remaining < lastRemaining);
            lastRemaining = remaining;
            assertFalse(snapshot.progress.isOffRoute());
            assertFalse(snapshot.rerouteRequested);
        }
        assertTrue(snapshot.reliable);
        // The last loop fix is at 280 m, so 20 m of the 300 m route remain, within 1 m.
        assertEquals(20, lastRemaining, 1.0);
        // Arrival needs two different fixes within reach of the end: the first one only announces
        // the destination ahead, the second (standing at the end) arrives.
        snapshot = engine.processSample(fix(290, 10f, t), t, t, false);
        assertFalse(snapshot.progress.hasArrived());
        assertEquals("目的地在前方", snapshot.progress.getInstruction());
        t += 1000;
        snapshot = engine.processSample(fix(300, 0f, t), t, t, false);
        assertTrue(snapshot.progress.hasArrived());
        assertEquals("已到达目的地附近，导航结束", snapshot.progress.getInstruction());
        // The same or an older fix is dropped.
        assertNull(engine.processSample(fix(300, 0f, t), t, t, false));
    }

    @Test
    public void arrivalStepAtRouteEndIsHeldBackWhileFar() {
        List<ZallenoLatLng> geometry = straightRoute().getGeometry();
        ZallenoRoute route = new ZallenoRoute(geometry, Arrays.asList(new ZallenoRouteStep("沿道路直行", 150, 0),
                new ZallenoRouteStep("继续直行", 150, 1), new ZallenoRouteStep("到达目的地", 0, -1)), 300, 30);
        NavigationEngine engine = new NavigationEngine(route, geometry.get(2));
        NavigationSnapshot snapshot = null;
        // Fixes stop at 200 m, 100 m short of the end.
        for (long m = 0, t = 1_000_000L; m <= 200; m += 10, t += 1000) {
            snapshot = engine.processSample(fix(m, 10f, t), t, t, false);
        }
        // At 200 m the arrival step is held back, and the engine gives a
        // continue-towards-destination instruction instead.
        assertEquals("沿当前道路继续直行，前往目的地", snapshot.progress.getInstruction());
    }

    @Test
    public void roadMatchingPrefersTheRoadThatFitsTheHeading() {
        ZallenoRoute route = straightRoute();
        // Degrees of longitude per metre at this latitude; meridians draw together by
        // cos(latitude), so this is larger than DEG_PER_M.
        double east = 1.0 / (111_195.0 * Math.cos(Math.toRadians(LAT0)));
        // The route's own two-way road, and a one-way road 4 m east running south.
        ZallenoRoad along = new ZallenoRoad(1, "景洪路", "primary", false, 40, route.getGeometry());
        // The points run from the north end to the south end, so the one-way road allows only
        // southbound travel.
        ZallenoRoad oneWay = new ZallenoRoad(2, "辅路", "primary", true, 40, Arrays.asList(
                new ZallenoLatLng(LAT0 + 300 * DEG_PER_M, LNG + 4 * east), new ZallenoLatLng(LAT0, LNG + 4 * east)));
        NavigationEngine engine = new NavigationEngine(route, route.getGeometry().get(2));
        // Assigning the field directly gives the engine these two roads and no others.
        engine.roadIndex = new RoadGridIndex(new ArrayList<>(Arrays.asList(along, oneWay)));
        long t = 1_000_000L;
        // Driving north 2.5 m east of the route: the one-way road is nearer but points the wrong way.
        engine.processSample(new ZallenoLocationSample(
                new ZallenoLatLng(LAT0 + 50 * DEG_PER_M, LNG + 2.5 * east), 5f, 10f, 0f, t), t, t, false);
        // The sample is 1.5 m from the one-way road and 2.5 m from the route's road, yet the match
        // must be road 1.
        assertTrue(engine.lastMatch.matched);
        assertEquals(1L, engine.lastMatch.roadId);
    }
}
