/*
 * Hosts one navigation trip in an Android foreground service that shows a location-type
 * notification. prepareRoute must run before startGuidance. prepareRoute installs the route, the
 * two ends, a new session id, trace and track, bumps offlineGeneration and marks the route source.
 * startGuidance then creates the navigator if needed, starts it on that route with roadIndex,
 * starts a road-warning monitor, records the trip and subscribes to GPS fixes on the main looper.
 * Each fix becomes a sample that goes to the onLocationSample hook, then the navigator, then the
 * screen's consumers, while status, progress, error and voice events reach the empty dispatchEvent
 * hook as JSON text.
 */
package cn.zalleno.mapsdk.navi.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.common.IndexedRunnable;
import app.common.LocationMeasurement;
import app.common.LogConfig;
import app.math.NavigationProgressEvent;
import app.math.NavigationTask;
import app.navigation.NavigationEngine;
import app.navigation.NavigationSnapshot;
import app.navigation.Navigator;
import app.navigation2.DiagnosticsRecorder;
import app.navigation2.NavigationEventListener;
import app.navigation2.NavigationTrace;
import app.navigation2.NotificationHelper;
import app.navigation2.OverlayPanel;
import app.navigation2.RoadEventsClient;
import app.navigation2.RoadWarningMonitor;
import app.navigation2.RouteRecord;
import app.navigation2.RouteRecords;
import app.navigation2.RouteRequest;
import app.navigation2.RouteSource;
import app.navigation2.RouteSourceState;
import app.navigation2.ServiceBinder;
import app.navigation2.TrackRequest;
import app.work.ServiceTask;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.FileDeleteTask;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.NavigationStatus;
import cn.zalleno.mapsdk.internal.NavigationTrack;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import cn.zalleno.mapsdk.internal.TrackingSession;

import common.ManifestMetadata;

import engine.GuidanceEngine;

import f0.OfflineSession;

import k.RouteLoader;

import org.json.JSONException;
import org.json.JSONObject;

import service.PreparationCallback;

import transport.RequestClient;

import upload.TrackUploader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The long-running navigation host: owns the navigator and the trip state (route, last snapshot,
 * status text and its notification, trace, road-warning monitor), feeds GPS fixes to the
 * navigator, and runs a track upload for every start.
 */
public abstract class NavigationForegroundService extends Service {
    /**
     * The same id names the channel created in onCreate and every notification built in
     * buildNotification, so the two must match.
     */
    static final String CHANNEL_ID = "zalleno-navigation";
    /**
     * startForeground and notify share this id, so each update replaces the one trip notification
     * instead of adding another.
     */
    static final int NOTIFICATION_ID = 4822;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so the
     * teardown of an older instance cannot clear a newer one.
     */
    public static NavigationForegroundService instance;
    public Handler handler;
    /**
     * onDestroy reads this into a local before the null check and close, so a reassignment in
     * between cannot split the check and the call across two objects.
     */
    public volatile RequestClient activeClient;
    public volatile OfflineSession activeSession;
    public Navigator navigator;
    public String uiLanguage;
    public ZallenoRoute route;
    /**
     * Cleared by prepareRoute; currentProgress prefers it and falls back to a live guidance
     * snapshot while it is null.
     */
    public NavigationSnapshot lastSnapshot;
    public ZallenoLocationSample lastLocationSample;
    public Object previousRouteState;
    /**
     * Starts as empty text because updateNotification calls equals on it; it must not become null.
     */
    public String statusText = "";
    public RouteRecord routeRecord;
    public ZallenoLatLng origin, destination;
    /**
     * Compared by identity in prepareRoute: only the very same route object counts as the offline
     * plan.
     */
    public ZallenoRoute offlineRoute;
    /** The road index of the plan that made the route the screen hands on; the navigator matches fixes on it. */
    public RoadGridIndex roadIndex;
    /**
     * Rewritten and its version bumped on every prepareRoute, so a reader can tell one trip's
     * route source from the next.
     */
    public final RouteSourceState routeSourceState = new RouteSourceState();
    public boolean usingOfflineRoute;
    public RouteRequest routeRequest;
    public final Options options = new Options();
    /**
     * A fresh random UUID per prepareRoute; it names the track and the RouteRecord of that trip.
     */
    public String sessionId;
    /**
     * A single worker thread, so uploads, diagnostics, route records and file deletes run one at a
     * time in the order they were queued.
     */
    public ExecutorService ioExecutor;
    public NavigationTrace trace = new NavigationTrace();
    public NavigationTrack track;
    public boolean traceEnabled;
    public TrackingSession voicePlayer;
    /**
     * foreground is cleared before the notification is removed, so a later updateNotification no
     * longer posts it; prepareRoute removes this runnable from the handler so a shutdown queued
     * for the previous trip cannot end the new one.
     */
    public final Runnable arrivalShutdown = () -> {
        foreground = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    };
    public RoadWarningMonitor warningMonitor;
    /**
     * Halved from the minimum so that SystemClock.elapsedRealtime() minus this value still fits in
     * a long; publishProgress overwrites it on each report.
     */
    public long lastPublishAt = Long.MIN_VALUE / 2;
    /** The screen's consumers: NavigationProgressEvent for progress, Boolean for the navigating flag. */
    public final LinkedHashSet<Consumer> progressConsumers = new LinkedHashSet<>(), statusConsumers = new LinkedHashSet<>();
    public boolean navigating, foreground;
    /**
     * Bumped by each prepareRoute; attach compares a load's generation with it and cancels loads
     * begun for an earlier trip.
     */
    public int offlineGeneration;
    public String serviceUrl, datasetId;
    public OverlayPanel overlay;
    String lastStatusText;
    /**
     * One listener object is kept because removeUpdates must receive the same instance that
     * requestLocationUpdates registered; a new method reference each time would be a different
     * object.
     */
    final LocationListener fixListener = this::onFix;

    /** The mode a route record is kept under. */
    public static final class Options {
        /**
         * Stored in each RouteRecord that startGuidance writes.
         */
        public String mode = "driving";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The main-looper handler; prepareRoute removes arrivalShutdown from it and onDestroy
        // drops all its pending messages.
        handler = new Handler(Looper.getMainLooper());
        ioExecutor = Executors.newSingleThreadExecutor();
        // Low importance, with vibration, lights and badge turned off below, so the ongoing trip
        // notification stays quiet.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "导航", NotificationManager.IMPORTANCE_LOW);
        NotificationHelper.disableVibration(channel);
        NotificationHelper.disableLights(channel);
        NotificationHelper.hideBadge(channel);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    /** Goes foreground at once (a foreground-service start requires it), then uploads the recorded tracks. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        goForeground();
        // Manifest meta-data, with the fallback used when a key is missing or empty.
        String url = ManifestMetadata.getString(this, "cn.zalleno.maps.SERVICE_URL", "https://tiles.example");
        String dataset = ManifestMetadata.getString(this, "cn.zalleno.maps.DATASET_ID", "town");
        // The upload runs on the worker thread and carries startId.
        ioExecutor.submit(new app.runtime.ServiceTask(this,
                new TrackRequest(url, dataset, new Bundle(), TrackUploader.MODE_TRACKS), startId));
        // Not sticky: the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Guidance stops first, while handler and executor still exist; shutdownNow then
        // interrupts a running task and drops the queued ones before the client, road session,
        // routing and voice session are closed.
        stopGuidance();
        handler.removeCallbacksAndMessages(null);
        ioExecutor.shutdownNow();
        RequestClient client = activeClient;
        if (client != null) client.close();
        OfflineSession session = activeSession;
        if (session != null) session.close();
        if (navigator != null && navigator.routing != null) navigator.routing.close();
        if (navigator != null && navigator.session != null) navigator.session.release();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public abstract GuidanceEngine createGuidanceEngine();

    /**
     * Creates the navigator and overlay only once; both share one NavigationEventListener.
     */
    public void ensureNavigator() {
        if (navigator == null) {
            NavigationEventListener listener = new NavigationEventListener(this);
            navigator = new Navigator(this, createGuidanceEngine(), listener);
            overlay = new OverlayPanel(this, new IndexedRunnable(15, listener));
        }
    }

    /** Takes over the trip: route, ends, fresh trace and route source; goes foreground. */
    public void prepareRoute(String serviceUrl, String datasetId, ZallenoRoute route, ZallenoLatLng destination,
            String destinationName, ZallenoLocationSample first, PreparationCallback callback) {
        // Runs before anything is torn down, so a failure here leaves the current trip as it was.
        NavigationEngine.validateRoute(route, destination);
        handler.removeCallbacks(arrivalShutdown);
        // A replaced trip ends quietly: startGuidance reports navigating again.
        navigating = false;
        // With navigating already false, stopGuidance stops the old trip without emitting a
        // "stopped" status.
        stopGuidance();
        this.serviceUrl = serviceUrl;
        this.datasetId = datasetId;
        this.route = route;
        this.destination = destination;
        origin = first.getLocation();
        // The first fix is kept as the last sample, so RouteLoader.load has a start and
        // updateWidgets has a position before any GPS fix arrives.
        lastLocationSample = first;
        lastSnapshot = null;
        previousRouteState = null;
        // A route the screen planned on the kept copy of the roads arrives as offlineRoute.
        boolean offline = route == offlineRoute;
        offlineRoute = offline ? route : null;
        // Invalidates offline loads still running for the previous trip, as checked in attach.
        offlineGeneration++;
        sessionId = UUID.randomUUID().toString();
        trace = new NavigationTrace();
        // The previous track is closed before a track for the new session replaces it.
        if (track != null) track.close(); track = new NavigationTrack(this, sessionId, route);
        ioExecutor.execute(new NavigationTask(5, System.currentTimeMillis(), new DiagnosticsRecorder(this), route));
        // True for DEBUG and the more verbose VERBOSE level, whose Log constants are lower.
        traceEnabled = LogConfig.level <= Log.DEBUG;
        trace.putTag("destination", destinationName);
        usingOfflineRoute = offline;
        routeSourceState.source = offline ? RouteSource.OFFLINE : RouteSource.ONLINE;
        routeSourceState.offline = offline;
        // -1 marks an offline route; otherwise the time since boot from elapsedRealtime, which
        // does not jump when the wall clock is changed.
        routeSourceState.onlineSince = offline ? -1L : SystemClock.elapsedRealtime();
        routeSourceState.version++;
        statusText = "正在准备导航";
        // Called again so the notification shows the new status text.
        goForeground();
    }

    /** Starts the engine and the road-warning monitor, records the trip and requests GPS fixes. */
    public void startGuidance(String serviceUrl, String datasetId, ZallenoRoute route, String destinationName, String fingerprint) {
        ensureNavigator();
        navigator.ensureReady();
        voicePlayer = navigator.session;
        // Uses the destination field that prepareRoute set, not a parameter, so prepareRoute must
        // come first.
        navigator.start(route, destination, roadIndex);
        trace.putTag("fingerprint", fingerprint);
        NavigationEventListener listener = (NavigationEventListener) navigator.listener;
        // A new monitor per start; stopGuidance cancels its pending events request and drops it.
        warningMonitor = new RoadWarningMonitor(listener, new RoadEventsClient(serviceUrl, datasetId, handler));
        routeRecord = new RouteRecord(route, origin, destination, options.mode, sessionId, System.currentTimeMillis());
        ioExecutor.execute(new ServiceTask(2, this, routeRecord, true));
        // Set before subscribing to fixes because onFix discards every fix while this is false.
        navigating = true;
        statusText = "导航已开始";
        try {
            // GPS only, at most one fix per second and with no minimum distance, so fixes keep
            // coming while standing still; they arrive on the main looper, the same thread as the
            // handler.
            getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f,
                    fixListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            recordError("LOCATION_UNAVAILABLE", String.valueOf(e.getMessage()));
        }
        navigator.listener.onStatusUpdate(new NavigationStatus(true, "started"));
    }

    /** One GPS fix: kept as the last sample, recorded, then guided. */
    void onFix(Location location) {
        // A fix delivered after guidance stopped is ignored.
        if (!navigating) return;
        ZallenoLocationSample sample = toSample(location);
        lastLocationSample = sample;
        onLocationSample(sample, route);
        navigator.onSample(sample, new LocationMeasurement(location));
        // navigating is read again after the navigator has run, so no widget update follows a stop
        // made while handling this fix.
        if (navigating) updateWidgets();
    }

    /** A GPS fix as a location sample; speed, bearing and their accuracies are NaN where the fix has none. */
    public static ZallenoLocationSample toSample(Location location) {
        // Accuracy is always present; NaN marks speed, bearing or their accuracies the fix lacks,
        // and the time is the fix's own wall-clock time in milliseconds.
        return new ZallenoLocationSample(
                new ZallenoLatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy(),
                location.hasSpeed() ? location.getSpeed() : Float.NaN,
                location.hasBearing() ? location.getBearing() : Float.NaN, location.getTime(),
                location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : Float.NaN,
                location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : Float.NaN);
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void stopGuidance() {
        // Every part checks for null or state, and the status is reported only while navigating
        // was true, so a second call reports nothing.
        if (navigator != null) navigator.stop();
        getSystemService(LocationManager.class).removeUpdates(fixListener);
        if (warningMonitor != null && warningMonitor.eventsRequest != null) warningMonitor.eventsRequest.cancel();
        warningMonitor = null;
        if (overlay != null) overlay.dismiss();
        if (navigating) {
            navigating = false;
            navigator.listener.onStatusUpdate(new NavigationStatus(false, "stopped"));
        }
    }

    /** The user ends the trip: guidance stops, the trip record is dropped and the service ends. */
    public void stopNavigation(String message) {
        stopGuidance();
        resetRerouteState();
        // The stored trip record is deleted on the worker thread, after any task already queued.
        ioExecutor.execute(new FileDeleteTask(RouteRecords.file(this), 1));
        endSession("stopped");
        statusText = message;
        // The message still goes through updateNotification, so onRouteEvent sees it when it
        // changed; arrivalShutdown then removes the notification and stops the service.
        updateNotification();
        arrivalShutdown.run();
    }

    public void endSession(String reason) {
        trace.putTag("end", reason);
        if (track != null) track.close();
        // JSONObject.quote escapes the reason into a JSON string literal.
        dispatchEvent("session_end", "{\"reason\":" + JSONObject.quote(reason) + "}");
    }

    public void resetRerouteState() {
        if (navigator != null) navigator.rerouting = false;
    }

    public boolean hasRoute() {
        return route != null;
    }

    public ZallenoNavigationProgress currentProgress() {
        // Before the first snapshot this asks the guidance engine for one at the current clock,
        // which needs the navigator to exist.
        return lastSnapshot != null ? lastSnapshot.progress : navigator.guidance.snapshot().progress;
    }

    public void refreshState() {
        publishProgress();
        updateOverlay();
        updateWidgets();
    }

    /** The throttled public progress report, as a "progress" event to the listeners. */
    public void publishProgress() {
        // Stamped before the report is built, so it moves forward even when building the report
        // fails.
        lastPublishAt = SystemClock.elapsedRealtime();
        ZallenoNavigationProgress progress = currentProgress();
        try {
            dispatchEvent("progress", new JSONObject().put("remainingMeters", progress.getRemainingMeters())
                    .put("remainingSeconds", progress.getRemainingSeconds()).put("instruction", progress.getInstruction())
                    .put("offRoute", progress.isOffRoute()).put("arrived", progress.hasArrived()).toString());
        } catch (JSONException ignored) {
        }
    }

    public void updateOverlay() {
        if (overlay != null) overlay.text = statusText;
    }

    /** Progress to the screen's consumers. */
    public void updateWidgets() {
        NavigationProgressEvent event = new NavigationProgressEvent(currentProgress(),
                lastLocationSample != null ? lastLocationSample.getLocation() : null);
        // The set is copied first so a consumer can add or remove consumers while being called
        // without a ConcurrentModificationException.
        for (Consumer consumer : new ArrayList<>(progressConsumers)) consumer.accept(event);
    }

    public void handleStatus(NavigationStatus status) {
        for (Consumer consumer : new ArrayList<>(statusConsumers)) consumer.accept(status.navigating);
        // The boolean is written as a bare JSON literal; only the reason needs quoting.
        dispatchEvent("status", "{\"navigating\":" + status.navigating + ",\"reason\":" + JSONObject.quote(status.reason) + "}");
    }

    public void recordError(String code, String message) {
        try {
            trace.append(NavigationTrace.entry("error").put("code", code).put("message", message));
        } catch (JSONException ignored) {
        }
        dispatchEvent("error", "{\"code\":" + JSONObject.quote(code) + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    public void refreshNotification() {
        updateNotification();
    }

    /** Shows statusText; a changed text is also a route text event. */
    public void updateNotification() {
        // onRouteEvent fires only when the text differs from the last one seen; repeated updates
        // with the same text just repost the notification.
        if (!statusText.equals(lastStatusText)) {
            lastStatusText = statusText;
            onRouteEvent(statusText, route);
        }
        // Posted only while foreground, so after arrivalShutdown nothing brings the notification
        // back.
        if (foreground) getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
    }

    void goForeground() {
        // Started with the location service type; foreground is set only after startForeground
        // returns.
        startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        foreground = true;
    }

    Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_directions).setContentTitle("导航中")
                .setContentText(statusText).setOngoing(true).setOnlyAlertOnce(true);
        NotificationHelper.enableColorized(builder);
        return builder.build();
    }

    /** A voice event as JSON for dispatchEvent(type, json); a spoken prompt is also recorded. */
    public void dispatchEvent(String kind, String title, int delay, String body, LocationEstimate target,
            Double heading, Map metadata) {
        try {
            JSONObject json = new JSONObject().put("title", title).put("delay", delay).put("body", body);
            // Only a finite heading is written, since JSONObject rejects NaN and infinity.
            if (heading != null && !heading.isNaN() && !heading.isInfinite()) json.put("heading", heading);
            if (target != null && target.valid) json.put("speed", target.speed).put("accuracy", target.accuracy);
            if (metadata != null) json.put("metadata", new JSONObject(metadata));
            dispatchEvent(kind, json.toString());
        } catch (JSONException ignored) {
        }
        // Outside the try block, so a spoken prompt reaches onSpeechEvent even if building its
        // JSON failed.
        if ("requested".equals(kind) && title != null) onSpeechEvent(title);
    }

    /**
     * Empty hooks here; a subclass overrides them to receive events, service exchanges, speech,
     * samples and route texts.
     */
    public void dispatchEvent(String type, String payloadJson) {
    }

    public void onServiceExchange(String requestJson, String responseJson, int whitelisted, Map payload) {
    }

    public void onSpeechEvent(String text) {
    }

    public void onLocationSample(ZallenoLocationSample sample, ZallenoRoute route) {
    }

    public void onRouteEvent(String text, ZallenoRoute route) {
    }

    /** NaviTask mode 2 (worker thread): a load for an older generation is abandoned. */
    public void attach(RouteLoader loader, ZallenoRoute route, int generation, boolean loaded) {
        // A load begun before the latest prepareRoute carries an older generation and is cancelled
        // by the throw; a current one returns with no effect.
        if (generation != offlineGeneration) throw new CancellationException("superseded offline route");
    }
}
