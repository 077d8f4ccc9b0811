/*
 * Covers the track upload path in three tests. In the first, a NavigationTrack whose flush fails
 * stays in navigation-tracks and schedules NavigationTrackUploadJob, which sends it on a later
 * run. In the second, starting DeliveryNavigationService flushes queued tracks and then stops the
 * service. In the third, RequestClient cancels a request that outlives its timeout and returns its
 * concurrency permit exactly once. The service URL is set through manifest meta-data, and uploads
 * are checked in the local map service's store.
 */
package uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.Looper;

import app.math.NavigationTask;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import cn.zalleno.mapsdk.internal.NavigationTrack;
import cn.zalleno.mapsdk.internal.NavigationTrackUploadJob;
import cn.zalleno.mapsdk.internal.RoutePlan;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import mapservice.MapServiceStandIn;
import mapservice.UploadStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowService;

import testsupport.TestSdk;

import transport.PendingRequest;
import transport.RequestClient;

@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest {
    @Test
    public void failedFlushSchedulesTheJobAndALaterRunUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is expected to listen on loopback port 1, so the flush when the track closes
        // fails and the track stays queued.
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:1");
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        ZallenoRoute first = new ZallenoRoute(Arrays.asList(new ZallenoLatLng(21.676, 100.022),
                new ZallenoLatLng(21.681, 100.031)), Collections.emptyList(), 900, 130);
        NavigationTrack track = new NavigationTrack(app, "trip-7", first);
        ZallenoRoute reroute = new ZallenoRoute(Arrays.asList(new ZallenoLatLng(21.676, 100.022),
                new ZallenoLatLng(21.679, 100.025), new ZallenoLatLng(21.681, 100.031)),
                Collections.emptyList(), 820, 120);
        // Running a NavigationTask with a new RoutePlan adds the reroute as a second plan, giving
        // two plans and 2 + 3 = 5 points.
        new NavigationTask(1, 1_700_000_000_000L, track, new RoutePlan(reroute)).run();
        assertEquals(2, track.planCount);
        assertEquals(5, track.pointCount);
        track.close();

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The job is scheduled asynchronously after close, so it is polled for.
        RoadUploadTest.await(() -> scheduler.getPendingJob(NavigationTrackUploadJob.JOB_ID) != null);
        File queued = new File(app.getFilesDir(), "navigation-tracks/trip-7.track");
        assertTrue(queued.exists());

        // The same queued file is sent once the URL points at a running service.
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + MapServiceStandIn.start(0));
        int before = UploadStore.tracks.stored.size();
        NavigationTrackUploadJob job = Robolectric.setupService(NavigationTrackUploadJob.class);
        job.onStartJob(null);
        ShadowJobService shadow = Shadow.extract(job);
        RoadUploadTest.await(shadow::getIsJobFinished);

        // On success the job asks for no reschedule and deletes the queued file.
        assertFalse(shadow.getIsRescheduleNeeded());
        assertFalse(queued.exists());
        JSONObject sent = UploadStore.tracks.stored.get(before);
        assertEquals("trip-7", sent.getString("name"));
        assertEquals("shan", sent.getString("dataset"));
        // The original route comes first and is not supplemental; the reroute is supplemental,
        // keeps the task's time, and has three points, the last ending at 100.031.
        assertFalse(sent.getJSONArray("plans").getJSONObject(0).getBoolean("supplemental"));
        JSONObject plan = sent.getJSONArray("plans").getJSONObject(1);
        assertTrue(plan.getBoolean("supplemental"));
        assertEquals(1_700_000_000_000L, plan.getLong("time"));
        assertEquals(3, plan.getJSONArray("geometry").length());
        assertEquals(100.031, plan.getJSONArray("geometry").getJSONArray(2).getDouble(1), 1e-9);
    }

    @Test
    public void serviceStartSendsQueuedTracksThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:" + MapServiceStandIn.start(0));
        TestSdk.putMeta("cn.zalleno.maps.DATASET_ID", "shan");
        File dir = new File(app.getFilesDir(), "navigation-tracks");
        dir.mkdirs();
        File queued = new File(dir, "trip-8.track");
        // Even this minimal track with no plans is sent, and its name is kept.
        Files.write(queued.toPath(), "{\"name\":\"trip-8\",\"plans\":[]}".getBytes(StandardCharsets.UTF_8));
        int before = UploadStore.tracks.stored.size();

        ServiceController<DeliveryNavigationService> controller =
                Robolectric.buildService(DeliveryNavigationService.class).create().startCommand(0, 3);
        ShadowService shadow = Shadow.extract(controller.get());
        RoadUploadTest.await(() -> {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            return shadow.getStopSelfId() == 3;
        });

        assertEquals("trip-8", UploadStore.tracks.stored.get(before).getString("name"));
        assertFalse(queued.exists());
    }

    @Test
    public void timedOutRequestIsCancelledAndFreesItsPermitOnce() throws Exception {
        // This server accepts the connection but never replies, so the request hangs until its
        // timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RequestClient client = new RequestClient("http://127.0.0.1:" + silent.getLocalPort(), "shan",
                    Collections.emptyMap(), null);
            Bundle options = new Bundle();
            options.putInt("timeoutMs", 300);
            options.putInt("maxRequests", 1);
            // maxRequests 1 leaves a single permit, which the post below takes; timeoutMs 300 is
            // the limit the main looper is then advanced past.
            client.configure(options);
            PendingRequest request = client.post("/api/tracks", new JSONObject());
            try (Socket accepted = silent.accept()) {
                assertEquals(0, client.permits.availablePermits());
                // Advancing the main looper by 300 ms fires the timeout, which cancels the future
                // and releases the permit.
                org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                assertTrue(request.future.isCancelled());
                assertEquals(1, client.permits.availablePermits());
                // After the cancelled worker finishes, the count must still be 1: cancellation and
                // the worker's own cleanup must not both release the permit, and inFlight must be
                // empty.
                RoadUploadTest.await(() -> client.executor.getActiveCount() == 0);
                assertEquals(1, client.permits.availablePermits());
                assertTrue(client.inFlight.isEmpty());
            }
            client.close();
        }
    }
}
