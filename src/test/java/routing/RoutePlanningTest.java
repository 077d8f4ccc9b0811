/*
 * Tests on-device route planning through NavigationSession against the local map service's dataset
 * "shan". It covers step instructions, distance and duration, one-way and turn rules, footway
 * exclusion and failure messages. It also covers planning from the kept copy of the dataset when
 * the service can't be reached, including NaviTask's offline route on the service. plan runs one
 * session per call and pumps the main looper until a callback fires. It returns the route, the
 * failure text and the closed session in a three-slot array, and route asserts there was no
 * failure. setUp resets the URL and dataset before every test, because tests change them.
 */
package routing;

import android.app.Application;
import android.os.Looper;

import app.navigation.NavigationSession;
import app.navigation2.RouteRequest;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.NaviTask;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import mapservice.MapServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Host;
import testsupport.TestSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route planning on the device against the map-service stand-in's sample dataset "shan" (stubs/mapservice). */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {
    static final ZallenoLatLng ORIGIN = new ZallenoLatLng(21.67623, 100.02228);
    static final ZallenoLatLng DESTINATION = new ZallenoLatLng(21.678, 100.024);
    /**
     * Zero until the map service is started. It is kept across tests so the service starts once
     * per JVM.
     */
    static int port;
    Application app;

    @Before
    public void setUp() throws Exception {
        if (port == 0) port = MapServiceStandIn.start(0);
        app = RuntimeEnvironment.getApplication();
        // Restores the working URL and dataset, which a test may have pointed elsewhere.
        serve("http://127.0.0.1:" + port);
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
    }

    static void serve(String url) {
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", url);
    }

    static String deadUrl() throws Exception {
        // Binds a free port and closes the socket, so the URL names a port just freed, where
        // nothing is expected to listen.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Plans from → to with a fresh session; the route, or null with the failure in result[1]. */
    Object[] plan(ZallenoLatLng from, ZallenoLatLng to) throws Exception {
        // Slot 0 holds the route, slot 1 the failure message and slot 2 the session.
        Object[] result = new Object[3];
        NavigationSession session = new NavigationSession(app, new NavigationSession.Callback() {
            @Override public void onRouteReady(ZallenoRoute route) { result[0] = route; }
            @Override public void onRouteFailed(String message) { result[1] = message; }
        });
        session.requestRoute(from, to, Collections.<Long>emptySet());
        // Stops after either callback fires, or after about 10 s. Unlike Trip.await, a timeout is
        // not asserted here and just leaves both slots null.
        for (int i = 0; i < 500 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Kept after close so tests can read the session's roadIndex and offline flag.
        result[2] = session;
        session.close();
        return result;
    }

    ZallenoRoute route(ZallenoLatLng from, ZallenoLatLng to) throws Exception {
        Object[] result = plan(from, to);
        // The failure text, if any, becomes the assertion message.
        assertNull((String) result[1], result[1]);
        return (ZallenoRoute) result[0];
    }

    static String instructions(ZallenoRoute route) {
        StringBuilder text = new StringBuilder();
        // A '|' follows every step, including the last, hence the trailing bar in the expected
        // strings.
        for (ZallenoRouteStep step : route.getSteps()) text.append(step.getInstruction()).append('|');
        return text.toString();
    }

    @Test
    public void plansTheCheapestRouteWithTurnAndArrivalSteps() throws Exception {
        Object[] result = plan(ORIGIN, DESTINATION);
        ZallenoRoute route = (ZallenoRoute) result[0];
        NavigationSession session = (NavigationSession) result[2];
        assertNotNull(session.roadIndex);
        assertFalse(session.offline);
        // Three steps: follow the first road, turn left and arrive.
        assertEquals("沿勐海路行驶|左转进入宣慰大道|到达目的地|", instructions(route));
        assertEquals(378, route.getDistanceMeters(), 2);
        assertEquals(27, route.getDurationSeconds());
        List<ZallenoLatLng> line = route.getGeometry();
        // A step's geometry index points at its vertex in the polyline. The turn vertex is at
        // 21.6762, 100.0240.
        ZallenoLatLng turn = line.get(route.getSteps().get(1).getGeometryIndex());
        assertEquals(21.6762, turn.getLatitude(), 1e-9);
        assertEquals(100.0240, turn.getLongitude(), 1e-9);
        ZallenoRouteStep arrival = route.getSteps().get(2);
        assertEquals(line.size() - 1, arrival.getGeometryIndex());
        assertEquals(100.024, line.get(line.size() - 1).getLongitude(), 1e-9);
        // An online plan leaves a kept copy of dataset "shan" on the device, which the offline
        // test relies on.
        assertTrue(NavigationSession.keptCopy(app, "shan").isFile());
    }

    @Test
    public void oneWayStreetAndTurnRuleAreHonoured() throws Exception {
        ZallenoLatLng south = new ZallenoLatLng(21.6762, 100.0233);
        ZallenoLatLng north = new ZallenoLatLng(21.6771, 100.0227);
        // 农贸街 runs one way, north to south: driven with its direction, gone around against it.
        assertEquals("沿东风路行驶|右转进入农贸街|左转进入勐海路|到达目的地|", instructions(route(north, south)));
        ZallenoRoute around = route(south, north);
        assertFalse(instructions(around).contains("农贸街"));
        // Planned south to north, the route avoids 农贸街 and comes to about 307 m.
        assertEquals(307, around.getDistanceMeters(), 2);
        // No right turn from 宣慰大道 northbound into 东风路.
        ZallenoRoute detour = route(new ZallenoLatLng(21.6766, 100.0240), new ZallenoLatLng(21.6771, 100.0246));
        // The forbidden right turn forces three left turns around the block.
        assertEquals("沿宣慰大道行驶|左转进入勐海路|左转进入景洪路|左转进入东风路|到达目的地|", instructions(detour));
    }

    @Test
    public void footwayIsNeitherSnappedToNorDriven() throws Exception {
        // The fix stands on the footway's middle, about 50 m from the car roads around it.
        ZallenoLatLng fix = new ZallenoLatLng(21.67665, 100.0235);
        ZallenoRoute route = route(fix, DESTINATION);
        assertFalse(instructions(route).contains("曼听步行街"));
        // The route starts more than 45 m from the fix, on a car road and not on the footway.
        assertTrue(GeoMath.distance(fix, route.getGeometry().get(0)) > 45);
    }

    @Test
    public void failuresReachOnRouteFailed() throws Exception {
        // No drivable path leads to this point, so the session reports that in its failure
        // message.
        Object[] noPath = plan(ORIGIN, new ZallenoLatLng(21.6749, 100.0266));
        assertNull(noPath[0]);
        assertEquals("没有可行驶的路线", noPath[1]);
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "atlantis");
        // A dataset the service does not serve yields the HTTP 404 message through onRouteFailed.
        assertEquals("地图服务返回 HTTP 404", plan(ORIGIN, DESTINATION)[1]);
    }

    @Test
    public void keptCopyIsUsedWhenTheServiceIsDown() throws Exception {
        serve(deadUrl());
        // Before this test plans online, planning against the unreachable service fails.
        assertNotNull(plan(ORIGIN, DESTINATION)[1]);
        serve("http://127.0.0.1:" + port);
        // A successful online plan, which also stores the kept copy.
        ZallenoRoute online = route(ORIGIN, DESTINATION);
        serve(deadUrl());
        Object[] result = plan(ORIGIN, DESTINATION);
        // With the service down again, the session plans from the kept copy and marks itself
        // offline, and the route has the same length as online.
        assertTrue(((NavigationSession) result[2]).offline);
        assertEquals(online.getDistanceMeters(), ((ZallenoRoute) result[0]).getDistanceMeters(), 1e-6);

        // NaviTask mode 2: the service's offline route for its current route and generation.
        DeliveryNavigationService service = Host.service(DeliveryNavigationService.class);
        // The route is set on the service, and NaviTask is given that route and the service's
        // current offlineGeneration.
        service.route = online;
        // Runs on the test thread against the unreachable URL, so the route must come from the
        // kept copy file.
        new NaviTask(service, new RouteRequest(deadUrl(), "shan", NavigationSession.keptCopy(app, "shan").getPath()),
                online, service.offlineGeneration).run();
        // Delivers the result that NaviTask posted to the main thread, so offlineRoute is set.
        shadowOf(Looper.getMainLooper()).idle();
        // The offline route is a new object with the same length as the online one.
        assertNotSame(online, service.offlineRoute);
        assertEquals(online.getDistanceMeters(), service.offlineRoute.getDistanceMeters(), 1e-6);
    }
}
