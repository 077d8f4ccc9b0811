/*
 * Unit tests for the value rules of the road, route, geometry and delivery navigation-parameter
 * types, run without Android. A helper builds roads with fixed attributes around a generated ring
 * of points, so each test varies only road class, name, one-way flag and shape. The tests cover
 * navigation-rules JSON parsing and what happens on blank or bad text, roundabout detection,
 * remaining-time estimates, and the validation of routing revisions, coordinates, line widths and
 * builder fields. Each test builds its own objects, so no state is shared between them.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.geo.CameraPosition;
import app.geo.PolylineOptions;
import app.geo.Wgs84Point;
import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoad;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;
import model.NaviParamsBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import navigation.NavigationRules;
import navigation.RoadTurn;
import org.junit.Test;

public class ApiRulesTest {
    private static ZallenoRoad road(String roadClass, String name, boolean oneWay, List<ZallenoLatLng> points) {
        // Id 7 and the other fixed arguments are the same for every road, so each outcome depends
        // only on class, name, one-way flag and points.
        return new ZallenoRoad(7, name, roadClass, oneWay, 40, points);
    }

    /** A closed ring of n points, radius metres, around 21.676,100.022; square when n is 5. */
    private static List<ZallenoLatLng> ring(int n, double radius) {
        List<ZallenoLatLng> points = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Angles step a full turn over n - 1 intervals, so point n - 1 lands back on point 0.
            // With n = 5 the corners sit at 0, 90, 180 and 270 degrees, giving the square. With n
            // = 17 there are 16 points every 22.5 degrees.
            double a = 2 * Math.PI * i / (n - 1);
            // Metres become degrees by dividing by about 110.5 km per degree of latitude and 111.3
            // km times cos(latitude) per degree of longitude, so radius is a true distance north
            // and east.
            points.add(new ZallenoLatLng(21.676 + radius * Math.sin(a) / 110_540.0,
                    100.022 + radius * Math.cos(a) / (111_320.0 * Math.cos(Math.toRadians(21.676)))));
        }
        // sin and cos of a full turn are not exact in floating point, so the last point is
        // overwritten with the first to close the ring exactly.
        points.set(n - 1, points.get(0));
        return points;
    }

    @Test
    public void navigationRulesJsonRoundTrips() {
        ZallenoRoad road = road("primary", "景洪路", false, ring(5, 50));
        // Parsing this text fills NavigationRules with the no-U-turn flag and one turn
        // restriction.
        road.withNavigationRules("{\"noUTurn\":true,\"turns\":[{\"latitude\":21.5,\"longitude\":100.25,"
                + "\"bearing\":90.0,\"type\":\"no_left\"}]}");
        NavigationRules rules = road.getNavigationRules();
        assertTrue(rules.noUTurn);
        assertEquals(1, rules.turns.size());
        assertEquals("no_left", rules.turns.get(0).type);
        assertEquals(90.0, rules.turns.get(0).bearing, 0);

        ZallenoRoad copy = road("primary", "景洪路", false, ring(5, 50));
        // The same rules built as objects must produce the same JSON as the parsed string, so the
        // stored text does not depend on which withNavigationRules overload set it.
        copy.withNavigationRules(new NavigationRules(Collections.singletonList(
                new RoadTurn(21.5, 100.25, 90.0, "no_left")), true));
        assertEquals(road.getNavigationRulesJson(), copy.getNavigationRulesJson());
        // Feeding the produced JSON back in must keep the turn's coordinates.
        copy.withNavigationRules(copy.getNavigationRulesJson());
        assertEquals(100.25, copy.getNavigationRules().turns.get(0).longitude, 0);
    }

    @Test
    public void navigationRulesDefaultsAndBadInput() {
        ZallenoRoad road = road("primary", "景洪路", false, ring(5, 50));
        // Blank text yields the shared DEFAULT instance itself, not an equal copy, and
        // withNavigationRules returns the road, which allows chaining.
        assertSame(NavigationRules.DEFAULT, road.withNavigationRules("  ").getNavigationRules());
        // An empty JSON object means no U-turn ban and no turns.
        road.withNavigationRules("{}");
        assertFalse(road.getNavigationRules().noUTurn);
        assertTrue(road.getNavigationRules().turns.isEmpty());
        road.withNavigationRules("{\"noUTurn\":true}");
        try {
            // A turn that gives only a latitude is rejected with IllegalArgumentException.
            road.withNavigationRules("{\"turns\":[{\"latitude\":1}]}");
            fail();
        } catch (IllegalArgumentException expected) {
            // the failed parse keeps the previous rules
            assertTrue(road.getNavigationRules().noUTurn);
            assertEquals("{\"noUTurn\":true}", road.getNavigationRulesJson());
        }
    }

    @Test
    public void roundaboutDetection() {
        // A 17-point ring of radius 20 m on a two-way primary road counts as a roundabout and
        // reports itself one-way, even though it was built as two-way.
        assertTrue(road("primary", "景洪路", false, ring(17, 20)).isRoundabout());
        assertTrue(road("primary", "景洪路", false, ring(17, 20)).isOneWay());
        // The cases below each change one thing: a four-sided shape, an 80 m radius, service
        // class. A one-way flag lets a residential ring pass, and a name containing 环岛 makes even
        // a square service road a roundabout.
        assertFalse("square", road("primary", "景洪路", false, ring(5, 30)).isRoundabout());
        assertFalse("too large", road("primary", "景洪路", false, ring(17, 80)).isRoundabout());
        assertFalse("class", road("service", "景洪路", false, ring(17, 20)).isRoundabout());
        assertTrue("one-way residential", road("residential", "景洪路", true, ring(17, 20)).isRoundabout());
        assertTrue("by name", road("service", "告庄环岛", false, ring(5, 30)).isRoundabout());
    }

    @Test
    public void remainingSecondsUsesSegmentTimesOnlyWhenComplete() {
        List<ZallenoLatLng> geometry = Arrays.asList(new ZallenoLatLng(0, 0), new ZallenoLatLng(0, 0.001),
                new ZallenoLatLng(0, 0.002));
        List<ZallenoRouteStep> steps = Collections.singletonList(new ZallenoRouteStep("到达", 0, 2));
        // Two segments with times 10 and 20 and entry delays 5 and 7, one value per segment, make
        // the timing complete; the 999 passed below does not enter the result.
        ZallenoRoute timed = new ZallenoRoute(geometry, steps, 3000, 600, Arrays.asList(10.0, 20.0),
                Arrays.asList(5.0, 7.0));
        // half of segment 0 (5 s) + segment 1 (20 s) and its entry delay (7 s); segment 0's delay is not added
        assertEquals(32, timed.remainingSeconds(0, 0.5, 999));
        // One time and one delay for two segments leave the timing incomplete, so the estimate
        // uses the third argument instead. The expected 100 equals 600 × 500 / 3000, the route's
        // totals scaled to the remaining 500.
        ZallenoRoute untimed = new ZallenoRoute(geometry, steps, 3000, 600, Arrays.asList(10.0), Arrays.asList(5.0));
        assertEquals(100, untimed.remainingSeconds(0, 0.5, 500));
    }

    @Test
    public void routingRevisionRule() {
        // A one-point route with no steps is enough to exercise the revision field on its own.
        ZallenoRoute route = new ZallenoRoute(Collections.singletonList(new ZallenoLatLng(0, 0)),
                Collections.<ZallenoRouteStep>emptyList(), 0, 0);
        String hex = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        // withRoutingRevision returns a separate route: the original keeps an empty revision, as
        // the next line checks.
        assertEquals("shan-" + hex, route.withRoutingRevision("shan-" + hex).getRoutingRevision());
        assertEquals("", route.getRoutingRevision());
        // Rejected: null, an upper-case prefix, only 63 hex digits, and a missing hyphen.
        for (String bad : new String[] {null, "Shan-" + hex, "shan-" + hex.substring(1), "shan" + hex}) {
            try {
                route.withRoutingRevision(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void geoValueChecks() {
        // Negative and positive zero compare equal and hash alike, so points that differ only in
        // the sign of zero behave as the same key.
        assertEquals(new Wgs84Point(0.0, 180), new Wgs84Point(-0.0, 180));
        assertEquals(new Wgs84Point(0.0, 180).hashCode(), new Wgs84Point(-0.0, 180).hashCode());
        // Latitude past 90, longitude past -180, NaN and infinity are each rejected.
        for (double[] bad : new double[][] {{90.5, 0}, {0, -180.5}, {Double.NaN, 0}, {0, Double.POSITIVE_INFINITY}}) {
            try {
                new Wgs84Point(bad[0], bad[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A null camera target fails with NullPointerException, not IllegalArgumentException.
            new CameraPosition(null, 15f, 0f, 0f);
            fail();
        } catch (NullPointerException expected) {
        }
        PolylineOptions line = new PolylineOptions();
        // Zero, negative, NaN and infinite widths are all rejected.
        for (float bad : new float[] {0f, -1f, Float.NaN, Float.POSITIVE_INFINITY}) {
            try {
                line.setWidth(bad);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // After every rejected call the width is still 5, so a failed setWidth leaves the earlier
        // value in place.
        assertEquals(5f, line.width, 0);
    }

    @Test
    public void naviParamsRejectBadTaskRevisionOrNameAndVoiceFollowsLanguage() {
        // Each row breaks a single field (blank task id, negative revision, blank destination
        // name) while the rest stay valid, so the failure can only come from that field.
        String[][] bad = {{" ", "0", "收货入口"}, {"order", "-1", "收货入口"}, {"order", "0", " "}};
        for (String[] values : bad) {
            NaviParamsBuilder b = DeliveryNaviParams.builder();
            b.taskId = values[0];
            b.revision = Long.parseLong(values[1]);
            b.destinationName = values[2];
            b.destination = DeliveryPoint.wgs84(21.678, 100.024);
            b.vehicleType = DeliveryVehicleType.values()[0];
            try {
                new DeliveryNaviParams(b, 0);
                fail(Arrays.toString(values));
            } catch (IllegalArgumentException expected) {
            }
        }
        NaviParamsBuilder b = DeliveryNaviParams.builder();
        b.taskId = "order";
        b.language = "en-US";
        b.destination = DeliveryPoint.wgs84(21.678, 100.024);
        b.vehicleType = DeliveryVehicleType.values()[0];
        // No voice language is set, so it follows the main language, cut from en-US down to its
        // language part.
        assertEquals("en", new DeliveryNaviParams(b, 0).getEffectiveVoiceLanguage());
    }
}
