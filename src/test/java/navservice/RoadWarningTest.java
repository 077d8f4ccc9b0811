package navservice;

import android.os.Looper;

import app.navigation2.RoadWarningMonitor;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.GeoMath;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mapservice.MapServiceStandIn;

import model.DeliveryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Road warnings from the map service's events on the route (issue 10), with the stand-in's dataset "shan". */
@RunWith(RobolectricTestRunner.class)
public class RoadWarningTest {
    static final String WARNING = "前方施工占道，小心驾驶";
    static final ZallenoLatLng WEST = NavigationServiceTest.WEST, EAST = NavigationServiceTest.EAST;

    @Test
    public void constructionZoneIsAnnouncedOnceThenSuppressed() throws Exception {
        Trip trip = new Trip();
        List<String> requested = new ArrayList<>();
        trip.service.listeners.add((DeliveryEvent e) -> {
            if (e.type.equals("requested") && e.payloadJson.contains(WARNING)) requested.add(e.payloadJson);
        });
        trip.start(Trip.task("order-4", 1, EAST), trip.plan(WEST, EAST));
        RoadWarningMonitor monitor = trip.service.warningMonitor;
        trip.fix(21.6762, 100.0218, 90f);
        trip.await(() -> monitor.eventsReady);
        // 勐海路施工 lies between about 140 m and 240 m along the route.
        trip.drive(new ZallenoLatLng(21.6762, 100.0218), EAST, 90f, () -> false);
        assertEquals(1, requested.size());
        assertTrue(monitor.constructionAlerts.suppressedIds(android.os.SystemClock.elapsedRealtime()).contains(501L));
    }

    @Test
    public void closureAheadReroutesAroundTheClosedRoad() throws Exception {
        Trip trip = new Trip();
        ZallenoLatLng from = new ZallenoLatLng(21.6771, 100.0217), to = new ZallenoLatLng(21.6771, 100.0251);
        ZallenoLatLng closed = new ZallenoLatLng(21.6771, 100.0246);
        ZallenoRoute route = trip.plan(from, to);
        assertTrue(GeoMath.distanceToRoute(route, closed) < 5);
        trip.start(Trip.task("order-5", 1, to), route);
        trip.fix(21.6771, 100.0218, 90f);
        trip.await(() -> trip.service.warningMonitor.eventsReady);
        trip.drive(new ZallenoLatLng(21.6771, 100.0218), to, 90f, () -> trip.service.route != route);
        trip.await(() -> trip.service.route != route);
        assertTrue(trip.statuses.toString(), trip.statuses.indexOf("前方封路，请勿驶入，正在寻找可通行路线") >= 0
                && trip.statuses.indexOf("前方封路，请勿驶入，正在寻找可通行路线") < trip.statuses.indexOf("线路已修改"));
        assertTrue(GeoMath.distanceToRoute(trip.service.route, closed) > 50);
        assertFalse(trip.service.navigator.roadClosed);
    }

    @Test
    public void failedEventsFetchLetsALaterFetchRun() throws Exception {
        Trip trip = new Trip();
        ZallenoRoute route = trip.plan(WEST, EAST);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        testsupport.TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + port);
        trip.start(Trip.task("order-6", 1, EAST), route);
        RoadWarningMonitor monitor = trip.service.warningMonitor;
        trip.fix(21.6762, 100.0218, 90f);
        assertNotNull(monitor.eventsRequest);
        trip.await(() -> monitor.eventsRequest == null);
        MapServiceStandIn.start(port);
        trip.fix(21.6762, 100.0219, 90f);
        assertNull(monitor.eventsRequest);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        trip.fix(21.6762, 100.0220, 90f);
        trip.await(() -> monitor.eventsReady);
        assertEquals(1, monitor.fetchCount);
        assertEquals(1, monitor.events.length());
    }
}
