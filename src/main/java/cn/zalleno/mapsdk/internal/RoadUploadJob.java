/*
 * Runs road-event upload work for the system job scheduler on a new background thread, passing
 * this job's parameters to DispatchTask.
 */
package cn.zalleno.mapsdk.internal;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.runtime.DispatchTask;

/** Sends the queued road-collection events of files/road-upload-queue (DispatchTask case 10). */
public final class RoadUploadJob extends JobService {
    public static final int JOB_ID = 0x7a1e01;

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new DispatchTask(this, 10, params), "RoadUpload").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job when it is stopped early.
        return true;
    }
}
