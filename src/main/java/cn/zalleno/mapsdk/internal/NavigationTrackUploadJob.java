package cn.zalleno.mapsdk.internal;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.runtime.DispatchTask;

/** Retries the track and journey uploads TrackUploads.flush could not finish (DispatchTask case 8). */
public final class NavigationTrackUploadJob extends JobService {
    public static final int JOB_ID = 0x7a1e02;

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new DispatchTask(this, 8, params), "NavigationTrackUpload").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
