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

/** The navigation screen opened from the main screen's buttons, driven by GPS fixes along the sample town. */
@RunWith(RobolectricTestRunner.class)
public class NavigationScreenTest {
    /** Crossings of the stand-in's dataset "shan": start on 勐海路, destination where 曼真路 meets 景洪路. */
    static final double[] START = {21.6762, 100.0216};
    static final double[] DESTINATION = {21.6789, 100.0252};
    static int port;

    @BeforeClass
    public static void startMapService() throws Exception {
        port = MapServiceStandIn.start(0);
    }

    @Before
    public void setUp() {
        Host.reset();
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + port);
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Test
    public void navigationFollowsFixesAlongTheRoute() throws Exception {
        DeliveryNavigationActivity nav = openAndStart();
        assertNotNull("route drawn", nav.navigationController.routeLine);
        assertTrue(nav.navigationController.routeVisible);
        assertEquals(16f, nav.navigationController.getCameraPosition().zoom, 0.01f);

        List<ZallenoLatLng> geometry = nav.shownRoute.getGeometry();
        ZallenoLatLng last = null;
        for (ZallenoLatLng point : along(geometry, 8.0, 6)) {
            fix(point.getLatitude(), point.getLongitude());
            Host.pump(1000);
            last = point;
        }
        assertFalse(nav.instructionText.getText().toString().isEmpty());
        assertTrue(nav.remainingText.getText().toString(), nav.remainingText.getText().toString().startsWith("剩余 "));
        assertTrue("camera follows", nav.cameraFollowing);
        Wgs84Point target = nav.mapController.getCameraPosition().target;
        float[] meters = new float[1];
        Location.distanceBetween(target.latitude, target.longitude, last.getLatitude(), last.getLongitude(), meters);
        assertTrue("camera " + meters[0] + " m from the car", meters[0] < 25f);
    }

    @Test
    public void failuresReachTheMainScreensStatusLine() throws Exception {
        // A destination far outside the dataset's roads cannot be planned.
        MainActivity main = Host.launch(MainActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        enterDestination(main, 22.5, 101.5);
        DeliveryNavigationActivity nav = tapStart(main);
        fix(START[0], START[1]);
        waitFor(() -> nav.isFinishing());
        Host.pump(100);
        assertTrue(main.statusText.getText().toString(), main.statusText.getText().toString().startsWith("ROUTE_FAILED: "));

        // Without the location permission the screen cannot take a fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        DeliveryNavigationActivity second = tapStart(main);
        Host.pump(100);
        assertTrue(second.isFinishing() || second.isDestroyed());
        assertTrue(main.statusText.getText().toString(), main.statusText.getText().toString().startsWith("LOCATION_PERMISSION: "));
    }

    @Test
    public void endDialogStopsTheService() throws Exception {
        DeliveryNavigationActivity nav = openAndStart();
        DeliveryNavigationService service = nav.navigationService;
        tap(nav, "结束导航");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump(100);
        assertFalse(service.isNavigating());
        assertEquals("导航已结束", service.statusText);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(nav.isFinishing() || nav.isDestroyed());
    }

    /** From the main screen: destination entered, "开始汽车导航", first fix, route planned and guidance started. */
    private DeliveryNavigationActivity openAndStart() throws Exception {
        MainActivity main = Host.launch(MainActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        enterDestination(main, DESTINATION[0], DESTINATION[1]);
        DeliveryNavigationActivity nav = tapStart(main);
        fix(START[0], START[1]);
        waitFor(() -> nav.navigating);
        Host.pump(500);
        return nav;
    }

    private static void enterDestination(MainActivity main, double latitude, double longitude) {
        main.latitudeInput.setText(String.valueOf(latitude));
        main.longitudeInput.setText(String.valueOf(longitude));
    }

    private static DeliveryNavigationActivity tapStart(MainActivity main) throws Exception {
        tap(main, "开始汽车导航");
        Host.pump(100);
        return (DeliveryNavigationActivity) Host.top();
    }

    private static void tap(android.app.Activity activity, String label) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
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
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Routing runs on worker threads and over HTTP: waits in real time, running the main looper meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Host.pump(0);
        }
    }

    /** Points every stepMeters along the line, at most count of them. */
    private static List<ZallenoLatLng> along(List<ZallenoLatLng> line, double stepMeters, int count) {
        List<ZallenoLatLng> out = new ArrayList<>();
        float[] d = new float[1];
        double walked = 0;
        double next = stepMeters;
        for (int i = 0; i + 1 < line.size() && out.size() < count; i++) {
            ZallenoLatLng a = line.get(i);
            ZallenoLatLng b = line.get(i + 1);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
            for (; next <= walked + d[0] && out.size() < count; next += stepMeters) {
                double t = (next - walked) / d[0];
                out.add(new ZallenoLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
            }
            walked += d[0];
        }
        return out;
    }
}
