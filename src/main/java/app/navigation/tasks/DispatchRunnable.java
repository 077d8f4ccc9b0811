/*
 * Runs one of several small UI, scheduling and navigation jobs through a single Runnable. The
 * constructor pairs a numeric task id with a target object, and run() switches on that id, casts
 * the target to the type that branch expects and does that branch's work. Several branches repost
 * the same instance with postOnAnimation, Handler.postDelayed or an executor, so one object drives
 * a repeating loop until its target's flags stop it. The largest branch renders one navigation
 * frame: it validates the displayed location and updates the map's location indicator. It then
 * computes a route-snapped, debounced heading and an eased camera target, and applies a camera
 * update. If the target's type does not match its id, the cast throws ClassCastException.
 */
package app.navigation.tasks;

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
import app.widget.HoverListView;
import app.widget.OverflowMenuPresenter;

import android.content.Context;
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
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.internal.ExecutorHolder;
import cn.zalleno.mapsdk.internal.GeoMath;
import cn.zalleno.mapsdk.internal.HeadingFilter;
import cn.zalleno.mapsdk.internal.Pose;
import cn.zalleno.mapsdk.internal.RerouteTimer;
import cn.zalleno.mapsdk.internal.TrackSnapshot;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pair of a branch selector and the object that branch works on. The int constructor
 * accepts any id, and run() sends every id other than 0 through 12 to the default branch.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the switch branch in run(). It is final, so a reposted instance always repeats the
     * same job.
     */
    public final int taskId;
    /**
     * Cast on every run to the type that taskId's branch requires, so the two must be created
     * together consistently.
     */
    public final Object target;

    public DispatchRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    // Runs at most 8 queued callbacks per pass, then reposts itself if more are waiting.
    private final void drainQueue() {
        CallbackDispatcher dispatcher = (CallbackDispatcher) this.target;
        // The limit of 8 stops one handler message from holding the thread indefinitely. With 20
        // pending callbacks, one pass runs 8 and reposts, the next runs 8 and reposts, and the
        // last runs 4 and then finds the queue empty.
        for (int i = 0; i < 8; i++) {
            Runnable runnable;
            // Only the poll is done under the lock. The callback itself runs outside it, so other
            // threads can enqueue while a callback is running.
            synchronized (dispatcher.lock) {
                runnable = dispatcher.pending.pollFirst();
                if (runnable == null) {
                    // The flag is cleared inside the same locked step that found the queue empty,
                    // so the flag and the queue are always observed together.
                    dispatcher.drainScheduled = false;
                    return;
                }
            }
            try {
                runnable.run();
            } catch (RuntimeException e) {
                Log.w("LocationDispatch", "Location callback failed", e);
            }
        }
        // After a full batch of 8, the queue is checked again under the lock. If work remains, the
        // flag stays set and this same instance is posted again.
        synchronized (dispatcher.lock) {
            if (dispatcher.pending.isEmpty()) {
                dispatcher.drainScheduled = false;
            } else {
                dispatcher.handler.post(this);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // Auto-scroll frame: while animating is true, scrolls the list by a time-scaled
                // delta and reposts itself for the next animation frame.
                ListAutoScroller autoScroller = (ListAutoScroller) this.target;
                if (autoScroller.animating) {
                    View view = autoScroller.targetView;
                    ScrollRamp ramp = autoScroller.ramp;
                    // On the first frame after a restart, the ramp is reset. Its start time
                    // becomes now and it has no stop time. deltaTime is primed to now, so the
                    // first measured interval is almost zero. stopValue becomes 0.5.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        ramp.getClass();
                        ramp.startTime = AnimationUtils.currentAnimationTimeMillis();
                        ramp.stopTime = -1L;
                        ramp.deltaTime = ramp.startTime;
                        ramp.stopValue = 0.5f;
                    }
                    // Once a stop time exists, the animation ends after the ramp-down duration has
                    // passed beyond it.
                    if (ramp.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (!autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    // ACTION_CANCEL makes the view drop any touch gesture in progress before
                    // programmatic scrolling begins.
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        view.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    // A zero deltaTime means the ramp was never started. The reset above primes
                    // it, so this throw can only be reached when needsReset was already false.
                    if (ramp.deltaTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = ramp.getValueAt(currentAnimationTimeMillis);
                    long elapsed = currentAnimationTimeMillis - ramp.deltaTime;
                    // deltaTime moves forward before scrolling, so the next frame measures only
                    // its own interval. This keeps the distance scrolled independent of frame
                    // rate.
                    ramp.deltaTime = currentAnimationTimeMillis;
                    // The factor value*4 - 4*value*value equals 4v(1-v). It is 0 at v=0 and v=1
                    // and reaches 1 at v=0.5. For example, 16 ms elapsed, v=0.5 and targetVelocity
                    // 2 give 16*1*2 = 32 pixels. The int cast truncates toward zero.
                    int delta = (int) (elapsed * (value * 4.0f + (-4.0f) * value * value) * ramp.targetVelocity);
                    autoScroller.listView.scrollListBy(delta);
                    // The loop continues through this repost and ends only through the earlier
                    // returns that set animating to false.
                    view.postOnAnimation(this);
                    return;
                }
                return;
            }
            case 1:
                while (true) {
                    // Worker loop: takes the next ready task while holding the scheduler's
                    // monitor, runs it outside the monitor, and returns once awaitNextTask yields
                    // null.
                    TaskScheduler scheduler = (TaskScheduler) this.target;
                    ScheduledTask task;
                    synchronized (scheduler) {
                        task = scheduler.awaitNextTask();
                    }
                    if (task == null) {
                        return;
                    }
                    TaskLane taskLane = task.lane;
                    Intrinsics.checkNotNull(taskLane);
                    // FINE logging is checked once per task, so the start time and the finished or
                    // failed message stay consistent. When logging is off, nanoTime is -1 and is
                    // never read.
                    boolean isLoggable = TaskScheduler.logger.isLoggable(Level.FINE);
                    long nanoTime;
                    if (isLoggable) {
                        taskLane.scheduler.backend.getClass();
                        nanoTime = System.nanoTime();
                        TaskLogging.log(task, taskLane, "starting");
                    } else {
                        nanoTime = -1L;
                    }
                    try {
                        TaskScheduler.runTask(scheduler, task);
                    } catch (Throwable th) {
                        // Hand the work over to a fresh thread before the failure propagates.
                        try {
                            // The same runnable is resubmitted to the backing ThreadPoolExecutor,
                            // so a worker loop survives for the remaining tasks while this thread
                            // unwinds with the throwable.
                            ExecutorHolder backend = scheduler.backend;
                            backend.getClass();
                            ((ThreadPoolExecutor) backend.executor).execute(this);
                            throw th;
                        } finally {
                            // This finally block logs how long the failed run took, even though
                            // the throwable is leaving run().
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
            // Delegates entirely to the target's apply() and does not repost.
            case 2:
                ((ScheduledRefresh) this.target).apply();
                return;
            case 3: {
                // Navigation frame. It runs only while the activity is not destroyed and is
                // resumed, has a map controller, and its service is navigating. Otherwise it
                // returns without reposting, which ends the frame loop.
                DeliveryNavigationActivity deliveryNavigationActivity = (DeliveryNavigationActivity) this.target;
                NavigationForegroundService navigationService;
                if (!deliveryNavigationActivity.destroyed && deliveryNavigationActivity.resumed && deliveryNavigationActivity.mapController != null && (navigationService = deliveryNavigationActivity.navigationService) != null && navigationService.isNavigating()) {
                    ZallenoLocationSample locationSample = deliveryNavigationActivity.navigationService.lastLocationSample;
                    // A missing sample counts as infinitely old. A negative age, where the sample
                    // time is ahead of the wall clock, also fails the live test below.
                    long sampleAgeMillis = locationSample == null ? Long.MAX_VALUE : System.currentTimeMillis() - locationSample.getRecordedAtMillis();
                    NavigationSnapshot currentSnapshot = deliveryNavigationActivity.navigationService.lastSnapshot;
                    // A frame is live when the sample is at most 5000 ms old and the snapshot is
                    // flagged live; a 6 s old sample makes the frame non-live. Because a null
                    // sample gets Long.MAX_VALUE as its age, live also guarantees locationSample
                    // is non-null, which the code below relies on.
                    boolean live = sampleAgeMillis >= 0 && sampleAgeMillis <= 5000 && currentSnapshot != null && currentSnapshot.live;
                    // frameRunnable is removed from both the handler and the map view before one
                    // new post, so this frame leaves at most one copy of it queued on either.
                    deliveryNavigationActivity.handler.removeCallbacks(deliveryNavigationActivity.frameRunnable);
                    View mapView = deliveryNavigationActivity.mapView;
                    if (mapView != null) {
                        mapView.removeCallbacks(deliveryNavigationActivity.frameRunnable);
                    }
                    View frameView;
                    // Live frames run again on every display frame. Otherwise the loop slows to a
                    // 250 ms delayed post.
                    if (live && (frameView = deliveryNavigationActivity.mapView) != null) {
                        frameView.postOnAnimation(deliveryNavigationActivity.frameRunnable);
                    } else {
                        deliveryNavigationActivity.handler.postDelayed(deliveryNavigationActivity.frameRunnable, 250L);
                    }
                    TimedPosition displayed;
                    // If the smoother returns null, nothing is drawn this frame, but the repost
                    // above still keeps the loop alive.
                    if (live && (displayed = deliveryNavigationActivity.displaySmoother.sampleAt(SystemClock.uptimeMillis())) != null) {
                        // The smoothed display position is wrapped in a Location that carries the
                        // real sample's accuracy and timestamp.
                        Location location = new Location("navigation-display");
                        location.setLatitude(displayed.position.getLatitude());
                        location.setLongitude(displayed.position.getLongitude());
                        location.setAccuracy(locationSample.getAccuracyMeters());
                        location.setTime(locationSample.getRecordedAtMillis());
                        MapController mapController = deliveryNavigationActivity.mapController;
                        mapController.checkMainThread();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // Coordinates must be finite and within ±90 latitude and ±180 longitude.
                        // If not, IllegalArgumentException leaves run(), and the frame already
                        // posted above stays queued.
                        if (!Double.isNaN(latitude) && !Double.isInfinite(latitude) && !Double.isNaN(longitude) && !Double.isInfinite(longitude) && Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0) {
                            // A location without accuracy skips every update below and falls
                            // through to the "Invalid accuracy" throw.
                            if (location.hasAccuracy()) {
                                float accuracy = location.getAccuracy();
                                // Accuracy must be finite and between 0 and 1,000,000 inclusive.
                                if (!Float.isInfinite(accuracy) && !Float.isNaN(accuracy) && location.getAccuracy() >= 0.0f && location.getAccuracy() <= 1000000.0f) {
                                    // Android's Location copy constructor is used, so the
                                    // controller keeps its own instance rather than this local
                                    // one.
                                    mapController.lastLocation = new Location(location);
                                    mapController.updateLocationIndicator(false);
                                    mapController.updateAccuracyRing();
                                    if (mapController.locationEnabled) {
                                        int mode = mapController.trackingMode.value;
                                        // The camera recenters when a recenter was requested, on
                                        // every update in mode 2, or in mode 1 only until the
                                        // first centering. After that, hasCentered stays true, so
                                        // mode 1 centers only once.
                                        if (mapController.trackingEnabled && (mapController.recenterRequested || mode == 2 || (mode == 1 && !mapController.hasCentered))) {
                                            mapController.hasCentered = true;
                                            mapController.recenterRequested = false;
                                            Wgs84Point focusPoint = mapController.toPoint(location);
                                            // This update carries only a focus point and sets no
                                            // full camera position.
                                            CameraUpdate focusUpdate = new CameraUpdate((CameraPosition) null, (Wgs84Point) null);
                                            focusUpdate.focusPoint = focusPoint;
                                            mapController.applyCameraUpdate(focusUpdate);
                                        }
                                    }
                                    deliveryNavigationActivity.displayPoint = new Wgs84Point(displayed.position.getLatitude(), displayed.position.getLongitude());
                                    deliveryNavigationActivity.displayBearing = displayed.bearing;
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    RerouteTimer rerouteTimer = deliveryNavigationActivity.rerouteTimer;
                                    boolean gestureActive = rerouteTimer.gestureActive;
                                    // Camera following is allowed only when no gesture is active,
                                    // the reroute timer is not suspended, and its resume time has
                                    // passed.
                                    if (!gestureActive && !rerouteTimer.suspended && uptimeMillis >= rerouteTimer.resumeAtMillis) {
                                        // Entering follow mode cancels any pending camera
                                        // animation and map transitions and captures the current
                                        // zoom once if that was requested. It also seeds the
                                        // heading filter from the current camera and starts an
                                        // eased transition from the camera's current target.
                                        if (!deliveryNavigationActivity.cameraFollowing) {
                                            MapController followController = deliveryNavigationActivity.mapController;
                                            followController.checkMainThread();
                                            followController.pendingAnimation = null;
                                            followController.map.cancelTransitions();
                                            CameraPosition current = deliveryNavigationActivity.mapController.getCameraPosition();
                                            if (deliveryNavigationActivity.captureZoom) {
                                                deliveryNavigationActivity.followZoom = current.zoom;
                                                deliveryNavigationActivity.captureZoom = false;
                                            }
                                            HeadingFilter headingFilter = deliveryNavigationActivity.headingFilter;
                                            // The filter's heading is cleared to NaN before it is
                                            // fed the camera's current bearing, zoom and tilt.
                                            headingFilter.heading = Double.NaN;
                                            headingFilter.smooth(current.bearing, current.zoom, current.tilt, uptimeMillis);
                                            PositionTransition positionTransition = deliveryNavigationActivity.positionTransition;
                                            // The camera's current target and the time are
                                            // recorded here, so the easing below glides from where
                                            // the camera was to the displayed position over 650
                                            // ms.
                                            positionTransition.origin = new ZallenoLatLng(current.target.latitude, current.target.longitude);
                                            positionTransition.startedAtMillis = uptimeMillis;
                                            deliveryNavigationActivity.cameraFollowing = true;
                                            deliveryNavigationActivity.followState.setActive(true);
                                        }
                                        ZallenoRoute zallenoRoute = deliveryNavigationActivity.navigationService.route;
                                        TrackSnapshot trackSnapshot = deliveryNavigationActivity.trackSnapshot;
                                        List<ZallenoLatLng> geometry;
                                        // Without a route the geometry is empty, so snapping is
                                        // skipped and the displayed bearing is used as the route
                                        // bearing.
                                        if (zallenoRoute == null) {
                                            geometry = Collections.emptyList();
                                        } else {
                                            geometry = zallenoRoute.getGeometry();
                                        }
                                        ZallenoLatLng position = displayed.position;
                                        double bearing = displayed.bearing;
                                        // This is a reference comparison. A different list resets
                                        // the cache, which forces a recompute on this frame, and
                                        // drops any pending candidate heading.
                                        if (geometry != trackSnapshot.points) {
                                            trackSnapshot.points = geometry;
                                            trackSnapshot.updatedAtMillis = Long.MIN_VALUE;
                                            trackSnapshot.candidateHeading = Double.NaN;
                                        }
                                        long lastUpdate = trackSnapshot.updatedAtMillis;
                                        // The route bearing is recomputed at most every 400 ms. It
                                        // is also recomputed immediately after a reset, or if
                                        // uptime has moved backwards.
                                        if (lastUpdate == Long.MIN_VALUE || uptimeMillis < lastUpdate || uptimeMillis - lastUpdate >= 400L) {
                                            // Snap the position onto the route, then look up to 60 m ahead to derive the heading.
                                            if (geometry != null && geometry.size() >= 2 && position != null) {
                                                double minDistance = Double.POSITIVE_INFINITY;
                                                int bestIndex = -1;
                                                double bestScore = Double.POSITIVE_INFINITY;
                                                ZallenoLatLng snapped = null;
                                                int nextIndex;
                                                // Each segment is projected in a flat local frame,
                                                // with longitude differences scaled by cos(start
                                                // latitude). Degenerate segments, with a squared
                                                // length below 1e-18 degrees², are skipped.
                                                for (int index = 0; index < geometry.size() - 1; index = nextIndex) {
                                                    ZallenoLatLng segmentStart = geometry.get(index);
                                                    nextIndex = index + 1;
                                                    ZallenoLatLng segmentEnd = geometry.get(nextIndex);
                                                    double cos = Math.cos(Math.toRadians(segmentStart.getLatitude()));
                                                    double dx = (segmentEnd.getLongitude() - segmentStart.getLongitude()) * cos;
                                                    double dy = segmentEnd.getLatitude() - segmentStart.getLatitude();
                                                    double lengthSquared = dy * dy + dx * dx;
                                                    if (!(lengthSquared < 1e-18)) {
                                                        double crossX = (position.getLongitude() - segmentStart.getLongitude()) * cos * dx;
                                                        double dot = (position.getLatitude() - segmentStart.getLatitude()) * dy + crossX;
                                                        ZallenoLatLng previous = snapped;
                                                        // The projection parameter is clamped to [0,1], so
                                                        // the snapped point stays on the segment. For
                                                        // example, dot/lengthSquared = 1.4 snaps to the
                                                        // segment's end point.
                                                        double max = Math.max(0.0, Math.min(1.0, dot / lengthSquared));
                                                        double startLatitude = segmentStart.getLatitude();
                                                        double snappedLatitude = GeoInterpolator.interpolateLatitude(segmentStart, segmentEnd.getLatitude(), max, startLatitude);
                                                        double startLongitude = segmentStart.getLongitude();
                                                        double snappedLongitude = (segmentEnd.getLongitude() - segmentStart.getLongitude()) * max + startLongitude;
                                                        snapped = new ZallenoLatLng(snappedLatitude, snappedLongitude);
                                                        double distance = GeoMath.distance(position, snapped);
                                                        minDistance = Math.min(minDistance, distance);
                                                        // The score is the distance plus the angle between
                                                        // the displayed bearing and the segment bearing,
                                                        // divided by 90. A 90° mismatch therefore costs as
                                                        // much as one unit of distance. With no finite
                                                        // bearing, only distance counts.
                                                        double score = distance + (!Double.isInfinite(bearing) && !Double.isNaN(bearing) ? GeoMath.angleDiff(bearing, GeoMath.bearing(segmentStart, segmentEnd)) / 90.0 : 0.0);
                                                        // snapped keeps only the best-scoring segment's
                                                        // point; a worse segment restores the previous best.
                                                        // minDistance is still taken over all segments.
                                                        if (score < bestScore) {
                                                            bestScore = score;
                                                            bestIndex = index;
                                                        } else {
                                                            snapped = previous;
                                                        }
                                                    }
                                                }
                                                // Snapping is used only if some segment lies within
                                                // 25 of the position. Since minDistance spans all
                                                // segments, the best-scoring segment itself may be
                                                // farther away than that.
                                                if (bestIndex >= 0 && !(minDistance > 25.0)) {
                                                    // The walk starts from the matched segment's bearing
                                                    // and moves forward along the route until 60 is used
                                                    // up. It stops early at any segment whose bearing
                                                    // differs by more than 35°.
                                                    bearing = GeoMath.bearing(geometry.get(bestIndex), geometry.get(bestIndex + 1));
                                                    double remaining = 60.0;
                                                    ZallenoLatLng cursor = snapped;
                                                    ZallenoLatLng lookAhead = cursor;
                                                    while (bestIndex < geometry.size() - 1 && remaining > 0.0) {
                                                        ZallenoLatLng segmentStart = geometry.get(bestIndex);
                                                        bestIndex++;
                                                        ZallenoLatLng segmentEnd = geometry.get(bestIndex);
                                                        double step = GeoMath.distance(cursor, segmentEnd);
                                                        // Steps shorter than 0.2 skip both the bend check
                                                        // and the distance budget, but they still move the
                                                        // cursor forward.
                                                        if (!(step < 0.2)) {
                                                            if (GeoMath.angleDiff(bearing, GeoMath.bearing(segmentStart, segmentEnd)) > 35.0) {
                                                                break;
                                                            }
                                                            // The fraction places the look-ahead point within
                                                            // the remaining budget. With 20 left on a step of
                                                            // 50, it lands 0.4 of the way to the segment end;
                                                            // the budget then goes negative and the loop stops.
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
                                                    // The look-ahead bearing replaces the segment
                                                    // bearing only when the two points are at least 3
                                                    // apart, so nearly coincident points cannot produce
                                                    // a noisy bearing.
                                                    if (GeoMath.distance(snapped, lookAhead) >= 3.0) {
                                                        bearing = GeoMath.bearing(snapped, lookAhead);
                                                    }
                                                }
                                            }
                                            // When snapping is not possible, routeBearing receives
                                            // the displayed bearing unchanged. The timestamp is
                                            // updated in either case.
                                            trackSnapshot.routeBearing = bearing;
                                            trackSnapshot.updatedAtMillis = uptimeMillis;
                                        }
                                        // Only switch to a new heading once it has held for a while.
                                        double targetBearing = trackSnapshot.routeBearing;
                                        double heading;
                                        if (!Double.isInfinite(targetBearing) && !Double.isNaN(targetBearing)) {
                                            double shownHeading = trackSnapshot.shownHeading;
                                            if (!Double.isInfinite(shownHeading) && !Double.isNaN(shownHeading)) {
                                                // Differences of 18° or less are treated as noise:
                                                // the shown heading stays the same and any candidate
                                                // is dropped.
                                                double turn = GeoMath.angleDiff(trackSnapshot.shownHeading, trackSnapshot.routeBearing);
                                                if (turn <= 18.0) {
                                                    trackSnapshot.candidateHeading = Double.NaN;
                                                } else {
                                                    double candidate = trackSnapshot.candidateHeading;
                                                    if (!Double.isInfinite(candidate) && !Double.isNaN(candidate)) {
                                                        double base = trackSnapshot.shownHeading;
                                                        // Offsets are mapped into [-180,180). For example,
                                                        // base 350 and candidate 10 give
                                                        // (10-350+540)%360-180 = 20. A route bearing on the
                                                        // opposite side of the shown heading from the
                                                        // candidate restarts the candidate and its timer; a
                                                        // bearing on the same side keeps the original start
                                                        // time.
                                                        double candidateOffset = (trackSnapshot.candidateHeading - base + 540.0) % 360.0 - 180.0;
                                                        if (((trackSnapshot.routeBearing - base + 540.0) % 360.0 - 180.0) * candidateOffset < 0.0) {
                                                            trackSnapshot.candidateHeading = trackSnapshot.routeBearing;
                                                            trackSnapshot.candidateSinceMillis = uptimeMillis;
                                                        }
                                                    } else {
                                                        trackSnapshot.candidateHeading = trackSnapshot.routeBearing;
                                                        trackSnapshot.candidateSinceMillis = uptimeMillis;
                                                    }
                                                    // Larger turns commit faster: 45° or more must hold
                                                    // for 300 ms, smaller turns for 700 ms. A 30° turn
                                                    // first seen at t=1000 is shown from the first frame
                                                    // at or after t=1700.
                                                    long holdMillis = turn >= 45.0 ? 300L : 700L;
                                                    if (uptimeMillis - trackSnapshot.candidateSinceMillis >= holdMillis) {
                                                        trackSnapshot.shownHeading = trackSnapshot.routeBearing;
                                                        trackSnapshot.candidateHeading = Double.NaN;
                                                    }
                                                }
                                                heading = trackSnapshot.shownHeading;
                                            } else {
                                                // If no heading has been shown yet, the first valid
                                                // route bearing is adopted immediately.
                                                heading = trackSnapshot.routeBearing;
                                                trackSnapshot.shownHeading = heading;
                                            }
                                        } else {
                                            double shownHeading = trackSnapshot.shownHeading;
                                            // Without a valid route bearing, the last shown
                                            // heading is kept, or 0 if none exists.
                                            heading = !Double.isInfinite(shownHeading) && !Double.isNaN(shownHeading) ? trackSnapshot.shownHeading : 0.0;
                                        }
                                        // North-up mode feeds the filter a heading of 0. Zoom
                                        // comes from followZoom, and tilt is fixed at 0.
                                        Pose pose = deliveryNavigationActivity.headingFilter.smooth(deliveryNavigationActivity.northUp ? 0.0 : heading, deliveryNavigationActivity.followZoom, 0.0, uptimeMillis);
                                        PositionTransition transition = deliveryNavigationActivity.positionTransition;
                                        ZallenoLatLng shown = displayed.position;
                                        if (transition.origin != null) {
                                            // progress runs from 0 to 1 over 650 ms from the
                                            // transition start. At 1 the transition is cleared,
                                            // and later frames use the displayed position
                                            // directly.
                                            double progress = Math.max(0.0, Math.min(1.0, (uptimeMillis - transition.startedAtMillis) / 650.0));
                                            if (progress >= 1.0) {
                                                transition.origin = null;
                                            } else {
                                                // Smoothstep easing from the camera's previous target to the displayed position.
                                                double eased = (3.0 - progress * 2.0) * (progress * progress);
                                                // Longitude is interpolated the shorter way across
                                                // ±180 and then wrapped back into [-180,180). For
                                                // example, origin 179 and target -179 give a
                                                // difference of +2. Halfway (eased 0.5, which
                                                // smoothstep reaches at progress 0.5), that gives
                                                // 180, which wraps to -180.
                                                double easedLongitude = (((shown.getLongitude()
                                                        - transition.origin.getLongitude() + 540.0) % 360.0
                                                        - 180.0) * eased + transition.origin.getLongitude()
                                                        + 540.0) % 360.0 - 180.0;
                                                double originLatitude = transition.origin.getLatitude();
                                                double shownLatitude = shown.getLatitude();
                                                double easedLatitude = GeoInterpolator.interpolateLatitude(transition.origin, shownLatitude, eased, originLatitude);
                                                shown = new ZallenoLatLng(easedLatitude, easedLongitude);
                                            }
                                        }
                                        CameraPosition cameraPosition = new CameraPosition(new Wgs84Point(shown.getLatitude(), shown.getLongitude()), (float) pose.pitch, (float) pose.roll, (float) pose.heading);
                                        CameraPosition lastPosition = deliveryNavigationActivity.lastCameraPosition;
                                        if (lastPosition != null) {
                                            // If all five fields are exactly equal, an unchanged
                                            // camera is not applied again; the UI is still
                                            // refreshed before returning.
                                            if (lastPosition.target.latitude == cameraPosition.target.latitude && lastPosition.target.longitude == cameraPosition.target.longitude && lastPosition.zoom == cameraPosition.zoom && lastPosition.tilt == cameraPosition.tilt && lastPosition.bearing == cameraPosition.bearing) {
                                                DeliveryNavigationActivity.refreshNavigationUi(deliveryNavigationActivity);
                                                return;
                                            }
                                        }
                                        deliveryNavigationActivity.mapController.applyCameraUpdate(new CameraUpdate(cameraPosition, (Wgs84Point) null));
                                        // The position is stored only after it is applied, so the
                                        // next frame's equality check compares against what the
                                        // map actually received.
                                        deliveryNavigationActivity.lastCameraPosition = cameraPosition;
                                    } else if (!gestureActive) {
                                        deliveryNavigationActivity.followZoom = deliveryNavigationActivity.mapController.getCameraPosition().zoom;
                                    }
                                    // Both the following path and the blocked path end with a UI
                                    // refresh.
                                    DeliveryNavigationActivity.refreshNavigationUi(deliveryNavigationActivity);
                                    return;
                                }
                            }
                            // Reached when accuracy is missing or out of range. The exception
                            // leaves run(), but the frame already posted above stays queued.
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
                // Refreshes the location indicator with true only while the controller is alive
                // and tracking. This branch does not repost.
                MapController controller = (MapController) this.target;
                if (!controller.destroyed && controller.trackingEnabled) {
                    controller.updateLocationIndicator(true);
                    return;
                }
                return;
            }
            case 6:
                try {
                    // Exactly two known exception messages are swallowed: the
                    // IllegalStateException after state saving and the NullPointerException about
                    // a missing host handler. Any other exception of those types is rethrown.
                    ComponentActivity.n((ComponentActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                    return;
                }
            case 7: {
                NavigationReplayer replayer = (NavigationReplayer) this.target;
                // Replay tick: while the replayer is running and not released, publishes a
                // snapshot sampled at the elapsed time since the session started.
                if (!replayer.released && replayer.running) {
                    // The session id is captured first, so a session that is replaced during
                    // publish() ends this chain instead of continuing it.
                    long sessionId = replayer.sessionId;
                    ReplaySession session = replayer.session;
                    if (session != null && session.id == sessionId) {
                        NavigationSnapshot sampled = session.timeline.snapshotAt(SystemClock.elapsedRealtime() - replayer.session.startElapsedMillis);
                        // The sampled snapshot is rebuilt with its fifth constructor argument
                        // fixed to false and all other fields copied.
                        NavigationSnapshot frozen = new NavigationSnapshot(sampled.progress, sampled.match, sampled.hint, sampled.reliable, false, sampled.guidance);
                        Boolean lastLive = replayer.lastLive;
                        // The flag is true on the first publish, when lastLive is null, or
                        // whenever live differs from the last value recorded.
                        replayer.publish(frozen, lastLive == null || lastLive.booleanValue() != frozen.live);
                    }
                    // Reposting requires the id captured at the start, so stopping or starting a
                    // new session ends this chain. A session that is missing or mismatched skips
                    // publishing, but can still repost.
                    if (replayer.running && sessionId == replayer.sessionId) {
                        replayer.handler.postDelayed(this, 250L);
                        return;
                    }
                }
                return;
            }
            case 8: {
                // Advances the fade by one step and invalidates the drawable so it redraws with
                // the new state.
                FadingDrawableContainer drawable = (FadingDrawableContainer) this.target;
                drawable.stepAnimation(true);
                drawable.invalidateSelf();
                return;
            }
            case 9: {
                TrackingSession trackingSession = (TrackingSession) this.target;
                // Watchdog: while the session is active and not stopped, this branch reposts
                // itself every 15000 ms, whether or not it restarted anything.
                if (trackingSession.active && !trackingSession.stopped) {
                    // A restart is considered only when there is no current request, a client
                    // exists and no request is pending.
                    if (trackingSession.currentRequest == null && trackingSession.locationClient != null && !trackingSession.isRequestPending()) {
                        // For example, a last update at 100000 and a check at 116000 give 16000 >=
                        // 15000, so updates restart with 0.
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
                // Clears the hover resolver and then reruns drawable-state computation so the
                // view's appearance reflects the change.
                HoverListView hoverListView = (HoverListView) this.target;
                hoverListView.hoverResolver = null;
                hoverListView.drawableStateChanged();
                return;
            }
            case 11: {
                // The soft keyboard is requested through InputMethodManager only while f is set,
                // and f is cleared afterwards, so each setting produces one request.
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                if (searchAutoComplete.f) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.f = false;
                    return;
                }
                return;
            }
            case 12: {
                // Shows the overflow menu through the presenter, and returns quietly if either the
                // menu view or its presenter is null.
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
     * This constructor always sets the id to 13, which run() routes to its default branch.
     */
    public DispatchRunnable(AnimationRequest request, int i) {
        this.taskId = 13;
        this.target = request;
    }
}
