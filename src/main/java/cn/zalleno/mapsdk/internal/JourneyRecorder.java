/*
 * Streams a trip's events into one JSON document, piece by piece. Callers sample both clocks on
 * their own thread and queue the event on the shared executor. append opens the file lazily on the
 * first event and writes the header before it. Since one executor thread serves every recorder,
 * events reach the file in the order they were submitted, and a finish submitted after them runs
 * after them. finish writes the closing part and end time, renames the file, and tries the upload
 * on that same thread.
 */
package cn.zalleno.mapsdk.internal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import upload.TrackUploader;

/**
 * Records one trip's journey (location samples, route and speech events, service exchanges) on its executor into
 * files/journeys/journey-START.part; finish closes it as .journey and sends it to serviceUrl, or schedules
 * NavigationTrackUploadJob when that fails.
 */
public final class JourneyRecorder {
    public static final Executor executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "JourneyRecorder"));
    public final Context context;
    public final String serviceUrl;
    /**
     * Wall-clock start taken at construction; it names the file and opens the header.
     */
    public final long startedAt = System.currentTimeMillis();
    public final File file;
    private Writer writer;
    /**
     * Events written so far; only the first is written without a leading comma.
     */
    private int count;
    /**
     * Set once by finish; from then on append drops every event.
     */
    private boolean finished;

    public JourneyRecorder(Context context, String serviceUrl) {
        // Keeps the application context rather than the caller's, because the context is used
        // later on the executor for upload and scheduling.
        this.context = context.getApplicationContext();
        this.serviceUrl = serviceUrl;
        this.file = new File(new File(context.getFilesDir(), "journeys"), "journey-" + startedAt + ".part");
    }

    /**
     * Common head of every event: its type plus both clocks as the caller sampled them.
     */
    static JSONObject entry(String type, long wallMillis, long elapsedMillis) throws JSONException {
        return new JSONObject().put("type", type).put("time", wallMillis).put("elapsed", elapsedMillis);
    }

    /** Runs on the executor. */
    synchronized void append(JSONObject event) {
        if (finished) return;
        try {
            // The file is opened lazily, so a trip with no events never creates one.
            if (writer == null) {
                file.getParentFile().mkdirs();
                writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                // This is only the opening part; until finish appends the closing bracket, the
                // .part file is not valid JSON.
                writer.write("{\"startedAt\":" + startedAt + ",\"events\":[");
            }
            // For example, the third event is written as a comma followed by its JSON, and count
            // becomes 3.
            writer.write((count++ > 0 ? "," : "") + event);
            // Flushed per event, so everything appended so far reaches the file even if finish
            // never runs.
            writer.flush();
        } catch (IOException e) {
            // Only logged, and the event is lost; if the open itself failed, writer stays null and
            // the next event tries to open again.
            Log.w("JourneyRecorder", "cannot record", e);
        }
    }

    /** Null clocks are sampled now, on the calling thread. */
    public void recordExchange(String requestJson, String responseJson, int whitelisted, String source,
            Long wallMillis, Long elapsedMillis, Map payload) {
        // Clocks are read before queueing, so the event carries the time of the call, not of the
        // write.
        long wall = wallMillis != null ? wallMillis : System.currentTimeMillis();
        long elapsed = elapsedMillis != null ? elapsedMillis : SystemClock.elapsedRealtime();
        executor.execute(() -> {
            try {
                // A null payload leaves the key out, since JSONObject.put with a null value
                // removes the mapping.
                append(entry("exchange", wall, elapsed).put("request", requestJson).put("response", responseJson)
                        .put("whitelisted", whitelisted).put("source", source)
                        .put("payload", payload == null ? null : new JSONObject(payload)));
            } catch (JSONException e) {
                Log.w("JourneyRecorder", "bad exchange", e);
            }
        });
    }

    /** Ends the journey and sends it; events recorded later are dropped. */
    public void finish() {
        executor.execute(() -> {
            synchronized (this) {
                // Calls after the first do nothing.
                if (finished) return;
                finished = true;
                // No event was ever written, so there is no file to close or send.
                if (writer == null) return;
                try {
                    writer.write("],\"endedAt\":" + System.currentTimeMillis() + "}");
                    writer.close();
                } catch (IOException e) {
                    Log.w("JourneyRecorder", "cannot close", e);
                    // The file keeps its .part name and nothing is uploaded.
                    return;
                }
                String name = file.getName();
                // Strips the five characters of ".part", so journey-123.part becomes
                // journey-123.journey, the name the journey queue accepts.
                file.renameTo(new File(file.getParentFile(), name.substring(0, name.length() - 5) + ".journey"));
            }
            // Runs outside the lock but still on the executor; if the upload fails, the job is
            // scheduled to retry.
            if (!TrackUploads.upload(context, serviceUrl, null, TrackUploader.MODE_JOURNEYS)) {
                TrackUploads.schedule(context);
            }
        });
    }
}
