/*
 * Robolectric end-to-end tests of the delivery navigation screen, opened from the main screen and
 * routed against a local map service. setUp resets Host, sets the frame rate and registers the
 * navigation service for binding. It also writes the manifest meta-data that points the SDK at
 * that service. Each test types a destination, taps the start button and launches the activity
 * that the tap requested. It then feeds simulated GPS fixes through LocationManager and advances
 * the main looper with run, or polls with waitFor where routing runs on other threads or over
 * HTTP.
 */
package navscreen;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.geo.Wgs84Point;
import app.map.NavigationController;

import cn.zalleno.deliveryexample.MainActivity;
import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;

import mapservice.MapServiceStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.Host;
import testsupport.TestSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation screen opened from the main screen's buttons, driven by GPS fixes along the sample town. The main
 * looper is run directly: the bound navigation service is created up front and its start commands are not run.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationScreenTest {
    /** Crossings of the stand-in's dataset "shan": start on 勐海路, destination where 曼真路 meets 景洪路. */
    static final double[] START = {21.6762, 100.0216};
    static final double[] DESTINATION = {21.6789, 100.0252};
    /**
     * Port of the local map service. It is started once for the class and used to build
     * SERVICE_URL in every setUp.
     */
    static int port;

    @BeforeClass
    public static void startMapService() throws Exception {
        port = MapServiceStandIn.start(0);
    }

    @Before
    public void setUp() {
        // Each test starts from a fresh Host state, and the service is then registered again.
        Host.reset();
        // Display frames at 60 Hz, as on a phone.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The running navigation service answers the screen's bindService.
        Host.service(DeliveryNavigationService.class);
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + port);
        // The dataset id must match the one the local service serves, since START and DESTINATION
        // lie on its roads.
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        // Both location permissions are granted here. The failure test later denies fine location
        // to reach the permission error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Test
    public void navigationFollowsFixesAlongTheRoute() throws Exception {
        DeliveryNavigationActivity nav = openAndStart();
        assertTrue(nav.navigationController.routeVisible);
        assertEquals(16f, nav.navigationController.getCameraPosition().zoom, 0.01f);

        List<ZallenoLatLng> geometry = nav.shownRoute.getGeometry();
        ZallenoLatLng last = null;
        // Six fixes 8 m apart, each followed by one second of looper time, agree with the 8 m/s
        // speed that every fix reports.
        for (ZallenoLatLng point : along(geometry, 8.0, 6)) {
            fix(point.getLatitude(), point.getLongitude());
            run(1000);
            last = point;
        }
        assertFalse(nav.instructionText.getText().toString().isEmpty());
        assertTrue(nav.remainingText.getText().toString(), nav.remainingText.getText().toString().startsWith("剩余 "));
        assertTrue("camera follows", nav.cameraFollowing);
        // The camera target must stay within 25 m of the last fix, which shows that following
        // keeps up with the car.
        Wgs84Point target = nav.mapController.getCameraPosition().target;
        float[] meters = new float[1];
        Location.distanceBetween(target.latitude, target.longitude, last.getLatitude(), last.getLongitude(), meters);
        assertTrue("camera " + meters[0] + " m from the car", meters[0] < 25f);

        // On to the destination with the screen in the background (no camera frames): the service reports the
        // arrival and the screen closes with it.
        Host.activities.get(Host.activities.size() - 1).pause();
        // Resampling every 15 m and skipping the first six points (15 to 90 m) resumes at 105 m,
        // beyond the 48 m already driven.
        List<ZallenoLatLng> rest = along(geometry, 15.0, 1000);
        for (ZallenoLatLng point : rest.subList(6, rest.size())) {
            fix(point.getLatitude(), point.getLongitude());
            run(1000);
        }
        ZallenoLatLng end = geometry.get(geometry.size() - 1);
        // Up to three fixes are given at the route's end, stopping early once navigation ends,
        // because arrival there can take more than one fix.
        for (int i = 0; i < 3 && nav.navigating; i++) {
            fix(end.getLatitude(), end.getLongitude());
            run(1000);
        }
        assertFalse(nav.navigating);
        assertEquals("已到达目的地", nav.statusText.getText().toString());
        // The screen stays open right after arrival and closes only after more looper time, here
        // 15 s.
        assertFalse(nav.isFinishing());
        run(15_000);
        assertTrue(nav.isFinishing());
    }

    @Test
    public void failuresReachTheMainScreensStatusLine() throws Exception {
        // The map service can't be reached and no roads are kept yet: no route.
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:1");
        MainActivity main = Host.launch(MainActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        enterDestination(main, DESTINATION[0], DESTINATION[1]);
        DeliveryNavigationActivity nav = tapStart(main);
        fix(START[0], START[1]);
        waitFor(() -> nav.isFinishing());
        // A little more looper time lets the main screen receive the failure before its status
        // line is read.
        run(100);
        assertTrue(main.statusText.getText().toString(), main.statusText.getText().toString().startsWith("ROUTE_FAILED: "));

        // Without the location permission the screen cannot take a fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Location permission is now denied, so this screen gives up without any fix.
        DeliveryNavigationActivity second = tapStart(main);
        run(100);
        // Either state is accepted, since the activity may already be torn down after 100 ms of
        // looper time.
        assertTrue(second.isFinishing() || second.isDestroyed());
        assertTrue(main.statusText.getText().toString(), main.statusText.getText().toString().startsWith("LOCATION_PERMISSION: "));
    }

    @Test
    public void endDialogStopsTheService() throws Exception {
        DeliveryNavigationActivity nav = openAndStart();
        DeliveryNavigationService service = nav.navigationService;
        tap(nav, "结束导航");
        // The end button opens a confirmation dialog, and only its positive button ends
        // navigation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(service.isNavigating());
        assertEquals("导航已结束", service.statusText);
        // The service stops itself rather than being stopped from the screen.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(nav.isFinishing() || nav.isDestroyed());
    }

    @Test
    public void secondStartReusesTheScreenForTheNewTask() throws Exception {
        DeliveryNavigationActivity nav = openAndStart();
        // The main screen is the first activity Host launched, and the navigation screen is the
        // last.
        MainActivity main = (MainActivity) Host.activities.get(0).get();
        enterDestination(main, 21.6771, 100.0252);
        tap(main, "开始汽车导航");
        // The start tap's intent is handed to the running screen through newIntent instead of
        // launching a second screen.
        android.content.Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Host.activities.get(Host.activities.size() - 1).newIntent(again);
        // The new task raises the revision to 2 on the existing screen.
        assertEquals(2, nav.task.revision);
        waitFor(() -> nav.navigating);
        // The bound service's parameters must describe the screen's current task.
        assertTrue(nav.task.sameTask(nav.navigationService.naviParams));
        // Only the new destination's marker remains after the switch.
        assertEquals(1, nav.navigationController.markers.size());
        assertEquals(21.6771, nav.navigationController.markers.get(0).position.latitude, 1e-9);
    }

    @Test
    public void zoomButtonsAddUpPendingZoomWithinTheMapLimits() {
        MainActivity main = Host.launch(MainActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        enterDestination(main, DESTINATION[0], DESTINATION[1]);
        DeliveryNavigationActivity nav = tapStart(main);
        // No fix is given here, so the test doesn't depend on routing; 100 ms of looper time lets
        // the map come up.
        run(100);
        NavigationController map = nav.navigationController;
        View zoomIn = map.ui.zoomControls.getChildAt(0);
        // Five zoom-in taps add up into one pending target, which stays at 20 however many taps
        // arrive.
        for (int i = 0; i < 5; i++) {
            zoomIn.performClick();
        }
        assertEquals(Float.valueOf(20f), map.targetZoom);
        // 400 ms of looper time finishes the zoom change and clears the pending target.
        run(400);
        assertEquals(20f, map.getCameraPosition().zoom, 0.001f);
        assertEquals(null, map.targetZoom);
        // The second child zooms out, one level per tap, from 20 to 19.
        map.ui.zoomControls.getChildAt(1).performClick();
        run(400);
        assertEquals(19f, map.getCameraPosition().zoom, 0.001f);
    }

    /** From the main screen: destination entered, "开始汽车导航", first fix, route planned and guidance started. */
    private DeliveryNavigationActivity openAndStart() throws Exception {
        MainActivity main = Host.launch(MainActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        enterDestination(main, DESTINATION[0], DESTINATION[1]);
        DeliveryNavigationActivity nav = tapStart(main);
        fix(START[0], START[1]);
        // Also waiting for finishing ends the wait early on a failed start, and the assertion
        // message then shows both screens' status lines.
        waitFor(() -> nav.navigating || nav.isFinishing());
        assertTrue(nav.statusText.getText().toString() + " / " + main.statusText.getText(), nav.navigating);
        // The route line is prepared on the screen's route thread.
        waitFor(() -> nav.navigationController.routeLine != null);
        return nav;
    }

    private static void enterDestination(MainActivity main, double latitude, double longitude) {
        main.latitudeInput.setText(String.valueOf(latitude));
        main.longitudeInput.setText(String.valueOf(longitude));
    }

    /** Taps "开始汽车导航" and opens the screen it asks for (service starts are left to the looper-only run). */
    private static DeliveryNavigationActivity tapStart(MainActivity main) {
        tap(main, "开始汽车导航");
        // getNextStartedActivity returns the intent MainActivity asked to start, and Host.launch
        // builds the activity from it.
        return Host.launch(DeliveryNavigationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void run(long millis) {
        // idleFor moves Robolectric's clock forward and runs everything due on the main looper in
        // that span, including delayed posts and frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(android.app.Activity activity, String label) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // A breadth-first walk of the view tree from the decor view. The list grows as children
        // are appended, and the first Button whose text equals the label is clicked.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setSpeed(8f);
        location.setTime(System.currentTimeMillis());
        // Elapsed realtime follows Robolectric's clock, which run moves forward, so each later fix
        // carries a newer timestamp.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        // simulateLocation delivers the fix to the LocationManager listeners, which reach the
        // screen under test.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Routing runs on worker threads and over HTTP: waits in real time, running the main looper meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The 20 s limit is real time, not looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round sleeps 20 ms so worker threads can make progress, then runs 20 ms of
            // looper time to deliver what they posted.
            Thread.sleep(20);
            run(20);
        }
    }

    /** Points every stepMeters along the line, at most count of them. */
    private static List<ZallenoLatLng> along(List<ZallenoLatLng> line, double stepMeters, int count) {
        List<ZallenoLatLng> out = new ArrayList<>();
        float[] d = new float[1];
        double walked = 0;
        double next = stepMeters;
        // walked holds the distance to the current segment's start, and next the distance of the
        // next sample. With step 8 and two 10 m segments, the first segment gives a point at 8,
        // the second a point at 16 (t = 0.6), and 24 is left for later segments.
        for (int i = 0; i + 1 < line.size() && out.size() < count; i++) {
            ZallenoLatLng a = line.get(i);
            ZallenoLatLng b = line.get(i + 1);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
            // A zero-length segment adds no point and never divides by zero, because next is
            // always greater than walked when a segment begins.
            for (; next <= walked + d[0] && out.size() < count; next += stepMeters) {
                // Interpolation is linear in latitude and longitude between the segment's two
                // ends.
                double t = (next - walked) / d[0];
                out.add(new ZallenoLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
            }
            walked += d[0];
        }
        return out;
    }
}
