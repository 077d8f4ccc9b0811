/*
 * Robolectric tests of delivery tracking, driven through MainActivity's buttons. Starting puts
 * DeliveryLocationService in the foreground with a notification and registers a GPS listener whose
 * updates run on its own thread. Fixes fed to the shadow location manager then reach the screen.
 * Stopping by the button, by the notification's action or by a null start command removes the
 * listener, empties stopCallbacks and stops the service. A further test fills stopCallbacks to its
 * limit and closes the client to check both refusals.
 */
package app;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import cn.zalleno.deliveryexample.MainActivity;
import cn.zalleno.mapsdk.delivery.DeliveryLocationService;

import location.UpdateListener;

import model.TrackingHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import testsupport.Host;
import testsupport.TestSdk;

import static app.Screen.status;
import static app.Screen.tap;
import static app.Screen.widgetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTrackingTest {
    private Application app;
    private ShadowLocationManager gps;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Host.reset();
        // stopCallbacks is static, so it is cleared before and after each test to keep handles
        // from carrying over between tests.
        DeliveryLocationService.stopCallbacks.clear();
        TestSdk.putMeta("cn.zalleno.maps.API_KEY", "test-key");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Host.launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @After
    public void tearDown() {
        DeliveryLocationService.stopCallbacks.clear();
    }

    private UpdateListener start() throws Exception {
        tap(activity, "开始配送定位");
        assertEquals("配送定位已开始，返回页面后仍继续。", status(activity));
        Host.pump(0);
        // The first registered listener is the service's; its thread field gives the looper that
        // fix must drain.
        return (UpdateListener) gps.getLocationUpdateListeners().get(0);
    }

    private void fix(UpdateListener listener, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // Delivers the update on the listener's own thread before the main looper is advanced.
        shadowOf(listener.thread.getLooper()).idle();
        // Updates are requested once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startFixesViewAndStop() throws Exception {
        tap(activity, "查看配送位置");
        assertEquals("还没有配送位置，请先开始配送定位。", status(activity));
        UpdateListener listener = start();
        DeliveryLocationService service = Host.service(DeliveryLocationService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("配送位置更新中", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("停止位置上报", notification.actions[0].title.toString());
        fix(listener, 21.67623, 100.02228);
        fix(listener, 21.6771, 100.0231);
        tap(activity, "查看配送位置");
        // Only the second fix is shown, with six decimals and its 5 m accuracy as ±5 m.
        assertTrue(widgetText(activity), widgetText(activity).contains("配送位置 21.677100, 100.023100 · ±5 m"));
        assertEquals("配送位置已更新", activity.app.lastStatus.message);

        tap(activity, "结束配送定位");
        assertEquals("配送位置订阅已停止。", status(activity));
        assertTrue(DeliveryLocationService.stopCallbacks.isEmpty());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        // Stopping ends the listener thread; join waits at most one second for it.
        listener.thread.join(1000);
        assertFalse(listener.thread.isAlive());
        // The service's stop is seen only once the main looper has been pumped.
        Host.pump(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(Host.services.isEmpty());
    }

    @Test
    public void notificationStopActionEndsTracking() throws Exception {
        start();
        DeliveryLocationService service = Host.service(DeliveryLocationService.class);
        // Fires the PendingIntent of the notification's first action, which must end tracking the
        // same way the stop button does.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        Host.pump(0);
        assertTrue(DeliveryLocationService.stopCallbacks.isEmpty());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        // The client is released and the last status carries code 5.
        assertNull(activity.app.sdk.trackingClient);
        assertEquals(5, activity.app.lastStatus.code);
        assertEquals("配送位置上报已停止", activity.app.lastStatus.message);
        assertTrue(Host.services.isEmpty());

        // Cleared so that the next assertion sees a status set by the null-intent stop, not the
        // one left from before.
        activity.app.lastStatus = null;
        start();
        // A null intent with a new startId must also end tracking.
        Host.service(DeliveryLocationService.class).onStartCommand(null, 0, 99);
        assertTrue(DeliveryLocationService.stopCallbacks.isEmpty());
        assertEquals("配送位置上报已停止", activity.app.lastStatus.message);
    }

    @Test
    public void closedClientAndSeventeenthHandleAreRefused() {
        // Sixteen placeholder handles fill the list, so the next start is the seventeenth.
        for (int i = 0; i < 16; i++) {
            DeliveryLocationService.stopCallbacks.add(new TrackingHandle(app, null));
        }
        tap(activity, "开始配送定位");
        assertEquals("Too many tracking clients", status(activity));
        assertEquals(16, DeliveryLocationService.stopCallbacks.size());
        // The refusal comes before any service is started.
        assertNull(shadowOf(app).getNextStartedService());
        // The sixteen handles are still present, yet the closed message is expected, so the closed
        // check must come before the limit check.
        activity.app.sdk.closed = true;
        tap(activity, "开始配送定位");
        assertEquals("DeliveryLocationClient closed", status(activity));
    }
}
