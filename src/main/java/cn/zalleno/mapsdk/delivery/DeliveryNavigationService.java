/*
 * Runs car delivery guidance on top of the navigation foreground service and records the journey
 * when the request asks for it. startTask checks the request against the current one, sets the
 * language, prepares the route and starts guidance. It then stores the params, syncs voice state
 * into the tracking session, and refreshes state and notification. Event, service-exchange,
 * speech, location and route callbacks fan out to registered listeners and to the optional
 * JourneyRecorder, whose work mostly runs on its shared executor.
 */
package cn.zalleno.mapsdk.delivery;

import service.PreparationCallback;

import model.DeliveryEvent;

import locale.TextUtils2;

import engine.GuidanceEngine;

import bridge.RuntimeBridge;

import android.media.AudioManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.internal.RepeatPolicy;
import cn.zalleno.mapsdk.internal.SpeechSession;
import cn.zalleno.mapsdk.internal.SpeechRecordTask;
import cn.zalleno.mapsdk.internal.RecordTask;
import cn.zalleno.mapsdk.internal.JourneyRecorder;
import cn.zalleno.mapsdk.internal.SdkRuntime;
import cn.zalleno.mapsdk.internal.TrackingSession;
import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

import app.navigation.Navigator;

import common.ManifestMetadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Consumer;

/** Delivery guidance service built on the navigation foreground service. */
public final class DeliveryNavigationService extends NavigationForegroundService {
    public DeliveryNaviParams naviParams;
    public JourneyRecorder journeyRecorder;
    /**
     * dispatchEvent iterates over a copy, so a listener may add or remove listeners while an event
     * is delivered; insertion order sets delivery order.
     */
    public final LinkedHashSet<Consumer<DeliveryEvent>>
            listeners = new LinkedHashSet<>();

    @Override
    public final GuidanceEngine createGuidanceEngine() {
        SdkRuntime runtime = SdkRuntime.getInstance(this);
        return new GuidanceEngine(new RuntimeBridge(runtime));
    }

    public final void startTask(
            DeliveryNaviParams params, ZallenoRoute route, ZallenoLocationSample first,
            String fingerprint) {
        // Only CAR is accepted, even though DeliveryVehicleType names other types.
        if (params.vehicleType != DeliveryVehicleType.CAR)
            throw new IllegalArgumentException("UNSUPPORTED_VEHICLE");
        // Revision checks apply only when the task ID matches the current one. With current
        // revision 5, an incoming 4 is stale, an incoming 5 with a different destination
        // conflicts, and an identical 5 runs the setup again. A different task ID replaces the
        // current task without any check.
        if (naviParams != null && naviParams.taskId.equals(params.taskId) && params.revision < naviParams.revision)
            throw new IllegalArgumentException("STALE_TASK_REVISION");
        if (naviParams != null && naviParams.taskId.equals(params.taskId)
                && params.revision == naviParams.revision && !naviParams.sameTask(params))
            throw new IllegalArgumentException("TASK_REVISION_CONFLICT");
        String serviceUrl = ManifestMetadata.getString(this, "cn.zalleno.maps.SERVICE_URL", "https://tiles.example");
        String datasetId = ManifestMetadata.getString(this, "cn.zalleno.maps.DATASET_ID", "town");
        String uiLang = params.language;
        ensureNavigator();
        uiLang = uiLanguage = TextUtils2.normalizeLanguage(uiLang);
        Navigator navigation = navigator;
        if (navigation != null) {
            navigation.setLanguage(uiLang);
        }
        String voiceLang = params.getEffectiveVoiceLanguage();
        ensureNavigator();
        navigator.setLanguage(voiceLang);
        prepareRoute(serviceUrl, datasetId, route, params.destination.toLatLng(), params.destinationName,
                first, new PreparationCallback());
        startGuidance(serviceUrl, datasetId, route, params.destinationName, fingerprint);
        // The params are stored only after route preparation and guidance start return, so if
        // either throws, the previous request still governs the revision checks.
        naviParams = params;
        boolean voiceEnabled = params.voiceEnabled;
        ensureNavigator();
        Navigator current = navigator;
        current.ensureReady();
        // Voice changes apply only when the requested state differs from the session, so repeating
        // the same setting speaks no notice and clears nothing.
        if (current.session.voiceEnabled != voiceEnabled) {
            TrackingSession session = current.session;
            if (session.voiceEnabled != voiceEnabled) {
                SpeechSession s = session.speechSession;
                if (s != null) {
                    // Each on/off flip installs a new repeat policy on the active speech session.
                    s.repeatPolicy = new RepeatPolicy(120.0, 1.2,
                            120_000L);
                }
            }
            session.voiceEnabled = voiceEnabled;
            if (!voiceEnabled) {

                // Turning voice off drops every pending, queued and in-progress prompt, reports a
                // current utterance as interrupted, stops the TTS engine and releases audio focus
                // before listeners are notified.
                session.promptPending = false;
                if (session.speaking) {
                    session.reportUtterance("interrupted", session.currentUtterance,
                            "\u8bed\u97f3\u5df2\u5173\u95ed");
                }
                SpeechSession s = session.speechSession;
                if (s != null) {
                    s.activeRequest = null;
                }
                session.speaking = false;
                session.currentUtterance = null;
                session.awaitingFocus = false;
                session.queuedPrompt = null;
                session.generation++;
                session.lastPrompt = null;
                session.cancelPending();
                TextToSpeech tts = session.tts;
                if (tts != null) {
                    tts.stop();
                }
                session.abandonFocus();
                session.clearQueue();
                session.notifyChanged();
            } else {
                AudioManager audio = session.audioManager;
                if (audio != null) {
                    int streamVolume =
                            audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // A muted media stream only raises a warning; the enable notice is still
                    // spoken.
                    if (streamVolume == 0) {
                        session.listener.onWarning(
                                "\u5a92\u4f53\u97f3\u91cf\u4e3a 0\uff0c\u8bf7\u8c03\u9ad8\u624b\u673a\u5a92\u4f53\u97f3\u91cf");
                    }
                }
                session.speakNotice(
                        "\u8bed\u97f3\u64ad\u62a5\u5df2\u5f00\u542f");
            }
        }
        refreshState();
        refreshNotification();
        // A new recorder is created for each task that requests recording; otherwise the field is
        // cleared, which also makes the recording callbacks below do nothing.
        journeyRecorder = params.recordJourney ? new JourneyRecorder(this, serviceUrl) : null;
    }

    @Override
    public final void dispatchEvent(String type, String payloadJson) {
        DeliveryEvent event = new DeliveryEvent(type, payloadJson);
        // The recorder is finished before any listener sees session_end.
        if ("session_end".equals(type) && journeyRecorder != null) journeyRecorder.finish();
        for (Consumer<DeliveryEvent> listener : new ArrayList<>(listeners))
            listener.accept(event);
    }

    @Override
    public final void onServiceExchange(String requestJson, String responseJson,
            int whitelisted, Map payload) {
        // The field is read once into a local, so a reassignment between the null check and the
        // call cannot cause a NullPointerException; each recording callback follows this pattern.
        JourneyRecorder recorder = journeyRecorder;
        if (recorder != null) {
            // Service exchanges are recorded on the calling thread, while speech, location and
            // route entries go to the recorder's executor.
            recorder.recordExchange(requestJson, responseJson, whitelisted, "",
                null, null, payload);
        }
    }

    @Override
    public final void onSpeechEvent(String text) {
        JourneyRecorder recorder = journeyRecorder;
        // Both timestamps are taken when the event arrives, not when the executor runs the task,
        // so queued entries keep their real timing.
        if (recorder != null)
            JourneyRecorder.executor.execute(new SpeechRecordTask(recorder, text,
                    System.currentTimeMillis(), SystemClock.elapsedRealtime()));
    }

    @Override public final void onLocationSample(ZallenoLocationSample sample, ZallenoRoute route) {
        JourneyRecorder recorder = journeyRecorder; if (recorder != null)
        JourneyRecorder.executor.execute(new RecordTask(recorder, sample, route,
                System.currentTimeMillis(), SystemClock.elapsedRealtime(), 0)); }

    @Override
    public final void onRouteEvent(String text, ZallenoRoute route) {
        JourneyRecorder recorder = journeyRecorder;
        // The last argument is 1 here and 0 for location samples.
        if (recorder != null)
            JourneyRecorder.executor.execute(new RecordTask(recorder, text, route,
                System.currentTimeMillis(), SystemClock.elapsedRealtime(), 1));
    }
}
