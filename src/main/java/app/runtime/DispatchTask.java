/*
 * Runs one of many small callbacks chosen by typeIndex, so one Runnable class can be posted to
 * handlers and executors for unrelated work. Each case casts target and arg to the types that the
 * poster of that index supplied, so a mismatched index and argument pair fails with
 * ClassCastException at run time. The cases set UI text, stop location tracking, finish upload
 * jobs, match replies to pending speech or requests, chain a sequential executor, release request
 * slots and relay offline-map and snapshot callbacks. Any index above 22, or below 0, is treated
 * as a loaded Typeface.
 */
package app.runtime;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;
import android.util.Log;
import android.widget.TextView;

import app.callback.AppCallback;
import app.navigation2.ResponseCallback;

import cn.zalleno.deliveryexample.DeliveryApp;
import cn.zalleno.deliveryexample.MainActivity;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.internal.CollectionClient;
import cn.zalleno.mapsdk.internal.FileTimeKey;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.HttpStatusException;
import cn.zalleno.mapsdk.internal.NavigationTrackUploadJob;
import cn.zalleno.mapsdk.internal.QueueFileFilter;
import cn.zalleno.mapsdk.internal.RoadUploadJob;
import cn.zalleno.mapsdk.internal.TrackUploads;
import cn.zalleno.mapsdk.internal.TrackingSession;
import cn.zalleno.mapsdk.internal.UnauthorizedException;

import compat.SequentialExecutor;

import font.TypefaceCallback;

import java.util.Comparator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import location.LocationSource;
import location.LocationStatus;
import location.UpdateListener;

import org.json.JSONObject;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineManager$getOfflineRegion$1;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegion$delete$1;
import org.maplibre.android.offline.OfflineRegion$invalidate$1;
import org.maplibre.android.offline.OfflineRegion$setObserver$1;
import org.maplibre.android.offline.OfflineRegion$updateMetadata$1;
import org.maplibre.android.offline.OfflineRegionError;
import org.maplibre.android.offline.OfflineRegionStatus;
import org.maplibre.android.snapshotter.MapSnapshot;
import org.maplibre.android.snapshotter.MapSnapshotter;

import remote.RequestState;
import remote.ResultRelay;

import sdk.MapSdk;

import transport.PendingRequest;
import transport.RequestClient;

public final class DispatchTask implements Runnable {
    /**
     * typeIndex selects the branch in run; target is the object acted on and arg its payload, both
     * untyped.
     */
    public final int typeIndex;
    public final Object target;
    public final Object arg;

    public DispatchTask(Object target, int typeIndex, Object arg) {
        this.typeIndex = typeIndex;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (typeIndex) {
            case 0:
                // The handler runs on the main looper. On SDK 28 and later it comes from
                // AsyncHandlerFactory instead of the plain constructor. The delayed LocaleTask of
                // kind 0 then moves installation to a background thread.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? AsyncHandlerFactory.create(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // start after a random delay of 5 to 6 seconds
                handler.postDelayed(new LocaleTask((Context) arg, 0), new Random().nextInt(1000) + 5000);
                return;
            case 1:
                DeliveryPoint point = ((MainActivity) target).getInputPoint();
                // Latitude comes first, then longitude, each with eight decimals; for example,
                // 31.2 and 121.5 become WGS84：31.20000000, 121.50000000. Locale.CHINA fixes the
                // dot as the decimal separator regardless of the device locale.
                String text = String.format(Locale.CHINA, "WGS84\uff1a%.8f, %.8f", point.latitude,
                        point.longitude);
                ((TextView) arg).setText(text);
                return;
            case 2:
                MapSdk reporter = (MapSdk) target;
                // Tracking is always stopped first. The status is built only when the reporter is
                // not restarting, so a restart publishes no stopped state.
                reporter.stopLocationTracking();
                if (!reporter.restarting) {
                    LocationStatus status = LocationStatus.of(5, "配送位置上报已停止");
                    AppCallback forwarder = (AppCallback) this.arg;
                    // Only a status whose flags are zero is stored as the application's
                    // lastStatus; otherwise it is dropped.
                    if (status.flags == 0) {
                        ((DeliveryApp) forwarder.application).lastStatus = status;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                UpdateListener updateListener = (UpdateListener) arg;
                LocationSource source = (LocationSource) target;
                try {
                    LocationManager locationManager = source.locationManager;
                    if (locationManager != null) {
                        locationManager.removeUpdates(updateListener);
                    }
                } catch (RuntimeException e) {
                    // ignored, the thread is stopped below
                } finally {
                    // quitSafely runs in finally, so the listener's thread is stopped even when
                    // removeUpdates throws. Messages already due are still handled before its
                    // looper exits.
                    updateListener.thread.quitSafely();
                }
                return;
            case 4:
                ((Consumer) target).accept(arg);
                return;
            case 5:
                ((ResultRelay) target).consumer.accept(arg);
                return;
            case 6:
                ((Consumer) target).accept((Exception) arg);
                return;
            case 7:
                RequestState requestState = (RequestState) target;
                // This compares identity. Only the reply for the body currently pending clears
                // waiting; a reply for an older body leaves the flag as it is.
                if (requestState.pendingBody == arg) {
                    if (requestState.waiting) {
                        requestState.waiting = false;
                    }
                }
                return;
            case 8:
                NavigationTrackUploadJob navigationTrackUploadJob = (NavigationTrackUploadJob) target;
                // jobFinished's second argument requests a reschedule, so the job is retried later
                // whenever flush returns false.
                navigationTrackUploadJob.jobFinished((JobParameters) arg, !TrackUploads.flush(navigationTrackUploadJob));
                return;
            case 9:
                TrackingSession trackingSession = (TrackingSession) target;
                String utteranceId = (String) arg;
                // Replies for a request that is no longer active, or arriving after the session
                // stopped or was released, are ignored. pendingText is read before finishPrompt()
                // and spoken afterwards if present.
                if (!trackingSession.released && trackingSession.active && utteranceId.equals(trackingSession.utteranceId)) {
                    String pendingText = trackingSession.pendingText;
                    trackingSession.currentUtterance = null;
                    trackingSession.finishPrompt();
                    if (pendingText != null) {
                        trackingSession.speak(pendingText);
                        return;
                    }
                    return;
                }
                return;
            case 10:
                RoadUploadJob roadUploadJob = (RoadUploadJob) target;
                JobParameters finishJob = (JobParameters) arg;
                // ok feeds jobFinished at the end: true finishes the job, and false asks the
                // scheduler to run it again.
                boolean ok = true;
                // Locking GeoMath.class serializes this pass with any other code that locks the
                // same class, so two passes never walk the queue at once.
                synchronized (GeoMath.class) {
                    // When uploading is disabled in the road-upload preferences (enabled by
                    // default), the run ends as successful without touching the queue.
                    if (!roadUploadJob.getSharedPreferences("road-upload", 0).getBoolean("enabled", true)) {
                        ok = true;
                    } else {
                        File queueDir = new File(roadUploadJob.getFilesDir(), "road-upload-queue");
                        File[] events = queueDir.listFiles(new QueueFileFilter(3));
                        // listFiles returns null when the directory is missing or unreadable, and
                        // that counts as nothing to do.
                        if (events == null) {
                            ok = true;
                        } else {
                            // Files are sorted ascending by FileTimeKey, so the per-run limit
                            // takes them in that order.
                            Arrays.sort(events, Comparator.comparingLong(new FileTimeKey()));
                            int cnt = 0;
                            ok = true;
                            for (File file : events) {
                                try {
                                    JSONObject event = new JSONObject(new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8));
                                    // Events already stored or rejected are skipped and do not
                                    // count toward the limit. Any other state, including
                                    // uploading, pending and login-required, is sent again.
                                    if (!event.optString("state").equals("stored")
                                            && !event.optString("state").equals("rejected")) {
                                        // at most five uploads per run
                                        if (cnt++ >= 5) {
                                            // A sixth eligible event sets ok to false, so the job
                                            // is rescheduled for the rest. For example, eight
                                            // eligible files upload five and leave three for the
                                            // next run.
                                            ok = false;
                                            break;
                                        }
                                        try {
                                            // The uploading state is persisted before the request.
                                            // If the process dies mid-send, the file is neither
                                            // stored nor rejected, so a later run picks it up
                                            // again.
                                            event.put("state", "uploading");
                                            GeoMath.writeAtomically(file, event);
                                            JSONObject receipt = CollectionClient.sendRequest(
                                                    event.getString("server"),
                                                    event.getJSONObject("body"),
                                                    event.optBoolean("commonSession"));
                                            GeoMath.applyReceipt(event.getJSONObject("body"), receipt);
                                            event.put("state", "stored")
                                                    .put("receipt", receipt)
                                                    .put("receivedAt", System.currentTimeMillis())
                                                    .remove("error");
                                            GeoMath.writeAtomically(file, event);
                                        } catch (Exception e) {
                                            // An HttpStatusException means the server refused this
                                            // event. It is marked rejected and does not on its own
                                            // force a reschedule; any other failure sets ok to
                                            // false so the job retries.
                                            ok = ok && (e instanceof HttpStatusException);
                                            try {
                                                // HTTP status errors become rejected,
                                                // UnauthorizedException becomes login-required and
                                                // everything else becomes pending. editable is true
                                                // only for status 400, 413 or 422, and the error
                                                // text is a fixed re-login message for unauthorized
                                                // failures.
                                                event.put("state", (e instanceof HttpStatusException)
                                                                ? "rejected"
                                                                : (e instanceof UnauthorizedException)
                                                                ? "login-required"
                                                                : "pending")
                                                        .put("editable", (e instanceof HttpStatusException)
                                                                && (((HttpStatusException) e).statusCode == 400
                                                                || ((HttpStatusException) e).statusCode == 413
                                                                || ((HttpStatusException) e).statusCode == 422))
                                                        .put("error", (e instanceof UnauthorizedException)
                                                                ? "请重新登录后重试"
                                                                : String.valueOf(e.getMessage()));
                                                GeoMath.writeAtomically(file, event);
                                            } catch (Exception persistError) {
                                                // A failed status write is only logged; ok has
                                                // already recorded the upload failure.
                                                Log.w("RoadUpload", "Cannot persist upload status", persistError);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A file that cannot be read or parsed as JSON sets ok to
                                    // false, and the loop continues with the next file.
                                    ok = false;
                                }
                            }
                        }
                    }
                }
                roadUploadJob.jobFinished(finishJob, !ok);
                return;
            case 11:
                Runnable runnable = (Runnable) arg;
                SequentialExecutor sequentialExecutor = (SequentialExecutor) target;
                try {
                    runnable.run();
                } finally {
                    // scheduleNext sits in finally, so the executor advances to its next task even
                    // when this one throws; the exception still propagates.
                    sequentialExecutor.scheduleNext();
                }

                return;
            case 12:
                ((ResponseCallback) target).onResponse((JSONObject) arg);
                return;

            case 13:
                RequestClient client = (RequestClient) target;
                PendingRequest pendingRequest = (PendingRequest) arg;
                // Removes only callbacks and messages posted with this pendingRequest as their
                // token, such as its timeout.
                client.timeoutHandler.removeCallbacksAndMessages(pendingRequest);
                Future future = pendingRequest.future;
                // Only a Future that is also a Runnable can be in the executor's queue. Removing
                // it drops the work if it has not started yet.
                if (future instanceof Runnable) client.executor.remove((Runnable) future);
                // The permit is released only if the request was still in inFlight. Running this
                // twice for one request therefore releases one permit, not two.
                if (client.inFlight.remove(pendingRequest)) client.permits.release();
                return;

            case 14:
                // Cases 14 to 22 only pass target and arg on to the named static callbacks, with
                // the casts each one expects.
                OfflineManager.b((OfflineManager.MergeOfflineRegionsCallback) target, (String) arg);
                return;
            case 15:
                OfflineManager$getOfflineRegion$1.b((OfflineManager) target, (OfflineManager.GetOfflineRegionCallback) arg);
                return;
            case 16:
                OfflineRegion$delete$1.a((OfflineRegion) target, (OfflineRegion.OfflineRegionDeleteCallback) arg);
                return;
            case 17:
                OfflineRegion$invalidate$1.b((OfflineRegion) target, (OfflineRegion.OfflineRegionInvalidateCallback) arg);
                return;
            case 18:
                OfflineRegion$setObserver$1.b((OfflineRegion.OfflineRegionObserver) target, (OfflineRegionError) arg);
                return;
            case 19:
                OfflineRegion$setObserver$1.c((OfflineRegion.OfflineRegionObserver) target, (OfflineRegionStatus) arg);
                return;
            case 20:
                OfflineRegion$updateMetadata$1.b((OfflineRegion.OfflineRegionUpdateMetadataCallback) target, (String) arg);
                return;
            case 21:
                MapSnapshotter.b((MapSnapshotter) target, (MapSnapshot) arg);
                return;
            case 22:
                MapSnapshotter.a((MapSnapshotter) target, (String) arg);
                return;

            // Every typeIndex not matched above lands here as a Typeface callback.
            default:
                ((TypefaceCallback) target).onTypefaceLoaded((Typeface) arg);

        }
    }
}
