/*
 * Tests the delivery navigation service end to end under Robolectric. Each test builds a Trip,
 * plans a real route between two points through the local map service, starts a task on that route
 * and feeds simulated GPS fixes. It then checks the status texts, whether the route object was
 * replaced, and the service's state. Trip records each change of statusText after every start, fix
 * and await, so assertions can read the order of that list. The @After step clears what Host
 * holds, so the next test gets a fresh service instance.
 */
package navservice;

import android.app.Notification;
import android.app.NotificationManager;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import testsupport.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Guidance in DeliveryNavigationService: startTask, fixes, progress, reroute, arrival. */
@RunWith(RobolectricTestRunner.class)
public class NavigationServiceTest {
    /**
     * Both points lie on latitude 21.6762 and differ by 0.0034 degrees of longitude, about 350 m
     * east-west at this latitude. RoadWarningTest reuses them.
     */
    static final ZallenoLatLng WEST = new ZallenoLatLng(21.6762, 100.0217), EAST = new ZallenoLatLng(21.6762, 100.0251);

    @After
    public void leave() {
        // Drops the service and activity controllers Host kept, so a service started here is not
        // handed to the next test.
        Host.reset();
    }

    @Test
    public void tripWithFedFixesReachesArrivalAndTheServiceStops() throws Exception {
        Trip trip = new Trip();
        trip.start(Trip.task("order-1", 1, EAST), trip.plan(WEST, EAST));
        assertTrue(trip.service.isNavigating());
        // The trip under way is kept for an interrupted navigation, and dropped on arrival.
        File record = new File(trip.app.getFilesDir(), "interrupted-navigation.json");
        // The record is written asynchronously, so await polls for it while idling the main looper
        // instead of checking once.
        trip.await(record::isFile);
        // The condition never holds, so the drive runs to its end and its last fix lands exactly
        // on EAST.
        trip.drive(WEST, EAST, 90f, () -> false);
        // One more fix on the destination itself, after which navigation must have ended.
        trip.fix(EAST.getLatitude(), EAST.getLongitude(), 90f);
        assertFalse(trip.service.isNavigating());
        trip.await(() -> !record.exists());
        String last = trip.statuses.get(trip.statuses.size() - 1);
        assertEquals("已到达目的地", last);
        // Progress texts "instruction · 剩余 N 米" come between the start and the arrival, N falling.
        double previous = Double.MAX_VALUE;
        int progress = 0;
        for (String status : trip.statuses) {
            int at = status.indexOf(" · 剩余 ");
            if (at < 0) continue;
            // at + 6 skips the six characters of " · 剩余 " and length - 2 drops the trailing " 米".
            // For example "直行 · 剩余 120 米" parses to 120.
            double remaining = Double.parseDouble(status.substring(at + 6, status.length() - 2));
            assertTrue(trip.statuses.toString(), remaining <= previous);
            previous = remaining;
            progress++;
        }
        // Roughly 350 m in 20 m steps gives enough fixes for at least five progress texts, and the
        // last one must be within 30 m.
        assertTrue(trip.statuses.toString(), progress >= 5 && previous <= 30);
        NotificationManager notifications = trip.app.getSystemService(NotificationManager.class);
        assertEquals("已到达目的地", shadowOf(notifications).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        // stopSelf has not been called yet at arrival. It is called only after 15 s of the main
        // looper's clock pass.
        assertFalse(shadowOf(trip.service).isStoppedBySelf());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(trip.service).isStoppedBySelf());
    }

    @Test
    public void leavingTheRouteReplansFromTheCurrentFix() throws Exception {
        Trip trip = new Trip();
        ZallenoRoute route = trip.plan(WEST, EAST);
        trip.start(Trip.task("order-2", 1, EAST), route);
        // About 20 m east of WEST, still on the planned route.
        ZallenoLatLng turn = new ZallenoLatLng(21.6762, 100.0219);
        trip.drive(WEST, turn, 90f, () -> false);
        // North, beside 佛双路, instead of east along 勐海路.
        trip.drive(turn, new ZallenoLatLng(21.6789, 100.0219), 0f, () -> trip.statuses.contains("正在重新规划线路"));
        // Compares references: a new ZallenoRoute object means the service replaced its route.
        trip.await(() -> trip.service.route != route);
        assertTrue(trip.statuses.toString(), trip.statuses.contains("线路已修改"));
        assertTrue(trip.statuses.indexOf("正在重新规划线路") < trip.statuses.indexOf("线路已修改"));
        // Planned from where the car went, north of the old route.
        assertTrue(trip.service.route.getGeometry().get(0).getLatitude() > 21.6765);
        assertTrue(trip.service.isNavigating());
    }

    @Test
    public void staleRevisionIsRefusedAndTheRunningTaskStays() throws Exception {
        Trip trip = new Trip();
        ZallenoRoute route = trip.plan(WEST, EAST);
        // Revision 2 is running, so a later start with revision 1 for the same task id counts as
        // stale.
        DeliveryNaviParams running = Trip.task("order-3", 2, EAST);
        trip.start(running, route);
        try {
            // Must throw. Reaching fail() means the older revision was accepted.
            trip.start(Trip.task("order-3", 1, EAST), trip.plan(EAST, WEST));
            fail();
        } catch (IllegalArgumentException refused) {
            assertEquals("STALE_TASK_REVISION", refused.getMessage());
        }
        // The refusal leaves everything as it was: the same params and route objects, navigation
        // still running and a warning monitor still present.
        assertSame(running, trip.service.naviParams);
        assertSame(route, trip.service.route);
        assertTrue(trip.service.isNavigating());
        assertNotSame(null, trip.service.warningMonitor);
    }
}
