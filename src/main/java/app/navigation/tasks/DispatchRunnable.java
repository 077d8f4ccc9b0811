package app.navigation.tasks;

import B.Q_2;

import app.anim.AnimationRequest;
import app.camera.PositionTransition;
import app.concurrent.ScheduledTask;
import app.concurrent.TaskLane;
import app.concurrent.TaskScheduler;
import app.geo.CameraPosition;
import app.geo.Wgs84Point;
import app.graphics.FadingDrawableContainer;
import app.location.CallbackDispatcher;
import app.logging.TaskLogging;
import app.map.CameraUpdate;
import app.map.MapController;
import app.map.TimedPosition;
import app.math.GeoInterpolator;
import app.math.ScheduledRefresh;
import app.navigation.state.NavigationReplayer;
import app.navigation.NavigationSnapshot;
import app.navigation.state.ReplaySession;
import app.tracking.TrackingSession;
import app.util.NullChecks;
import app.widget.HoverListView;
import app.widget.OverflowMenuPresenter;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.internal.ExecutorHolder;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.MapMatchResult;
import cn.zalleno.mapsdk.internal.HeadingFilter;
import cn.zalleno.mapsdk.internal.RelativeSide;
import cn.zalleno.mapsdk.internal.Pose;
import cn.zalleno.mapsdk.internal.RerouteTimer;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.TrackSnapshot;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

/**
 * The type of target depends on taskId, so a mismatched pair fails with ClassCastException only
 * when run() executes. Ids above 12 fall to the default branch, which casts target to
 * AnimationRequest.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    /**
     * The id must match the type the switch in run() casts target to for that id.
     */
    public DispatchRunnable(int i, Object obj) {
        this.taskId = i;
        this.target = obj;
    }

    // Runs at most 8 queued callbacks per pass, then reposts itself if more are waiting.
    private final void drainQueue() {
        for (int i = 0; i < 8; i++) {
            Runnable runnable;
            // Only the poll happens under the lock. The callback runs outside it, so other threads
            // can keep enqueueing while it runs.
            synchronized (((CallbackDispatcher) this.target).lock) {
                runnable = (Runnable) ((CallbackDispatcher) this.target).pending.pollFirst();
                // drainScheduled is cleared in the same locked block that saw the queue empty, so
                // the flag and the queue agree.
                if (runnable == null) {
                    ((CallbackDispatcher) this.target).drainScheduled = false;
                    return;
                }
            }
            // A callback that throws a RuntimeException is logged and skipped, but it still counts
            // toward the 8. Errors propagate out of the drain.
            try {
                runnable.run();
            } catch (RuntimeException e) {
                Log.w("LocationDispatch", "Location callback failed", e);
            }
        }
        // If work remains after 8 callbacks, drainScheduled stays true and this same runnable is
        // reposted, which lets the handler run other messages between batches.
        synchronized (((CallbackDispatcher) this.target).lock) {
            if (((CallbackDispatcher) this.target).pending.isEmpty()) {
                ((CallbackDispatcher) this.target).drainScheduled = false;
            } else {
                ((CallbackDispatcher) this.target).handler.post(this);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0: {
                ListAutoScroller autoScroller = (ListAutoScroller) this.target;
                if (autoScroller.animating) {
                    View view = autoScroller.targetView;
                    ScrollRamp ramp = autoScroller.ramp;
                    // This restarts the ramp at the current time with no stop time. deltaTime
                    // starts equal to startTime, so the first delta covers only the time since the
                    // restart.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        ramp.getClass();
                        ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
                        ramp.stopTime = -1L;
                        ramp.deltaTime = ramp.startTime;
                        ramp.stopValue = 0.5f;
                    }
                    // After a stop, scrolling continues for rampDownDuration and then ends.
                    if (ramp.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (!autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    // Action 3 is ACTION_CANCEL, so the view drops any touch gesture in progress
                    // before programmatic scrolling begins.
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    // A deltaTime of 0 means the ramp was never started.
                    if (ramp.deltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = ramp.getValueAt(currentAnimationTimeMillis);
                    long elapsed = currentAnimationTimeMillis - ramp.deltaTime;
                    ramp.deltaTime = currentAnimationTimeMillis;
                    // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5. For
                    // v = 0.25, elapsed = 16 ms and targetVelocity = 2: 16 * 0.75 * 2 = 24 px. The
                    // cast truncates toward zero.
                    int delta = (int) (elapsed * (value * 4.0f + (-4.0f) * value * value) * ramp.targetVelocity);
                    autoScroller.listView.scrollListBy(delta);
                    WeakHashMap weakHashMap = Q_2.a;
                    // While animating, this reposts itself for the next animation frame.
                    view.postOnAnimation(this);
                    return;
                }
                return;
            }
            case 1:
                // The loop keeps taking tasks until awaitNextTask, called under the scheduler
                // lock, returns null.
                while (true) {
                    TaskScheduler scheduler = (TaskScheduler) this.target;
                    ScheduledTask task;
                    synchronized (scheduler) {
                        task = scheduler.awaitNextTask();
                    }
                    if (task == null) {
                        return;
                    }
                    TaskLane taskLane = task.lane;
                    NullChecks.checkNotNull(taskLane);
                    TaskScheduler runner = (TaskScheduler) this.target;
                    boolean isLoggable = TaskScheduler.logger.isLoggable(Level.FINE);
                    long nanoTime;
                    if (isLoggable) {
                        taskLane.scheduler.backend.getClass();
                        nanoTime = System.nanoTime();
                        TaskLogging.log(task, taskLane, "starting");
                    } else {
                        // The -1 is never read, because every duration is logged only when
                        // isLoggable is true.
                        nanoTime = -1L;
                    }
                    try {
                        TaskScheduler.runTask(runner, task);
                    } catch (Throwable th) {
                        // Hand the work over to a fresh thread before the failure propagates.
                        try {
                            ExecutorHolder backend = runner.backend;
                            backend.getClass();
                            ((ThreadPoolExecutor) backend.executor).execute(this);
                            // The original throwable is rethrown after this runnable is
                            // resubmitted, so the loop continues on another pool thread while the
                            // failure leaves run(). The finally block logs the failed duration
                            // either way.
                            throw th;
                        } finally {
                            if (isLoggable) {
                                taskLane.scheduler.backend.getClass();
                                TaskLogging.log(task, taskLane, "failed a run in ".concat(TaskLogging.formatDuration(System.nanoTime() - nanoTime)));
                            }
                        }
                    }
                    if (isLoggable) {
                        taskLane.scheduler.backend.getClass();
                        TaskLogging.log(task, taskLane, "finished run in ".concat(TaskLogging.formatDuration(System.nanoTime() - nanoTime)));
                    }
                }
            case 2:
                ((ScheduledRefresh) this.target).apply();
                return;
            case 3: {
                DeliveryNavigationActivity deliveryNavigationActivity = (DeliveryNavigationActivity) this.target;
                NavigationForegroundService navigationService;
                // The frame loop runs only while the activity is alive and resumed, the map exists
                // and the service is navigating. Otherwise it returns without reposting.
                if (!deliveryNavigationActivity.destroyed && deliveryNavigationActivity.resumed && deliveryNavigationActivity.mapController != null && (navigationService = deliveryNavigationActivity.navigationService) != null && navigationService.isNavigating()) {
                    DeliveryNavigationActivity deliveryNavigationActivity2 = (DeliveryNavigationActivity) this.target;
                    ZallenoLocationSample locationSample = deliveryNavigationActivity2.navigationService.lastLocationSample;
                    // A missing sample counts as infinitely old. A negative age, meaning a sample
                    // stamped in the future, also fails the live check below.
                    long sampleAgeMillis = locationSample == null ? Long.MAX_VALUE : System.currentTimeMillis() - locationSample.getRecordedAtMillis();
                    NavigationSnapshot currentSnapshot = deliveryNavigationActivity2.navigationService.lastSnapshot;
                    // Live means a sample no older than 5000 ms together with a live snapshot.
                    boolean live = sampleAgeMillis >= 0 && sampleAgeMillis <= 5000 && currentSnapshot != null && currentSnapshot.live;
                    DeliveryNavigationActivity deliveryNavigationActivity3 = (DeliveryNavigationActivity) this.target;
                    // Any pending copy is removed from both the handler and the map view, so only
                    // one frame is queued whichever path posted it last.
                    deliveryNavigationActivity3.handler.removeCallbacks(deliveryNavigationActivity3.frameRunnable);
                    View view2 = deliveryNavigationActivity3.mapView;
                    if (view2 != null) {
                        view2.removeCallbacks(deliveryNavigationActivity3.frameRunnable);
                    }
                    View frameView;
                    // When live, the next frame runs on the next display frame. Otherwise the loop
                    // polls every 250 ms.
                    if (live && (frameView = deliveryNavigationActivity3.mapView) != null) {
                        frameView.postOnAnimation(deliveryNavigationActivity3.frameRunnable);
                    } else {
                        deliveryNavigationActivity3.handler.postDelayed(deliveryNavigationActivity3.frameRunnable, 250L);
                    }
                    TimedPosition displayed;
                    if (live && (displayed = ((DeliveryNavigationActivity) this.target).displaySmoother.sampleAt(SystemClock.uptimeMillis())) != null) {
                        Location location = new Location("navigation-display");
                        location.setLatitude(((ZallenoLatLng) displayed.position).getLatitude());
                        location.setLongitude(((ZallenoLatLng) displayed.position).getLongitude());
                        // locationSample cannot be null here, because live requires an age of 5000
                        // ms or less, which requires a sample.
                        location.setAccuracy(locationSample.getAccuracyMeters());
                        location.setTime(locationSample.getRecordedAtMillis());
                        MapController mapController = ((DeliveryNavigationActivity) this.target).mapController;
                        mapController.checkMainThread();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // Non-finite or out-of-range coordinates throw "Invalid WGS84 coordinate".
                        // A missing, non-finite, negative or over-1000000 accuracy throws "Invalid
                        // accuracy".
                        if (!Double.isNaN(latitude) && !Double.isInfinite(latitude) && !Double.isNaN(longitude) && !Double.isInfinite(longitude) && Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0) {
                            if (location.hasAccuracy()) {
                                float accuracy = location.getAccuracy();
                                if (!Float.isInfinite(accuracy) && !Float.isNaN(accuracy) && location.getAccuracy() >= 0.0f && location.getAccuracy() <= 1000000.0f) {
                                    mapController.lastLocation = new Location(location);
                                    mapController.updateLocationIndicator(false);
                                    mapController.updateAccuracyRing();
                                    if (mapController.locationEnabled) {
                                        int mode = mapController.trackingMode.value;
                                        // The camera recenters when asked, always in mode 2, and
                                        // only once in mode 1 (hasCentered blocks later
                                        // recenters).
                                        if (mapController.trackingEnabled && (mapController.recenterRequested || mode == 2 || (mode == 1 && !mapController.hasCentered))) {
                                            mapController.hasCentered = true;
                                            mapController.recenterRequested = false;
                                            Wgs84Point focusPoint = mapController.toPoint(location);
                                            CameraUpdate focusUpdate = new CameraUpdate((CameraPosition) null, (Wgs84Point) null);
                                            focusUpdate.focusPoint = focusPoint;
                                            mapController.applyCameraUpdate(focusUpdate);
                                        }
                                    }
                                    DeliveryNavigationActivity deliveryNavigationActivity4 = (DeliveryNavigationActivity) this.target;
                                    deliveryNavigationActivity4.displayPoint = new Wgs84Point(((ZallenoLatLng) displayed.position).getLatitude(), ((ZallenoLatLng) displayed.position).getLongitude());
                                    ((DeliveryNavigationActivity) this.target).displayBearing = displayed.bearing;
                                    long uptimeMillis2 = SystemClock.uptimeMillis();
                                    DeliveryNavigationActivity deliveryNavigationActivity5 = (DeliveryNavigationActivity) this.target;
                                    RerouteTimer rerouteTimer = deliveryNavigationActivity5.rerouteTimer;
                                    boolean gestureActive = rerouteTimer.gestureActive;
                                    // Following resumes only with no gesture, not suspended, and
                                    // once resumeAtMillis has been reached. Otherwise, without a
                                    // gesture, the else branch adopts the user's current zoom as
                                    // followZoom.
                                    if (!gestureActive && !rerouteTimer.suspended && uptimeMillis2 >= rerouteTimer.resumeAtMillis) {
                                        // On entering follow mode, camera transitions are
                                        // cancelled, zoom is captured once if requested, the
                                        // heading filter is reseeded from the current camera, and
                                        // a 650 ms move starts from the current camera target.
                                        if (!deliveryNavigationActivity5.cameraFollowing) {
                                            MapController followController = deliveryNavigationActivity5.mapController;
                                            followController.checkMainThread();
                                            followController.pendingAnimation = null;
                                            followController.map.cancelTransitions();
                                            CameraPosition current = ((DeliveryNavigationActivity) this.target).mapController.getCameraPosition();
                                            DeliveryNavigationActivity deliveryNavigationActivity6 = (DeliveryNavigationActivity) this.target;
                                            if (deliveryNavigationActivity6.captureZoom) {
                                                deliveryNavigationActivity6.followZoom = current.zoom;
                                                deliveryNavigationActivity6.captureZoom = false;
                                            }
                                            HeadingFilter headingFilter = deliveryNavigationActivity6.headingFilter;
                                            headingFilter.heading = Double.NaN;
                                            headingFilter.smooth(current.bearing, current.zoom, current.tilt, uptimeMillis2);
                                            PositionTransition positionTransition = ((DeliveryNavigationActivity) this.target).positionTransition;
                                            Wgs84Point currentTarget = current.target;
                                            double targetLatitude = currentTarget.latitude;
                                            double targetLongitude = currentTarget.longitude;
                                            positionTransition.origin = new ZallenoLatLng(targetLatitude, targetLongitude);
                                            positionTransition.startedAtMillis = uptimeMillis2;
                                            DeliveryNavigationActivity deliveryNavigationActivity7 = (DeliveryNavigationActivity) this.target;
                                            deliveryNavigationActivity7.cameraFollowing = true;
                                            deliveryNavigationActivity7.followState.setActive(true);
                                        }
                                        ZallenoRoute zallenoRoute = ((DeliveryNavigationActivity) this.target).navigationService.route;
                                        TrackSnapshot trackSnapshot = ((DeliveryNavigationActivity) this.target).trackSnapshot;
                                        List<ZallenoLatLng> geometry;
                                        if (zallenoRoute == null) {
                                            geometry = Collections.emptyList();
                                        } else {
                                            geometry = zallenoRoute.getGeometry();
                                        }
                                        ZallenoLatLng position = (ZallenoLatLng) displayed.position;
                                        double bearing = displayed.bearing;
                                        // The cache is keyed by list identity. A different
                                        // geometry list resets the throttle and drops any pending
                                        // candidate heading.
                                        if (geometry != trackSnapshot.points) {
                                            trackSnapshot.points = geometry;
                                            trackSnapshot.startTime = Long.MIN_VALUE;
                                            trackSnapshot.longitude = Double.NaN;
                                        }
                                        long lastUpdate = trackSnapshot.startTime;
                                        // The route heading is recomputed at most every 400 ms,
                                        // and immediately after a reset or if uptime appears to go
                                        // backwards.
                                        if (lastUpdate == Long.MIN_VALUE || uptimeMillis2 < lastUpdate || uptimeMillis2 - lastUpdate >= 400L) {
                                            // Snap the position onto the route, then look up to 60 m ahead to derive the heading.
                                            if (geometry != null && geometry.size() >= 2 && position != null) {
                                                double minDistance = Double.POSITIVE_INFINITY;
                                                int bestIndex = -1;
                                                double bestScore = Double.POSITIVE_INFINITY;
                                                ZallenoLatLng snapped = null;
                                                int nextIndex;
                                                // Each segment is projected in a flat approximation,
                                                // with longitude scaled by cos(latitude) of the
                                                // segment start.
                                                for (int index = 0; index < geometry.size() - 1; index = nextIndex) {
                                                    ZallenoLatLng segmentStart = geometry.get(index);
                                                    nextIndex = index + 1;
                                                    ZallenoLatLng segmentEnd = geometry.get(nextIndex);
                                                    double cos = Math.cos(Math.toRadians(segmentStart.getLatitude()));
                                                    double dx = (segmentEnd.getLongitude() - segmentStart.getLongitude()) * cos;
                                                    double dy = segmentEnd.getLatitude() - segmentStart.getLatitude();
                                                    double lengthSquared = dy * dy + dx * dx;
                                                    // Degenerate segments, with a squared length under
                                                    // 1e-18 degrees², are skipped to avoid dividing by
                                                    // zero.
                                                    if (!(lengthSquared < 1e-18)) {
                                                        double crossX = (position.getLongitude() - segmentStart.getLongitude()) * cos * dx;
                                                        double dot = (position.getLatitude() - segmentStart.getLatitude()) * dy + crossX;
                                                        ZallenoLatLng previous = snapped;
                                                        // The projection factor is clamped to [0, 1] so the
                                                        // snapped point stays on the segment. For example,
                                                        // 1.4 becomes 1, the segment end.
                                                        double max = Math.max(0.0, Math.min(1.0, dot / lengthSquared));
                                                        double startLatitude = segmentStart.getLatitude();
                                                        double snappedLatitude = GeoInterpolator.interpolateLatitude(segmentStart, segmentEnd.getLatitude(), max, startLatitude);
                                                        double startLongitude = segmentStart.getLongitude();
                                                        double snappedLongitude = (segmentEnd.getLongitude() - segmentStart.getLongitude()) * max + startLongitude;
                                                        snapped = new ZallenoLatLng(snappedLatitude, snappedLongitude);
                                                        double distance = GeoMath.distance(position, snapped);
                                                        minDistance = Math.min(minDistance, distance);
                                                        // The score is metres off the route plus the heading
                                                        // disagreement divided by 90. For example, 10 m away
                                                        // with 45° disagreement scores 10.5. The heading
                                                        // term is added only when the bearing is finite.
                                                        double score = distance + (!Double.isInfinite(bearing) && !Double.isNaN(bearing) ? GeoMath.angleDiff(bearing, GeoMath.bearing(segmentStart, segmentEnd)) / 90.0 : 0.0);
                                                        if (score < bestScore) {
                                                            bestScore = score;
                                                            bestIndex = index;
                                                        } else {
                                                            // When a segment does not beat the best score,
                                                            // snapped is restored to the best point so far.
                                                            // minDistance still tracks the nearest segment
                                                            // regardless of score.
                                                            snapped = previous;
                                                        }
                                                    }
                                                }
                                                // The heading is taken from the route only if some
                                                // segment lies within 25 m.
                                                if (bestIndex >= 0 && !(minDistance > 25.0)) {
                                                    bearing = GeoMath.bearing(geometry.get(bestIndex), geometry.get(bestIndex + 1));
                                                    double remaining = 60.0;
                                                    ZallenoLatLng cursor = snapped;
                                                    ZallenoLatLng lookAhead = cursor;
                                                    // The walk goes forward up to 60 m and stops at a
                                                    // segment turning more than 35° from the matched
                                                    // segment.
                                                    while (bestIndex < geometry.size() - 1 && remaining > 0.0) {
                                                        ZallenoLatLng segmentStart = geometry.get(bestIndex);
                                                        bestIndex++;
                                                        ZallenoLatLng segmentEnd = geometry.get(bestIndex);
                                                        double step = GeoMath.distance(cursor, segmentEnd);
                                                        // Steps under 0.2 m move the cursor without spending
                                                        // distance or updating lookAhead.
                                                        if (!(step < 0.2)) {
                                                            if (GeoMath.angleDiff(bearing, GeoMath.bearing(segmentStart, segmentEnd)) > 35.0) {
                                                                break;
                                                            }
                                                            // With 20 m remaining and a 50 m step, min = 0.4, so
                                                            // lookAhead lies 40% of the way to segmentEnd.
                                                            // remaining then goes negative and the walk ends.
                                                            double min = Math.min(1.0, remaining / step);
                                                            double cursorLatitude = cursor.getLatitude();
                                                            double aheadLatitude = GeoInterpolator.interpolateLatitude(cursor, segmentEnd.getLatitude(), min, cursorLatitude);
                                                            double cursorLongitude = cursor.getLongitude();
                                                            double aheadLongitude = (segmentEnd.getLongitude() - cursor.getLongitude()) * min + cursorLongitude;
                                                            lookAhead = new ZallenoLatLng(aheadLatitude, aheadLongitude);
                                                            remaining -= step;
                                                        }
                                                        cursor = segmentEnd;
                                                    }
                                                    // The look-ahead bearing is used only when the
                                                    // points are at least 3 m apart. Otherwise the
                                                    // matched segment's bearing stays.
                                                    if (GeoMath.distance(snapped, lookAhead) >= 3.0) {
                                                        bearing = GeoMath.bearing(snapped, lookAhead);
                                                    }
                                                }
                                            }
                                            // Without a route match, the raw displayed bearing is
                                            // cached.
                                            trackSnapshot.bearing = bearing;
                                            trackSnapshot.startTime = uptimeMillis2;
                                        }
                                        // Only switch to a new heading once it has held for a while.
                                        double targetBearing = trackSnapshot.bearing;
                                        double heading;
                                        if (!Double.isInfinite(targetBearing) && !Double.isNaN(targetBearing)) {
                                            // In this block, trackSnapshot.latitude holds the
                                            // shown heading, trackSnapshot.longitude a candidate
                                            // heading, and endTime when that candidate was first
                                            // seen.
                                            double shownHeading = trackSnapshot.latitude;
                                            if (!Double.isInfinite(shownHeading) && !Double.isNaN(shownHeading)) {
                                                double turn = GeoMath.angleDiff(trackSnapshot.latitude, trackSnapshot.bearing);
                                                // Differences of 18° or less leave the shown heading
                                                // unchanged and drop any candidate.
                                                if (turn <= 18.0) {
                                                    trackSnapshot.longitude = Double.NaN;
                                                } else {
                                                    double candidate = trackSnapshot.longitude;
                                                    if (!Double.isInfinite(candidate) && !Double.isNaN(candidate)) {
                                                        double base = trackSnapshot.latitude;
                                                        // (x - base + 540) % 360 - 180 gives a signed
                                                        // difference in [-180, 180). With base 350 and x 10:
                                                        // 200 % 360 - 180 = 20.
                                                        double candidateOffset = (trackSnapshot.longitude - base + 540.0) % 360.0 - 180.0;
                                                        // If the new bearing lies on the other side of the
                                                        // shown heading from the candidate, the candidate
                                                        // and its timer restart.
                                                        if (((trackSnapshot.bearing - base + 540.0) % 360.0 - 180.0) * candidateOffset < 0.0) {
                                                            trackSnapshot.longitude = trackSnapshot.bearing;
                                                            trackSnapshot.endTime = uptimeMillis2;
                                                        }
                                                    } else {
                                                        trackSnapshot.longitude = trackSnapshot.bearing;
                                                        trackSnapshot.endTime = uptimeMillis2;
                                                    }
                                                    // Turns of 45° or more commit after 300 ms, and
                                                    // smaller ones after 700 ms.
                                                    long holdMillis = turn >= 45.0 ? 300L : 700L;
                                                    if (uptimeMillis2 - trackSnapshot.endTime >= holdMillis) {
                                                        trackSnapshot.latitude = trackSnapshot.bearing;
                                                        trackSnapshot.longitude = Double.NaN;
                                                    }
                                                }
                                                heading = trackSnapshot.latitude;
                                            } else {
                                                // The first valid bearing is shown immediately, with
                                                // no hold.
                                                heading = trackSnapshot.bearing;
                                                trackSnapshot.latitude = heading;
                                            }
                                        } else {
                                            double shownHeading = trackSnapshot.latitude;
                                            // Without a valid bearing, the previous shown heading
                                            // stays, or 0 if there is none.
                                            heading = !Double.isInfinite(shownHeading) && !Double.isNaN(shownHeading) ? trackSnapshot.latitude : 0.0;
                                        }
                                        DeliveryNavigationActivity deliveryNavigationActivity8 = (DeliveryNavigationActivity) this.target;
                                        // northUp forces bearing 0. Tilt is always passed as 0.
                                        Pose pose = deliveryNavigationActivity8.headingFilter.smooth(deliveryNavigationActivity8.northUp ? 0.0 : heading, deliveryNavigationActivity8.followZoom, 0.0, uptimeMillis2);
                                        PositionTransition transition = ((DeliveryNavigationActivity) this.target).positionTransition;
                                        ZallenoLatLng shown = (ZallenoLatLng) displayed.position;
                                        if ((ZallenoLatLng) transition.origin != null) {
                                            // At 325 ms progress is 0.5 and eased is 0.5. At 162.5
                                            // ms progress is 0.25 and eased is (3 - 0.5) * 0.0625
                                            // = 0.15625.
                                            double progress = Math.max(0.0, Math.min(1.0, (uptimeMillis2 - transition.startedAtMillis) / 650.0));
                                            if (progress >= 1.0) {
                                                transition.origin = null;
                                            } else {
                                                // Smoothstep easing from the camera's previous target to the displayed position.
                                                double eased = (3.0 - progress * 2.0) * (progress * progress);
                                                // Longitude eases the short way across ±180°. With
                                                // origin 179 and shown -179, the difference is 2,
                                                // and at eased 0.5 the result is -180.
                                                double easedLongitude = (((shown.getLongitude()
                                                        - ((ZallenoLatLng) transition.origin).getLongitude() + 540.0) % 360.0
                                                        - 180.0) * eased + ((ZallenoLatLng) transition.origin).getLongitude()
                                                        + 540.0) % 360.0 - 180.0;
                                                double originLatitude = ((ZallenoLatLng) transition.origin).getLatitude();
                                                double shownLatitude = shown.getLatitude();
                                                double easedLatitude = GeoInterpolator.interpolateLatitude((ZallenoLatLng) transition.origin, shownLatitude, eased, originLatitude);
                                                shown = new ZallenoLatLng(easedLatitude, easedLongitude);
                                            }
                                        }
                                        DeliveryNavigationActivity deliveryNavigationActivity9 = (DeliveryNavigationActivity) this.target;
                                        CameraPosition cameraPosition2 = new CameraPosition(new Wgs84Point(shown.getLatitude(), shown.getLongitude()), (float) pose.pitch, (float) pose.roll, (float) pose.heading);
                                        CameraPosition cameraPosition3 = deliveryNavigationActivity9.lastCameraPosition;
                                        if (cameraPosition3 != null) {
                                            Wgs84Point wgs84Point = cameraPosition3.target;
                                            double d8 = wgs84Point.latitude;
                                            Wgs84Point wgs84Point2 = cameraPosition2.target;
                                            // An identical camera pose skips applyCameraUpdate but
                                            // still refreshes the UI.
                                            if (d8 == wgs84Point2.latitude && wgs84Point.longitude == wgs84Point2.longitude && cameraPosition3.zoom == cameraPosition2.zoom && cameraPosition3.tilt == cameraPosition2.tilt && cameraPosition3.bearing == cameraPosition2.bearing) {
                                                DeliveryNavigationActivity.refreshNavigationUi((DeliveryNavigationActivity) this.target);
                                                return;
                                            }
                                        }
                                        deliveryNavigationActivity9.mapController.applyCameraUpdate(new CameraUpdate(cameraPosition2, (Wgs84Point) null));
                                        deliveryNavigationActivity9.lastCameraPosition = cameraPosition2;
                                    } else if (!gestureActive) {
                                        deliveryNavigationActivity5.followZoom = deliveryNavigationActivity5.mapController.getCameraPosition().zoom;
                                    }
                                    DeliveryNavigationActivity.refreshNavigationUi((DeliveryNavigationActivity) this.target);
                                    return;
                                }
                            }
                            throw new IllegalArgumentException("Invalid accuracy");
                        }
                        throw new IllegalArgumentException("Invalid WGS84 coordinate");
                    }
                }
                return;
            }
            case 4:
                drainQueue();
                return;
            case 5: {
                MapController controller = (MapController) this.target;
                if (!controller.destroyed && controller.trackingEnabled) {
                    controller.updateLocationIndicator(true);
                    return;
                }
                return;
            }
            case 6:
                try {
                    ComponentActivity.n((ComponentActivity) this.target);
                    return;
                } catch (IllegalStateException e2) {
                    // Only these two exceptions, matched by exact message, are swallowed. Any
                    // other is rethrown.
                    if (!TextUtils.equals(e2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e2;
                    }
                    return;
                } catch (NullPointerException e3) {
                    if (!TextUtils.equals(e3.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e3;
                    }
                    return;
                }
            case 7: {
                NavigationReplayer replayer = (NavigationReplayer) this.target;
                if (!replayer.released && replayer.running) {
                    // The id is read before publishing, so the repost check below stops the loop
                    // if a new session started meanwhile.
                    long sessionId = replayer.sessionId;
                    ReplaySession session = ((NavigationReplayer) this.target).session;
                    if (session != null && session.id == sessionId) {
                        NavigationSnapshot sampled = session.timeline.snapshotAt(SystemClock.elapsedRealtime() - ((NavigationReplayer) this.target).session.startElapsedMillis);
                        MapMatchResult guidanceState = sampled.guidance;
                        ZallenoNavigationProgress zallenoNavigationProgress = sampled.progress;
                        LocationEstimate routeMatch = sampled.match;
                        RelativeSide laneHint = sampled.hint;
                        boolean onRoute = sampled.reliable;
                        NavigationSnapshot frozen = new NavigationSnapshot(zallenoNavigationProgress, routeMatch, laneHint, onRoute, false, guidanceState);
                        NavigationReplayer replayer2 = (NavigationReplayer) this.target;
                        Boolean lastLive = replayer2.lastLive;
                        // The second argument is true on the first publish or when frozen.live
                        // differs from lastLive.
                        replayer2.publish(frozen, lastLive == null || lastLive.booleanValue() != frozen.live);
                    }
                    NavigationReplayer replayer3 = (NavigationReplayer) this.target;
                    if (replayer3.running && sessionId == replayer3.sessionId) {
                        ((NavigationReplayer) this.target).handler.postDelayed(this, 250L);
                        return;
                    }
                }
                return;
            }
            case 8: {
                FadingDrawableContainer drawable = (FadingDrawableContainer) this.target;
                drawable.stepAnimation(true);
                drawable.invalidateSelf();
                return;
            }
            case 9: {
                TrackingSession trackingSession = (TrackingSession) this.target;
                // This is a 15 s watchdog. Updates restart only when none has arrived for at least
                // 15 s and no request is current or pending. It keeps reposting while the session
                // is active and not stopped.
                if (trackingSession.active && !trackingSession.stopped) {
                    if (trackingSession.currentRequest == null && trackingSession.locationClient != null && !trackingSession.isRequestPending()) {
                        if (SystemClock.elapsedRealtime() - trackingSession.lastUpdateElapsed >= 15000) {
                            trackingSession.restartUpdates(0L);
                        }
                    }
                    trackingSession.handler.postDelayed(this, 15000);
                    return;
                }
                return;
            }
            case 10: {
                HoverListView hoverListView = (HoverListView) this.target;
                hoverListView.hoverResolver = null;
                hoverListView.drawableStateChanged();
                return;
            }
            case 11: {
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                // Clearing the flag after showing the keyboard makes this a one-shot until the
                // flag is set again.
                if (searchAutoComplete.f) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.f = false;
                    return;
                }
                return;
            }
            case 12: {
                ActionMenuView actionMenuView = ((Toolbar) this.target).a;
                if (actionMenuView != null) {
                    OverflowMenuPresenter presenter = actionMenuView.t;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                Object animationTarget = ((AnimationRequest) this.target).target;
                return;
            }
        }
    }

    /**
     * The int argument is not stored. taskId is always 13, which runs the default branch.
     */
    public DispatchRunnable(AnimationRequest request, int i) {
        this.taskId = 13;
        this.target = request;
    }
}
