package listener;

import android.util.Log;

import java.io.File;

import org.json.JSONObject;

/** Per-file results of a TrackUploader: a file the service stored is deleted; a failed one stays queued. */
public class DefaultListener {
    public void onUploaded(File file, JSONObject receipt) {
        if (!file.delete()) Log.w("TrackUpload", "cannot delete " + file);
    }

    public void onFailed(File file, Exception error) {
        Log.w("TrackUpload", "upload failed: " + file.getName(), error);
    }
}
