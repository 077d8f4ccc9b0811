/*
 * Builds timestamped diagnostic entries and appends each one as a single UTF-8 line to a file in
 * the app's files dir. Write failures are logged and dropped.
 */
package app.navigation2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Appends diagnostic entries, one JSON object a line, to files/navigation-diagnostics.jsonl. */
public final class DiagnosticsRecorder {
    public final File file;

    public DiagnosticsRecorder(Context context) {
        this.file = new File(context.getFilesDir(), "navigation-diagnostics.jsonl");
    }

    public static JSONObject newEntry(String type) throws JSONException {
        return new JSONObject().put("type", type).put("wallTime", System.currentTimeMillis());
    }

    /**
     * Synchronized so lines from concurrent callers of this recorder don't interleave. Each call
     * opens the file in append mode and closes it, so nothing stays buffered between calls.
     */
    public synchronized void write(JSONObject entry) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((entry + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("Diagnostics", "cannot write " + file, e);
        }
    }
}
