/*
 * Tests RoadUploadJob, which posts the JSON entries in road-upload-queue under the app's files
 * directory to the map service, and provides helpers that the other upload tests reuse. Each test
 * writes entries in chosen states, starts the job directly, waits for the Robolectric job shadow
 * to report it finished, and then reads back each file and the service's store.
 */
package uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zalleno.mapsdk.internal.RoadUploadJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mapservice.MapServiceStandIn;
import mapservice.UploadStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class RoadUploadTest {
    /**
     * Polls up to 200 times at 50 ms intervals, about ten seconds, then re-evaluates the condition
     * once more and fails with "timed out" if it is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes a queue entry in the layout the job reads: {server, body, state}.
     */
    static File queue(File dir, String name, String url, JSONObject body, String state) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new JSONObject().put("server", url).put("body", body).put("state", state)
                .toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Builds a road body with the given number of coordinate pairs, the first value rising by
     * 0.001, so road(2) gives [[21.676,100.022],[21.677,100.022]].
     */
    static JSONObject road(int points) throws Exception {
        JSONArray geometry = new JSONArray();
        for (int i = 0; i < points; i++) geometry.put(new JSONArray().put(21.676 + i * 0.001).put(100.022));
        return new JSONObject().put("type", "road").put("name", "景洪路").put("geometry", geometry);
    }

    @Test
    public void validRejectedAndUnreadableEventsEndStoredEditableAndRescheduled() throws Exception {
        // This URL ends in a slash and the second test's does not, so both forms of the stored
        // server URL are tried.
        String url = "http://127.0.0.1:" + MapServiceStandIn.start(0) + "/";
        int before = UploadStore.collections.stored.size();
        RoadUploadJob job = Robolectric.setupService(RoadUploadJob.class);
        File dir = new File(job.getFilesDir(), "road-upload-queue");
        dir.mkdirs();
        File valid = queue(dir, "a.json", url, road(2), "pending");
        // A single point is too few: the service answers HTTP 422, and the entry must end rejected
        // but editable, with the server's message kept in error.
        File invalid = queue(dir, "b.json", url, road(1), "pending");
        File broken = new File(dir, "c.json");
        // This is truncated JSON that cannot be parsed; the job must leave the file byte-for-byte
        // unchanged and still ask to be rescheduled.
        Files.write(broken.toPath(), "{\"state\":".getBytes(StandardCharsets.UTF_8));

        job.onStartJob(null);
        ShadowJobService shadow = Shadow.extract(job);
        await(shadow::getIsJobFinished);

        JSONObject stored = new JSONObject(text(valid));
        assertEquals("stored", stored.getString("state"));
        // The accepted entry keeps the service's receipt, and its body gains the same id and
        // revision 1.
        assertEquals(stored.getJSONObject("receipt").getInt("id"), stored.getJSONObject("body").getInt("id"));
        assertEquals(1, stored.getJSONObject("body").getInt("revision"));
        JSONObject rejected = new JSONObject(text(invalid));
        assertEquals("rejected", rejected.getString("state"));
        assertTrue(rejected.getBoolean("editable"));
        assertTrue(rejected.getString("error"), rejected.getString("error").contains("HTTP 422"));
        assertTrue(rejected.getString("error").contains("两个坐标点"));
        assertEquals("{\"state\":", text(broken));
        assertTrue(shadow.getIsRescheduleNeeded());
        assertEquals(before + 1, UploadStore.collections.stored.size());
        assertEquals("景洪路", UploadStore.collections.stored.get(before).getString("name"));
    }

    @Test
    public void fiveUploadsPerRunAndFinalEventsAreNotResent() throws Exception {
        String url = "http://127.0.0.1:" + MapServiceStandIn.start(0);
        int before = UploadStore.collections.stored.size();
        RoadUploadJob job = Robolectric.setupService(RoadUploadJob.class);
        File dir = new File(job.getFilesDir(), "road-upload-queue");
        dir.mkdirs();
        // Entries that are already stored or rejected are final and must not be sent again.
        queue(dir, "done.json", url, road(2), "stored").setLastModified(1_000L);
        queue(dir, "refused.json", url, road(2), "rejected").setLastModified(2_000L);
        File[] pending = new File[6];
        for (int i = 0; i < 6; i++) {
            // p0 starts in the uploading state and is still sent. Modification times rise with i,
            // so p0 is the oldest entry and p5 the newest.
            pending[i] = queue(dir, "p" + i + ".json", url, road(2), i == 0 ? "uploading" : "pending");
            pending[i].setLastModified(1_000_000L * (i + 1));
        }

        job.onStartJob(null);
        ShadowJobService shadow = Shadow.extract(job);
        await(shadow::getIsJobFinished);

        // A single run sends at most five entries, oldest first, so p5 stays pending and the job
        // asks to be rescheduled.
        assertEquals(before + 5, UploadStore.collections.stored.size());
        for (int i = 0; i < 5; i++) assertEquals("stored", new JSONObject(text(pending[i])).getString("state"));
        assertEquals("pending", new JSONObject(text(pending[5])).getString("state"));
        assertTrue(shadow.getIsRescheduleNeeded());
    }
}
