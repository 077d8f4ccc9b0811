package cn.zalleno.mapsdk.internal;

import android.content.Context;
import android.util.Log;

import app.runtime.LocaleTask;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoRoute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a trip's route plans to files/navigation-tracks/NAME.part as one JSON object ({"name", "plans": [...]}): the
 * first plan, then each new one through NavigationTask kind 1 (supplemental). close finishes the file as NAME.track and
 * starts the upload (LocaleTask kind 2: flush, else schedule the job).
 */
public final class NavigationTrack {
    public final Context context;
    public final File file;
    public Writer writer;
    public int planCount;
    public int pointCount;

    /** Opens the track with the trip's first plan; when the file cannot be written, writer stays null. */
    public NavigationTrack(Context context, String name, ZallenoRoute first) {
        this.context = context.getApplicationContext();
        File dir = new File(context.getFilesDir(), "navigation-tracks");
        dir.mkdirs();
        file = new File(dir, name + ".part");
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write("{\"name\":" + JSONObject.quote(name) + ",\"plans\":[");
            recordPlan(new RoutePlan(first), System.currentTimeMillis(), false);
        } catch (IOException | JSONException e) {
            Log.w("NavigationTrack", "cannot record " + file, e);
            writer = null;
        }
    }

    public synchronized void recordPlan(RoutePlan plan, long time, boolean supplemental)
            throws IOException, JSONException {
        JSONArray geometry = new JSONArray();
        for (ZallenoLatLng point : plan.route.getGeometry()) {
            geometry.put(new JSONArray().put(point.getLatitude()).put(point.getLongitude()));
        }
        JSONObject entry = new JSONObject().put("time", time).put("supplemental", supplemental)
                .put("distance", plan.route.getDistanceMeters()).put("geometry", geometry);
        writer.write((planCount > 0 ? "," : "") + entry);
        writer.flush();
        planCount++;
        pointCount += geometry.length();
    }

    public synchronized void close() {
        if (writer == null) return;
        try {
            writer.write("]}");
            writer.close();
        } catch (IOException e) {
            Log.w("NavigationTrack", "cannot finish " + file, e);
            return;
        } finally {
            writer = null;
        }
        String name = file.getName();
        file.renameTo(new File(file.getParentFile(), name.substring(0, name.length() - 5) + ".track"));
        new Thread(new LocaleTask(context, 2), "TrackUploads").start();
    }
}
