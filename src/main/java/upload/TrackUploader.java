/*
 * Uploads each queued file of one directory to the path fixed by mode and reports every outcome to
 * the listener. bind must supply the RequestClient and listener before execute runs. send first
 * issues every POST in file-time order, then waits on each future in the same order, so several
 * uploads can be in flight at once within the client's limit.
 */
package upload;

import android.content.Context;
import android.os.Bundle;

import cn.zalleno.mapsdk.internal.FileTimeKey;
import cn.zalleno.mapsdk.internal.QueueFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import listener.DefaultListener;

import org.json.JSONObject;

import transport.PendingRequest;
import transport.RequestClient;

/**
 * Sends one queue of finished recordings to the map service: mode MODE_TRACKS the navigation tracks
 * (files/navigation-tracks, POST /api/tracks), MODE_JOURNEYS the journeys (files/journeys, POST /api/journeys).
 * Oldest first; execute throws when any file was not stored, so the caller can retry later.
 */
public final class TrackUploader {
    public static final int MODE_JOURNEYS = 1;
    public static final int MODE_TRACKS = 2;
    public final File dir;
    public final String path;
    public final String account;
    public final int mode;
    private RequestClient client;
    private DefaultListener listener;

    public TrackUploader(Context context, String endpoint, String account, Bundle options, int mode, int kind) {
        this.mode = mode;
        this.account = account;
        // Any mode other than MODE_JOURNEYS, not only MODE_TRACKS, selects the tracks directory
        // and path.
        this.dir = new File(context.getFilesDir(), mode == MODE_JOURNEYS ? "journeys" : "navigation-tracks");
        this.path = mode == MODE_JOURNEYS ? "/api/journeys" : "/api/tracks";
    }

    public void bind(RequestClient client, DefaultListener listener) {
        this.client = client;
        this.listener = listener;
    }

    /** One upload at a time in the process, so a file is never sent twice by overlapping runs. */
    public void execute() throws IOException, InterruptedException {
        synchronized (TrackUploader.class) {
            send();
        }
    }

    private void send() throws IOException, InterruptedException {
        File[] files = dir.listFiles(new QueueFileFilter(mode));
        // listFiles gives null when the directory is missing or cannot be listed; the run then
        // ends without an error.
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(new FileTimeKey()));
        // Holds one entry per file, null for a file whose request never started, so index i always
        // matches files[i] in the second loop.
        List<PendingRequest> sent = new ArrayList<>();
        for (File file : files) {
            try {
                JSONObject body = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // Replaces any dataset value already in the file.
                if (account != null) body.put("dataset", account);
                // Blocks here while the client's permits are all taken.
                sent.add(client.post(path, body));
            } catch (InterruptedException e) {
                // Interruption aborts the whole run instead of counting as one file's failure.
                throw e;
            } catch (Exception e) {
                listener.onFailed(file, e);
                sent.add(null);
            }
        }
        int failed = 0;
        for (int i = 0; i < files.length; i++) {
            PendingRequest request = sent.get(i);
            if (request == null) {
                failed++;
                continue;
            }
            try {
                listener.onUploaded(files[i], (JSONObject) request.future.get());
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                failed++;
                listener.onFailed(files[i], e);
            }
        }
        // For example, three files, one unreadable and one answered with HTTP 500, give "2 of 3
        // uploads failed"; an empty queue returns normally.
        if (failed > 0) throw new IOException(failed + " of " + files.length + " uploads failed");
    }
}
