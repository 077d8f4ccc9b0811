/*
 * Tests road warnings that the navigation service raises from events the local map service reports
 * along the route. The cases are a construction zone announced by speech once, a closure that
 * forces a new route, and a failed events fetch followed by a later, successful one. Each test
 * starts a Trip task and sends a first fix so the RoadWarningMonitor fetches events. It waits for
 * eventsReady before driving on. Speech is driven by hand through Robolectric's TextToSpeech
 * shadow: the test itself calls the init and utterance-done callbacks.
 */
package navservice;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.navigation2.RoadWarningMonitor;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.TrackingSession;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mapservice.MapServiceStandIn;

import model.DeliveryEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import testsupport.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Road warnings from the map service's events on the route, with the stand-in's dataset "shan". */
@RunWith(RobolectricTestRunner.class)
public class RoadWarningTest {
    /**
     * The prompt text, used to pick this zone's events out of all DeliveryEvents by their payload.
     */
    static final String WARNING = "前方施工占道，小心驾驶";
    static final ZallenoLatLng WEST = NavigationServiceTest.WEST, EAST = NavigationServiceTest.EAST;

    @After
    public void leave() {
        Host.reset();
    }

    @Test
    public void constructionZoneIsAnnouncedOnceThenSuppressed() throws Exception {
        Trip trip = new Trip();
        List<String> requested = new ArrayList<>(), kinds = new ArrayList<>();
        // requested keeps the payloads of "requested" events carrying the prompt. kinds keeps the
        // type of every event carrying it, in order, so a second announcement would show up in
        // both lists.
        trip.service.listeners.add((DeliveryEvent e) -> {
            if (e.type.equals("requested") && e.payloadJson.contains(WARNING)) requested.add(e.payloadJson);
            if (e.payloadJson.contains(WARNING)) kinds.add(e.type);
        });
        trip.start(Trip.task("order-4", 1, EAST), trip.plan(WEST, EAST));
        // The device's speech engine comes up.
        TrackingSession voice = trip.service.navigator.session;
        ShadowTextToSpeech.addLanguageAvailability(Locale.SIMPLIFIED_CHINESE);
        // The test completes the engine's initialisation itself, after making Simplified Chinese
        // available, by calling the listener the session registered with SUCCESS.
        shadowOf(voice.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        RoadWarningMonitor monitor = trip.service.warningMonitor;
        trip.fix(21.6762, 100.0218, 90f);
        // The first fix starts the events fetch. Driving before the events arrive could pass the
        // zone unwarned.
        trip.await(() -> monitor.eventsReady);
        // 勐海路施工 lies between about 135 m and 238 m along the route.
        ZallenoLatLng inZone = new ZallenoLatLng(21.6762, 100.0233);
        // Stops at the first fix that produces an announcement request.
        trip.drive(new ZallenoLatLng(21.6762, 100.0218), inZone, 90f, () -> !requested.isEmpty());
        assertEquals(Long.valueOf(501), monitor.constructionAlerts.activeWarningId);
        // The engine hands over the synthesized prompt, which is played; the zone then stays quiet while
        // the car creeps on through it.
        shadowOf(voice.tts).getUtteranceProgressListener().onDone(voice.utteranceId);
        // Each step is 0.0000483 degrees, about 5 m. After eight fixes the car is near 205 m along
        // the route, still short of the zone's end at about 238 m.
        for (int i = 1; i <= 8; i++) trip.fix(21.6762, 100.0233 + i * 0.0000483, 90f);
        // Exactly one request and one finish: moving within the zone after the prompt does not
        // announce it again.
        assertEquals("[requested, finished]", kinds.toString());
        assertNull(monitor.constructionAlerts.activeWarningId);
        assertEquals(1, requested.size());
    }

    @Test
    public void closureAheadReroutesAroundTheClosedRoad() throws Exception {
        Trip trip = new Trip();
        // A second east-west route on latitude 21.6771, north of WEST and EAST.
        ZallenoLatLng from = new ZallenoLatLng(21.6771, 100.0217), to = new ZallenoLatLng(21.6771, 100.0251);
        ZallenoLatLng closed = new ZallenoLatLng(21.6771, 100.0246);
        ZallenoRoute route = trip.plan(from, to);
        // Confirms the closed point lies on the planned route, within 5 m, so driving along the
        // route reaches the closure.
        assertTrue(GeoMath.distanceToRoute(route, closed) < 5);
        trip.start(Trip.task("order-5", 1, to), route);
        trip.fix(21.6771, 100.0218, 90f);
        trip.await(() -> trip.service.warningMonitor.eventsReady);
        String closing = "前方封路，请勿驶入，正在寻找可通行路线";
        // Drives toward the destination until the closure text appears.
        trip.drive(new ZallenoLatLng(21.6771, 100.0218), to, 90f, () -> trip.statuses.contains(closing));
        trip.await(() -> trip.service.route != route);
        assertTrue(trip.statuses.toString(), trip.statuses.indexOf(closing) < trip.statuses.indexOf("线路已修改"));
        // The replacement route passes more than 50 m from the closed point, so it goes around the
        // closed road and not through it.
        assertTrue(GeoMath.distanceToRoute(trip.service.route, closed) > 50);
        // The closure flag is cleared once the new route is in place.
        assertFalse(trip.service.navigator.roadClosed);
    }

    @Test
    public void failedEventsFetchLetsALaterFetchRun() throws Exception {
        Trip trip = new Trip();
        ZallenoRoute route = trip.plan(WEST, EAST);
        int port;
        // The port is bound and then freed at once, so nothing is expected to listen on it until
        // the map service is started there later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The route is planned first, against the working port, and only then is the service URL
        // switched to the free port.
        testsupport.TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + port);
        trip.start(Trip.task("order-6", 1, EAST), route);
        RoadWarningMonitor monitor = trip.service.warningMonitor;
        trip.fix(21.6762, 100.0218, 90f);
        // The first fix starts a fetch and stamps lastFetchAt.
        long firstFetch = monitor.lastFetchAt;
        assertTrue(firstFetch >= 0);
        // The request finishes by failing: it is cleared, but events are not marked ready.
        trip.await(() -> monitor.eventsRequest == null);
        assertFalse(monitor.eventsReady);
        MapServiceStandIn.start(port);
        // One second later the service is up, but no new fetch starts, because lastFetchAt is
        // unchanged and fetches are spaced in time.
        trip.fix(21.6762, 100.0219, 90f);
        assertEquals(firstFetch, monitor.lastFetchAt);
        // Advances the main looper's clock 20 s, so the next fix is allowed to fetch again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        trip.fix(21.6762, 100.0220, 90f);
        assertTrue(monitor.lastFetchAt > firstFetch);
        trip.await(() -> monitor.eventsReady);
        // Two fetches were started but fetchCount is 1, so the failed fetch is not counted.
        assertEquals(1, monitor.fetchCount);
        assertEquals(1, monitor.events.length());
    }
}
