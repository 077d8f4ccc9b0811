/*
 * Applies navigation callbacks to the owning NavigationForegroundService, reading and writing its
 * fields (route, status text, snapshot, route source, warning monitor) directly. Route changes and
 * arrival reset service state and queue storage or trace work on background executors, then
 * refresh the notification. Progress snapshots drive throttled publishing and a road-warning
 * monitor that fetches road events, retries closure rerouting and picks at most one construction
 * warning to speak. Speech events reaching onEvent are matched back to that warning to close it,
 * and location and navigation samples are appended to the service trace as JSON entries.
 */
package app.navigation2;

import android.os.SystemClock;

import app.common.IndexedRunnable;
import app.common.LocationMeasurement;
import app.format.Concat;
import app.math.NavigationTask;
import app.navigation.ArrivalEvent;
import app.navigation.NavigationListener;
import app.navigation.NavigationSnapshot;
import app.navigation.Navigator;
import app.requests.PendingRequest;
import app.work.ServiceTask;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoNavigationProgress;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.ConstructionAlertTracker;
import cn.zalleno.mapsdk.internal.FileDeleteTask;
import cn.zalleno.mapsdk.internal.LocationEstimate;
import cn.zalleno.mapsdk.internal.MapMatchResult;
import cn.zalleno.mapsdk.internal.NavigationStatus;
import cn.zalleno.mapsdk.internal.RoadWarning;
import cn.zalleno.mapsdk.internal.RoutePlan;
import cn.zalleno.mapsdk.internal.TrackingSession;
import cn.zalleno.mapsdk.internal.WarningAction;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationEventListener implements NavigationListener{
    public final NavigationForegroundService service;
    public NavigationEventListener(NavigationForegroundService service){this.service=service;}

    @Override
    public void onRouteChanged(ZallenoRoute newRoute){
        NavigationForegroundService service=this.service;
        service.resetRerouteState();
        service.previousRouteState=null;
        service.lastSnapshot=null;
        service.route=newRoute;
        service.statusText="线路已修改";
        service.routeRecord=RouteRecords.load(service,service.origin,service.destination,newRoute);

        // The offline route is recognised by reference identity, not by content. Both branches
        // increment version, so every route change yields a new version; only the online branch
        // stores an elapsed-realtime start time, and the offline one stores -1.
        if(newRoute==service.offlineRoute){
            service.routeSourceState.source=RouteSource.OFFLINE;
            service.routeSourceState.onlineSince=-1L;
            service.routeSourceState.offline=true;
            service.routeSourceState.version+=1L;
            service.usingOfflineRoute=true;
        }else {
            RouteSourceState state=service.routeSourceState;
            long now= SystemClock.elapsedRealtime();
            state.offline=false;
            state.onlineSince=now;
            service.routeSourceState.source=RouteSource.ONLINE;
            service.routeSourceState.version+=1L;
            service.usingOfflineRoute=false;
        }

        // With no stored record, a fresh one stamped with wall-clock time is built only when a
        // route request exists; otherwise nothing is persisted.
        if(service.routeRecord==null){
            if(service.routeRequest!=null){
                service.routeRecord=new RouteRecord(newRoute,service.origin,service.destination,service.options.mode,service.sessionId, System.currentTimeMillis());
            }
        }

        // Storage, the track plan update (skipped without an active track) and diagnostics run on
        // ioExecutor rather than in this callback.
        if(service.routeRecord!=null){
            service.ioExecutor.execute(new ServiceTask(2,service,service.routeRecord,true));
        }
        if(service.track!=null) service.ioExecutor.execute(new NavigationTask(1,System.currentTimeMillis(),service.track,new RoutePlan(newRoute)));
        service.ioExecutor.execute(new NavigationTask(5,System.currentTimeMillis(),new DiagnosticsRecorder(service),newRoute));

        service.trace.putTag("route-source",newRoute==service.offlineRoute ? "offline" : "online");
        service.publishProgress();
        service.updateOverlay();
        service.updateWidgets();
        service.updateNotification();

    }
    @Override
    public void onArrival(ArrivalEvent event){
        final NavigationForegroundService service=this.service;
        service.stopGuidance();
        service.resetRerouteState();
        ExecutorService executor=BackgroundIo.executor;
        File file=new File(service.getFilesDir(),"interrupted-navigation.json");
        // The interrupted-navigation file is deleted on the shared BackgroundIo executor, not on
        // the calling thread.
        executor.execute(new FileDeleteTask(file,1));
        service.voicePlayer.stop();
        service.endSession("arrived");
        service.statusText="已到达目的地";
        service.updateNotification();
        service.handler.postDelayed(service.arrivalShutdown,15000);

    }
    @Override
    public void onStatusUpdate(NavigationStatus event){
        service.handleStatus(event);
    }
    @Override
    public void onEvent(String kind,String title,int delay,String body,LocationEstimate target,Double heading,Map metadata){
        final NavigationForegroundService service=this.service;
        final RoadWarningMonitor warningMonitor=service.warningMonitor;
        if(warningMonitor!=null&&"前方施工占道，小心驾驶".equals(title)&&metadata!=null){
            // A missing requestId defaults to -1.0, which the range check below rejects; the
            // stored value must be a Double or the cast throws.
            double id=(Double) metadata.getOrDefault("requestId",-1.0);
            long now= SystemClock.elapsedRealtime();
            ConstructionAlertTracker alerts=warningMonitor.constructionAlerts;
            if(alerts.activeWarningId!=null&&!Double.isInfinite(id)&&!Double.isNaN(id)&&!(id<0.0)){
                if("requested".equals(kind)){
                    // Only the first requested id after an alert starts is bound. Example:
                    // requested 7, then requested 8 leaves 7 bound, so only events carrying 7 can
                    // close the alert.
                    if(alerts.requestId<0.0)
                        alerts.requestId=id;
                }else if(id==alerts.requestId){
                    // finished closes the alert as successful; failed, interrupted and skipped
                    // close it as unsuccessful; any other kind leaves it open.
                    if("finished".equals(kind)) alerts.finish(true,now);
                    else if("failed".equals(kind)||"interrupted".equals(kind)||"skipped".equals(kind)) alerts.finish(false,now);
                }
            }
        }
        service.dispatchEvent(kind,title,delay,body,target,heading,metadata);
        if("finished".equals(kind)){
            service.handler.post(new IndexedRunnable(15,this));
        }
    }
    /**
     * Traces a raw fix only while tracing is enabled. Every fix raises fixCount; accepted ones
     * raise acceptedCount, and rejected ones add one to their reason's tally. A non-zero errorCode
     * produces a location_error entry instead of a measurement.
     */
    public void recordLocation(LocationMeasurement measurement,boolean accepted,String reason){
        if(service.traceEnabled){
            NavigationTrace trace=service.trace;
            try{
                trace.fixCount++;
                if(accepted) trace.acceptedCount++;
                else trace.rejectCounts.put(reason,(Integer) trace.rejectCounts.getOrDefault(reason,0)+1);
                float bearingAccuracy=measurement.bearingAccuracy;
                float speedAccuracy=measurement.speedAccuracy;
                int errorCode=measurement.errorCode;
                if(errorCode!=0){
                    trace.append(NavigationTrace.entry("location_error").put("code",errorCode).put("message",measurement.errorMessage).put("reason",reason));
                }else {
                    JSONObject entry=NavigationTrace.entry("measurement").put("fixTime",measurement.fixTime).put("latitude",measurement.latitude).put("longitude",measurement.longitude).put("accuracy",measurement.accuracy).put("provider",measurement.provider).put("accepted",accepted).put("reason",reason);
                    if(measurement.hasSpeed) entry.put("speed",measurement.speed);
                    if(measurement.hasBearing) entry.put("bearing",measurement.bearing);
                    // org.json throws JSONException on NaN or infinite numbers, which would drop
                    // the whole entry, so accuracies are added only when finite.
                    if(!Float.isInfinite(speedAccuracy)&&!Float.isNaN(speedAccuracy)) entry.put("speedAccuracy",speedAccuracy);
                    if(!Float.isInfinite(bearingAccuracy)&&!Float.isNaN(bearingAccuracy)) entry.put("bearingAccuracy",bearingAccuracy);
                    trace.append(entry);
                }
            }catch(JSONException ignored){}
        }
    }
    @Override
    public void onNotice(String code,String message,int timeout,Map data){
        throw null;
    }
    @Override
    public void onWarning(String message){
    }
    @Override
    public void onRerouteStarted(){
        NavigationForegroundService service=this.service;
        service.statusText="正在重新规划线路";
        service.updateNotification();
    }
    @Override
    public void recordNavigationSample(ZallenoLocationSample sample,MapMatchResult match,NavigationSnapshot snapshot){
        final NavigationTrace trace=service.trace;
        try{
            JSONObject entry=NavigationTrace.entry("navigation").put("fixTime",sample.getRecordedAtMillis()).put("rawLatitude",sample.getLocation().getLatitude()).put("rawLongitude",sample.getLocation().getLongitude());
            ZallenoNavigationProgress progress=snapshot.progress;
            entry.put("latitude",progress.getLocation().getLatitude()).put("longitude",progress.getLocation().getLongitude()).put("remaining",progress.getRemainingMeters()).put("maneuverDistance",progress.getDistanceToManeuverMeters()).put("maneuverIndex",progress.getManeuverIndex()).put("reliable",snapshot.reliable).put("offRoute",progress.isOffRoute());
            if(match!=null){
                double roadDistance=match.distance;
                entry.put("roadId",match.roadId).put("matched",match.matched).put("margin",match.margin);
                if(!Double.isInfinite(roadDistance)&&!Double.isNaN(roadDistance))
                    entry.put("roadDistance",roadDistance);
            }
            trace.append(entry);
        }catch(JSONException ignored){}
    }
    @Override
    public void onRerouteFailed(String reason){
        NavigationForegroundService service=this.service;
        // If a route is still held, the message says the old route is kept; otherwise it reports
        // outright failure.
        service.statusText=service.hasRoute() ? Concat.of("重新规划未完成：",reason,"；原路线仍保留") : "重新规划失败："+reason;
        service.recordError("REROUTE_FAILED",reason);
        service.updateNotification();
    }
    @Override
    public void onNavigationProgress(NavigationSnapshot snapshot){
        NavigationForegroundService service=this.service;
        service.lastSnapshot=snapshot;
        if(snapshot.reliable){
            long now=SystemClock.elapsedRealtime();
            // Reliable snapshots publish at most once per 10000 ms. Example: lastPublishAt 5000
            // and now 14000 gives 9000, so nothing is sent.
            if(now-service.lastPublishAt>=10000) service.publishProgress();
        }
        RoadWarningMonitor monitor=service.warningMonitor;
        if(monitor!=null){
            ZallenoRoute route=service.route;
            long elapsed=SystemClock.elapsedRealtime();
            // A different route object resets the monitor and cancels its pending request. A
            // lastFetchAt of -20000 lets the fetch below start at once, and an eventsUpdatedAt of
            // -60001 marks cached events as older than 60000 ms until a response arrives.
            if(route!=monitor.route){
                PendingRequest request=monitor.eventsRequest;
                if(request!=null){
                    request.cancel();
                }
                monitor.eventsRequest=null;
                monitor.route=route;
                monitor.events = new JSONArray();
                monitor.lastFetchAt=-20000L;
                monitor.eventsUpdatedAt=-60001L;
                monitor.fetchCount=0;
                monitor.eventsReady=false;
            }
            ZallenoRoute monitoredRoute=monitor.route;
            if(monitoredRoute!=null){

                // Keeps at most one events request in flight and waits at least 20000 ms between
                // fetches; both callbacks are bound to the route being fetched.
                if(monitor.eventsRequest==null&&elapsed-monitor.lastFetchAt>=20000L){
                    monitor.lastFetchAt=elapsed;
                    monitor.eventsRequest=monitor.client.fetchRoadEvents(new RoadEventCallback(monitor,monitoredRoute),new RoadEventCallback(monitor,monitoredRoute));
                }
                boolean roadClosed=monitor.owner.service.navigator.roadClosed;
                boolean snapshotReliable=snapshot.reliable;
                boolean isArrived=snapshot.progress.hasArrived();
                boolean isOffRoute=snapshot.progress.isOffRoute();
                long sinceEvents=elapsed-monitor.eventsUpdatedAt;
                long sinceClosureRetry=elapsed-monitor.lastClosureRetryAt;
                // Requires a reliable snapshot. With the road closed, rerouting is retried at most
                // every 20000 ms; otherwise events are checked only when not arrived, not off
                // route, and fetched within the last 60000 ms.
                WarningAction actionLevel=WarningAction.NONE;
                if(snapshotReliable){
                    if(roadClosed){
                        if(sinceClosureRetry>=20000) actionLevel=WarningAction.RETRY_CLOSURE;
                    }else if(!isArrived&&!isOffRoute&&sinceEvents<=60000L) actionLevel=WarningAction.INSPECT_EVENTS;
                }
                if(actionLevel!=WarningAction.NONE){
                    if(actionLevel==WarningAction.RETRY_CLOSURE){
                        monitor.lastClosureRetryAt=elapsed;
                        monitor.owner.service.navigator.retryClosureReroute();
                    }else {
                        // Route length minus remaining distance, floored at 0. Example: a 5000 m
                        // route with 3200 m left gives 1800.
                        double travelledMeters=Math.max(0.0,monitor.route.getDistanceMeters()-snapshot.progress.getRemainingMeters());
                        double speed=snapshot.speed();
                        ArrayList<RoadWarning> warnings=new ArrayList<>();
                        // Only CLOSURE and CONSTRUCTION items become warnings; the id falls back
                        // from warningId to id to -1, a missing alongMeters becomes NaN, and a
                        // missing end copies the start.
                        for(int k=0;k<monitor.events.length();k++){
                            JSONObject item=monitor.events.optJSONObject(k);
                            if(item!=null){
                                String kind=item.optString("kind");
                                if("CLOSURE".equals(kind)||"CONSTRUCTION".equals(kind)){
                                    double alongMeters=item.optDouble("alongMeters",Double.NaN);
                                    double endAlongMeters=item.optDouble("endAlongMeters",alongMeters);
                                    warnings.add(new RoadWarning(item.optLong("warningId",item.optLong("id",-1)),"CLOSURE".equals(kind),alongMeters,endAlongMeters));
                                }
                            }
                        }
                        HashSet<Long> suppressedIds=monitor.constructionAlerts.suppressedIds(elapsed);
                        double maneuverMeters=snapshot.progress.getDistanceToManeuverMeters();
                        boolean canAlert=snapshot.live&&!snapshot.progress.isApproachingStart();
                        RoadWarning warning=null;
                        for(RoadWarning candidate:warnings){
                            // The first closure ending no more than 15 m behind the travelled
                            // point wins and ends the scan, even over a construction warning
                            // picked earlier. Example: end 1790, travelled 1800 gives -10, which
                            // qualifies.
                            if(candidate.closure&&!Double.isInfinite(candidate.endAlongMeters)&&!Double.isNaN(candidate.endAlongMeters)&&!Double.isInfinite(travelledMeters)&&!Double.isNaN(travelledMeters)&&candidate.endAlongMeters-travelledMeters>=-15.0){
                                warning=candidate;
                                break;
                            }
                            // A construction warning must be alertable, unsuppressed and finite,
                            // with its end at or after its start and not yet passed.
                            if(!candidate.closure&&canAlert&&!suppressedIds.contains(candidate.id)&&!Double.isInfinite(candidate.alongMeters)&&!Double.isNaN(candidate.alongMeters)&&!Double.isInfinite(candidate.endAlongMeters)&&!Double.isNaN(candidate.endAlongMeters)&&!Double.isInfinite(travelledMeters)&&!Double.isNaN(travelledMeters)&&candidate.endAlongMeters>=candidate.alongMeters&&travelledMeters<=candidate.endAlongMeters){
                                double upstreamMeters=candidate.alongMeters-travelledMeters;
                                double speedPerSecond=Double.isInfinite(speed)||Double.isNaN(speed) ? 0.0 : Math.max(0.0,speed);
                                // 15 times the speed, clamped to 80..350 m, with a non-finite
                                // speed counted as 0. Example: 10 gives 150, 2 gives 80, 30 gives
                                // 350.
                                double lookaheadMeters=Math.min(350.0,Math.max(80.0,speedPerSecond*15.0));
                                // Needs the next maneuver more than 25 m away and must be nearer
                                // than the current pick. Distances are floored at 0, so a warning
                                // already entered ranks as nearest. Example: start 1900, travelled
                                // 1800, speed 10 gives 100, within 150.
                                if(upstreamMeters<=lookaheadMeters&&maneuverMeters>25.0&&(warning==null||Math.max(0.0,upstreamMeters)<Math.max(0.0,warning.alongMeters-travelledMeters))){
                                    warning=candidate;
                                }
                            }
                        }
                        if(warning!=null){
                            if(warning.closure){
                                // Shares lastClosureRetryAt with the closed-road branch, so the
                                // two paths together retry at most every 20000 ms.
                                if(elapsed-monitor.lastClosureRetryAt>=20000L){
                                    monitor.lastClosureRetryAt=elapsed;
                                    monitor.owner.service.navigator.retryClosureReroute();
                                }
                            }else {
                                ConstructionAlertTracker alerts=monitor.constructionAlerts;
                                long warningId=warning.id;
                                // Only one construction alert runs at a time; resetting requestId
                                // to -1 lets onEvent bind the next requested speech id.
                                if(!alerts.suppressedIds(elapsed).contains(warningId)&&alerts.activeWarningId==null){
                                    alerts.activeWarningId=warningId;
                                    alerts.requestId=-1;
                                    alerts.startedAt=elapsed;
                                    Navigator navigator=monitor.owner.service.navigator;
                                    navigator.cancelPrompts();
                                    TrackingSession trackingSession;
                                    // Spoken as urgent, after pending prompts are cancelled, only
                                    // when the road is open and the session is active, unpaused
                                    // and unfinished.
                                    if(!navigator.roadClosed&&(trackingSession=navigator.session).active&&!trackingSession.paused&&!trackingSession.finished){
                                        trackingSession.urgent=true;
                                        trackingSession.speak("前方施工占道，小心驾驶");
                                    }else {
                                        // Release the slot again if this warning still holds it
                                        Long activeId=alerts.activeWarningId;
                                        if(activeId!=null&&activeId.longValue()==warningId){
                                            alerts.activeWarningId=null;
                                            alerts.requestId=-1.0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ZallenoNavigationProgress latest=service.currentProgress();
        // Road-closed message while the navigator reports a closure; otherwise the current
        // instruction plus remaining metres, rounded.
        service.statusText=service.navigator.roadClosed ? "前方封路，请勿驶入，正在寻找可通行路线" : latest.getInstruction() + " \u00b7 剩余 " + Math.round(latest.getRemainingMeters()) + " 米";
        service.updateNotification();
    }
}
