/*
 * Runs one of three jobs, chosen by the mode that the selected constructor sets, all sharing the
 * owner, payload, extra and generation fields. Mode 0 builds a WAV from bundled voice asset pieces
 * and hands it to the guide's handler; on failure it posts a mode 1 task there, which records the
 * failure and plays the fallback. Mode 2 builds a RouteLoader and an OfflineSession for a route
 * request, attaching the loader before and after loading, and posts a failure result to the
 * service handler on any exception. The voice modes give up once their generation no longer
 * matches the guide's sessionId.
 */
package cn.zalleno.mapsdk.internal;

import android.content.Context;
import android.util.Log;

import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import app.navigation2.NavigationResultTask;
import app.navigation2.RouteCallback;
import app.navigation2.RouteRequest;

import common.ManifestMetadata;
import f0.OfflineSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import k.RouteLoader;

/**
 * Background work for bundled voice preparation and offline route loading.
 * Each task checks its generation before touching the owner's state.
 */
public final class NaviTask implements Runnable {
    /**
     * 0, 1 or 2: run casts owner, payload and extra by this value, so they must match the
     * constructor that set it.
     */
    public final int mode;
    public final Object owner;
    public final int generation;
    public final Object payload;
    public final Object extra;
    public NaviTask(NavigationForegroundService owner, RouteRequest request,
                    ZallenoRoute route, int generation) {
        mode = 2;
        this.owner = owner;
        this.payload = request;
        this.extra = route;
        this.generation = generation;
    }
    public NaviTask(TrackingSession guide, List<String> legacyFiles,
                     int generation, String text) {
        mode = 0;
        this.owner = guide;
        this.payload = legacyFiles;
        this.generation = generation;
        this.extra = text;
    }

    public NaviTask(TrackingSession guide, int generation,
                     Exception failure, String text) {
        mode = 1;
        this.owner = guide;
        this.generation = generation;
        this.payload = failure;
        this.extra = text;
    }

    @Override public final void run() {
        // Declared outside the try so the catch can delete a partly written temp file.
        File wav = null;
        switch (mode) {
            case 0:
                TrackingSession guide = (TrackingSession) owner;
                List<String> files = (List<String>) payload;
                int generation = this.generation;
                String text = (String) extra;
                try {
                    ArrayList<short[]> pieces = new ArrayList<short[]>();
                    // The asset reader is created on first use and kept on the guide for later
                    // tasks.
                    if (guide.voiceAssets == null) {
                        guide.voiceAssets = new AssetVoices(guide.context.getAssets());
                    }
                    for (String name : files) {
                        // Checked before each piece, so a release, muted voice or new session
                        // stops the work between reads without posting anything.
                        if (guide.released || !guide.voiceEnabled
                                || generation != guide.sessionId) return;
                        pieces.add(PcmAudio.fromBytes(guide.voiceAssets.read(name)));
                    }
                    if (guide.released || !guide.voiceEnabled
                            || generation != guide.sessionId) return;
                    // The temp file is made only after every piece is read and the state is
                    // checked again.
                    wav = File.createTempFile("zalleno-offline-", ".wav", guide.context.getCacheDir());
                    try (FileOutputStream stream = new FileOutputStream(wav)) {
                        stream.write(GeoMath.encodeWav(pieces));
                    }
                    // The released check and the handover happen under guide.lock: the file is
                    // either deleted here, or added to pendingFiles with an AudioLoadTask posted
                    // for it.
                    synchronized (guide.lock) {
                        if (guide.released) {
                            wav.delete();
                        } else {
                            guide.pendingFiles.add(wav);
                            guide.handler.post(new AudioLoadTask(guide, wav, generation));
                        }
                    }
                } catch (IOException | RuntimeException failed) {
                    // Both read and write failures reach the handler as a mode 1 task that carries
                    // the original text.
                    if (wav != null) wav.delete();
                    guide.handler.post(new NaviTask(guide, generation, failed, text));
                }
                break;
            case 1:
                TrackingSession target = (TrackingSession) owner;
                int optionsGeneration = this.generation;
                Exception failure = (Exception) payload;
                String legacyText = (String) extra;
                // A stale or released guide drops the failure silently.
                if (target.released || optionsGeneration != target.sessionId) return;
                Log.w("ZallenoVoice", "Bundled voice could not be prepared", failure);
                // bundledFailed and pendingText are set before playFallback runs, so the original
                // text is already queued.
                target.bundledFailed = true;
                target.pendingText = legacyText;
                target.playFallback();
                break;
            default:
                NavigationForegroundService service = (NavigationForegroundService) owner;
                RouteRequest request = (RouteRequest) payload;
                ZallenoRoute activeRoute = (ZallenoRoute) extra;
                int activeGeneration = this.generation;
                OfflineSession candidate = null;
                try {
                    // Interrupt checks between steps return without posting a result, and finally
                    // still closes the session.
                    if (Thread.currentThread().isInterrupted()) return;
                    RouteLoader next = new RouteLoader(service.getApplicationContext(), request.name,
                            request.version, request.path, activeRoute, 2);
                    // The first attach passes false; the second passes true, only after load
                    // succeeds.
                    service.attach(next, activeRoute, activeGeneration, false);
                    if (Thread.currentThread().isInterrupted()) return;
                    Context applicationContext = service.getApplicationContext();
                    candidate = new OfflineSession(request.name, request.version,
                            ManifestMetadata.load(applicationContext, request.name,
                                    request.version), null);
                    // Published on the service while the session opens and loads; finally clears
                    // it only if the field still holds this candidate.
                    service.activeSession = candidate;
                    candidate.open(request.path);
                    if (Thread.currentThread().isInterrupted()) return;
                    next.load(candidate, new RouteCallback(
                            service, activeRoute, activeGeneration));
                    service.attach(next, activeRoute, activeGeneration, true);
                } catch (Exception prepareError) {
                    // Any exception, including one from attach or load, posts NavigationResultTask kind 2 with
                    // this generation.
                    service.handler.post(new NavigationResultTask(service, activeGeneration, 2));
                } finally {
                    if (candidate != null) candidate.close();
                    if (service.activeSession == candidate) service.activeSession = null;
                }
                break;
        }
    }
}
