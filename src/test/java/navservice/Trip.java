/*
 * Test helper that runs one DeliveryNavigationService trip against the local map service with
 * dataset "shan". The constructor points the SDK at that service and creates the service through
 * Host. plan gets a route from a short-lived NavigationSession, and start hands a task and that
 * route to the service. fix and drive push GPS fixes through Robolectric's LocationManager shadow.
 * After start, every fix and every await, note records the statusText if it differs from the last
 * one recorded. plan has to run before start so that roadIndex is set.
 */
package navservice;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.navigation.NavigationSession;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mapservice.MapServiceStandIn;

import model.NaviParamsBuilder;

import org.robolectric.RuntimeEnvironment;

import testsupport.Host;
import testsupport.TestSdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip on the navigation service against the map-service stand-in's dataset "shan", fed with GPS fixes. */
final class Trip {
    /**
     * Zero until the map service is first started. The port is then shared by every Trip in the
     * JVM.
     */
    static int port;
    final Application app = RuntimeEnvironment.getApplication();
    final DeliveryNavigationService service;
    /** The status texts shown, without repeats. */
    final List<String> statuses = new ArrayList<>();
    /** The road index of the last plan, handed on with its route as the navigation screen does. */
    RoadGridIndex roadIndex;

    Trip() throws Exception {
        // Starting on port 0 lets the system choose a free port, which start returns.
        if (port == 0) port = MapServiceStandIn.start(0);
        // Resetting Host before service() makes it build a new service instance, not reuse one
        // from an earlier trip.
        Host.reset();
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + port);
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        // Without these grants the service would get no location updates or notifications.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        service = Host.service(DeliveryNavigationService.class);
    }

    ZallenoRoute plan(ZallenoLatLng from, ZallenoLatLng to) throws Exception {
        // A one-element array so the anonymous callback can hand the route back to this method.
        ZallenoRoute[] route = new ZallenoRoute[1];
        NavigationSession session = new NavigationSession(app, new NavigationSession.Callback() {
            @Override public void onRouteReady(ZallenoRoute planned) { route[0] = planned; }
            // A planning failure throws while the looper runs the callback, so the test fails with
            // the message instead of timing out.
            @Override public void onRouteFailed(String message) { throw new AssertionError(message); }
        });
        session.requestRoute(from, to, Collections.<Long>emptySet());
        await(() -> route[0] != null);
        // Taken before close, so start can pass the same index to the service along with the
        // route.
        roadIndex = session.roadIndex;
        session.close();
        return route[0];
    }

    static DeliveryNaviParams task(String id, long revision, ZallenoLatLng destination) {
        NaviParamsBuilder b = DeliveryNaviParams.builder();
        b.taskId = id;
        b.revision = revision;
        b.vehicleType = DeliveryVehicleType.CAR;
        b.destination = DeliveryPoint.wgs84(destination.getLatitude(), destination.getLongitude());
        // Every task is a car trip to a WGS84 destination. Only the id, revision and destination
        // vary.
        return new DeliveryNaviParams(b, 0);
    }

    void start(DeliveryNaviParams task, ZallenoRoute route) {
        // The initial sample sits on the route's first point, so the trip begins on the route.
        ZallenoLatLng first = route.getGeometry().get(0);
        // Must be set before startTask, which starts navigation on this index and route.
        service.roadIndex = roadIndex;
        service.startTask(task, route, new ZallenoLocationSample(first, 5f, 0f, Float.NaN, System.currentTimeMillis()), null);
        note();
    }

    /** One fix a second later (the engine takes fixes on the wall clock), 20 m/s on the given bearing. */
    void fix(double lat, double lon, float bearing) throws InterruptedException {
        // Real time passes because fixes are judged on the wall clock. idleFor then advances the
        // looper's clock by the same second, so timers posted on the main thread keep pace.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5f);
        // 20 m/s matches drive's 20 m between fixes sent one second apart.
        location.setSpeed(20f);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the location callbacks queued on the main thread, so note sees the status this fix
        // produced.
        shadowOf(Looper.getMainLooper()).idle();
        note();
    }

    /** Fixes every 20 m from a to b, the last one on b, until the condition holds. */
    void drive(ZallenoLatLng a, ZallenoLatLng b, float bearing, BooleanSupplier until) throws InterruptedException {
        // Linear interpolation in degrees, close enough over a few hundred metres.
        double meters = cn.zalleno.mapsdk.internal.GeoMath.distance(a, b);
        // Checked before each fix, so a drive whose condition already holds sends none. For 350 m
        // this gives ceil(17.5) = 18 fixes.
        for (int i = 1; i <= Math.ceil(meters / 20) && !until.getAsBoolean(); i++) {
            // Clamped at 1, so the last fix lands exactly on b. For 350 m, fix 18 gives min(1,
            // 360/350) = 1.
            double t = Math.min(1, i * 20 / meters);
            fix(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t, bearing);
        }
    }

    void note() {
        // Only a change from the last recorded text is added, so a text can appear again after a
        // different one.
        if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(service.statusText)) {
            statuses.add(service.statusText);
        }
    }

    /** Lets the service's background work (HTTP, planning) answer on the main thread. */
    void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. The real sleep lets background threads finish,
        // and idle runs the replies they posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Records the final status even when the condition is already met on entry.
        note();
        assertTrue("timed out", done.getAsBoolean());
    }
}
