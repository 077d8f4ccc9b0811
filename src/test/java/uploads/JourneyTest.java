/*
 * Drives one recorded delivery trip through DeliveryNavigationService against a local map service
 * on a free port, then checks what reached it. The test points the service URL and dataset
 * meta-data at that server and starts a task with journey recording on. It feeds one location
 * sample, a route event, a speech event and a service exchange, then stops navigation. Finally it
 * polls for the journey upload, the track upload and the diagnostics file, since each arrives
 * asynchronously, and checks their contents.
 */
package uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import mapservice.MapServiceStandIn;
import mapservice.UploadStore;

import model.NaviParamsBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
    @Test
    public void recordedJourneyReachesTheMapService() throws Exception {
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + MapServiceStandIn.start(0));
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        // The upload stores are reached through static fields, so earlier tests may already have
        // added entries; these sizes mark where this trip's uploads begin.
        int before = UploadStore.journeys.stored.size();
        int tracksBefore = UploadStore.tracks.stored.size();
        DeliveryNavigationService service = Robolectric.buildService(DeliveryNavigationService.class).create().get();
        NaviParamsBuilder b = DeliveryNaviParams.builder();
        b.taskId = "order-42";
        b.destination = DeliveryPoint.wgs84(21.681, 100.031);
        b.vehicleType = DeliveryVehicleType.CAR;
        b.recordJourney = true;
        ZallenoRoute route = new ZallenoRoute(Arrays.asList(new ZallenoLatLng(21.676, 100.022),
                new ZallenoLatLng(21.681, 100.031)), Arrays.asList(new ZallenoRouteStep("沿景洪路行驶", 1100, 0),
                new ZallenoRouteStep("到达目的地", 0, 1)), 1100, 160);
        ZallenoLocationSample fix = new ZallenoLocationSample(new ZallenoLatLng(21.676, 100.022), 5f, 8f,
                45f, System.currentTimeMillis());
        service.startTask(new DeliveryNaviParams(b, 0), route, fix, null);

        service.onLocationSample(fix, route);
        service.onRouteEvent("前方路口右转", route);
        service.onSpeechEvent("前方路口右转");
        service.onServiceExchange("{\"q\":1}", "{\"ok\":true}", 1, Collections.singletonMap("orderId", "order-42"));
        service.stopNavigation("导航已结束");

        RoadUploadTest.await(() -> UploadStore.journeys.stored.size() > before);
        JSONArray events = UploadStore.journeys.stored.get(before).getJSONArray("events");
        // There is one event per call above, in call order: sample, route event, speech, service
        // exchange. stopNavigation adds no event and only marks the journey with endedAt.
        assertEquals(4, events.length());
        JSONObject sample = events.getJSONObject(0);
        assertEquals("sample", sample.getString("type"));
        assertEquals(21.676, sample.getDouble("lat"), 1e-9);
        assertEquals("前方路口右转", events.getJSONObject(1).getString("text"));
        assertEquals("speech", events.getJSONObject(2).getString("type"));
        assertEquals("order-42", events.getJSONObject(3).getJSONObject("payload").getString("orderId"));
        assertTrue(UploadStore.journeys.stored.get(before).has("endedAt"));
        // The trip's track (its first plan) is sent when the trip ends; the route went to the diagnostics file.
        RoadUploadTest.await(() -> UploadStore.tracks.stored.size() > tracksBefore);
        // The first plan's geometry holds the route's two points.
        assertEquals(2, UploadStore.tracks.stored.get(tracksBefore).getJSONArray("plans").getJSONObject(0)
                .getJSONArray("geometry").length());
        // The diagnostics file is polled for before it is read, because it is written
        // asynchronously; its text holds the route's last step instruction.
        RoadUploadTest.await(() -> new File(service.getFilesDir(), "navigation-diagnostics.jsonl").exists());
        assertTrue(RoadUploadTest.text(new File(service.getFilesDir(), "navigation-diagnostics.jsonl"))
                .contains("\"instruction\":\"到达目的地\""));
    }
}
