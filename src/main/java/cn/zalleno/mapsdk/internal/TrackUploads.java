/*
 * Sends finished tracks and journeys to the service named in manifest metadata. flush reads the
 * URL and dataset once and runs one upload pass per mode. Each pass builds an uploader and a
 * request client, binds them, executes, and closes the client whether or not it failed. schedule
 * queues the retry job to run when any network is available.
 */
package cn.zalleno.mapsdk.internal;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import common.ManifestMetadata;

import listener.DefaultListener;

import transport.RequestClient;

import upload.TrackUploader;

/** Uploads finished navigation tracks and journeys; what a failed flush leaves is for NavigationTrackUploadJob. */
public final class TrackUploads {
    private TrackUploads() {
    }

    /** True when nothing is left to send. Runs on the caller's (worker) thread. */
    public static boolean flush(Context context) {
        String url = ManifestMetadata.getString(context, "cn.zalleno.maps.SERVICE_URL", "");
        String dataset = ManifestMetadata.getString(context, "cn.zalleno.maps.DATASET_ID", "");
        // The non-short-circuit & runs the journeys pass even when the tracks pass fails. The
        // result is true only if both passes succeed.
        return upload(context, url, dataset, TrackUploader.MODE_TRACKS)
                & upload(context, url, dataset, TrackUploader.MODE_JOURNEYS);
    }

    static boolean upload(Context context, String url, String dataset, int mode) {
        RequestClient client = null;
        try {
            TrackUploader uploader = new TrackUploader(context, url, dataset, Bundle.EMPTY, mode, 1);
            client = new RequestClient(url, dataset, ManifestMetadata.load(context, url, dataset), null);
            uploader.bind(client, new DefaultListener());
            uploader.execute();
            return true;
        } catch (Exception e) {
            Log.w("TrackUploads", "flush failed", e);
            return false;
        } finally {
            // client is still null if the uploader constructor threw, and then there is nothing to
            // close.
            if (client != null) client.close();
        }
    }

    /** Asks the scheduler to run NavigationTrackUploadJob once a network is available. */
    public static void schedule(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.schedule(new JobInfo.Builder(NavigationTrackUploadJob.JOB_ID,
                new ComponentName(context, NavigationTrackUploadJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }
}
