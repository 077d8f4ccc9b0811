package app.navigation;

import app.common.LocationMeasurement;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.RoadGridIndex;
import cn.zalleno.mapsdk.internal.TrackingSession;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import engine.GuidanceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Drives one trip: each fix goes through the guidance engine, the results reach the listener,
 * instructions are spoken by the voice guide (session), and a snapshot asking for it or a closure
 * ahead plans a new route from the current fix.
 */
public class Navigator implements NavigationSession.Callback {
    public final NavigationForegroundService service;
    public final GuidanceEngine guidance;
    public final NavigationListener listener;
    public TrackingSession session;
    public String language;
    /** A closure lies ahead on the route; cleared when a route around it is in place. */
    public boolean roadClosed;
    public boolean active;
    public ZallenoLatLng destination;
    /** Plans reroutes, each with its road index. */
    public NavigationSession routing;
    public ZallenoLocationSample lastSample;
    /** A reroute is in flight. */
    public boolean rerouting;
    String lastPrompt;

    public Navigator(NavigationForegroundService service, GuidanceEngine guidance, NavigationListener listener) {
        this.service = service;
        this.guidance = guidance;
        this.listener = listener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** Creates the voice guide on first use. */
    public void ensureReady() {
        if (session == null) session = new TrackingSession(service, listener, language);
    }

    /** Guides route to destination, matching fixes on roadIndex, the road index of the plan that made the route. */
    public void start(ZallenoRoute route, ZallenoLatLng destination, RoadGridIndex roadIndex) {
        this.destination = destination;
        if (routing == null) routing = new NavigationSession(service, this);
        guidance.start(route, destination, roadIndex);
        roadClosed = false;
        rerouting = false;
        lastPrompt = null;
        active = true;
    }

    public void stop() {
        active = false;
        rerouting = false;
    }

    /** One fix: engine, trace, progress, then arrival, the spoken instruction or a reroute. */
    public void onSample(ZallenoLocationSample sample, LocationMeasurement measurement) {
        if (!active) return;
        lastSample = sample;
        NavigationSnapshot snapshot = guidance.process(sample);
        listener.recordLocation(measurement, snapshot != null, snapshot != null ? "accepted" : "stale");
        if (snapshot == null) return;
        listener.recordNavigationSample(sample, snapshot.guidance, snapshot);
        listener.onNavigationProgress(snapshot);
        ZallenoNavigationProgress progress = snapshot.progress;
        if (progress.hasArrived()) {
            active = false;
            listener.onArrival(new ArrivalEvent(progress, sample.getRecordedAtMillis()));
            return;
        }
        String prompt = progress.getInstruction();
        if (prompt != null && !prompt.equals(lastPrompt)) {
            lastPrompt = prompt;
            session.speak(prompt);
        }
        if (snapshot.rerouteRequested && active) reroute(false);
    }

    /** Marks the road ahead closed and plans around the closed roads, unless a request is in flight. */
    public void retryClosureReroute() {
        roadClosed = true;
        if (active) reroute(true);
    }

    /** Drops queued prompts so an urgent one goes first. */
    public void cancelPrompts() {
        session.clearQueue();
    }

    void reroute(boolean avoidClosures) {
        if (rerouting || lastSample == null) return;
        rerouting = true;
        listener.onRerouteStarted();
        routing.requestRoute(lastSample.getLocation(), destination, avoidClosures ? closedRoads() : new HashSet<>());
    }

    /** The roads of the closures among the route's events. */
    HashSet<Long> closedRoads() {
        HashSet<Long> roads = new HashSet<>();
        JSONArray events = service.warningMonitor != null ? service.warningMonitor.events : new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null && "CLOSURE".equals(event.optString("kind")) && event.has("roadId")) {
                roads.add(event.optLong("roadId"));
            }
        }
        return roads;
    }

    /** A reroute planned: the new route with its road index. */
    @Override
    public void onRouteReady(ZallenoRoute route) {
        if (!rerouting || !active) return;
        rerouting = false;
        // A route planned on the kept copy of the roads counts as offline.
        if (routing.offline) service.offlineRoute = route;
        guidance.start(route, destination, routing.roadIndex);
        roadClosed = false;
        lastPrompt = null;
        listener.onRouteChanged(route);
    }

    @Override
    public void onRouteFailed(String message) {
        if (!rerouting || !active) return;
        rerouting = false;
        listener.onRerouteFailed(message);
    }
}
