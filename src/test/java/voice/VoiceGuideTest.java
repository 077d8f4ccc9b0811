/*
 * Exercises the voice guide in the navigator's session through Robolectric's TextToSpeech, audio
 * and main-looper shadows. Each test starts a task over a short two-point route and answers the
 * engine's init by hand. It records the voice events the service's listeners receive as type plus
 * payload title, along with each payload. The cases cover the spoken notice, init retries, audio
 * focus loss and regain, and turning voice off mid-prompt.
 */
package voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoLocationSample;
import cn.zalleno.mapsdk.api.ZallenoRoute;
import cn.zalleno.mapsdk.api.ZallenoRouteStep;
import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationService;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;
import cn.zalleno.mapsdk.internal.TrackingSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import model.NaviParamsBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import testsupport.Host;

/** The navigator's voice guide as DeliveryNavigationService.startTask turns it on. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuideTest {
    /**
     * This notice is the first prompt title that every voice-on test expects.
     */
    private static final String NOTICE = "语音播报已开启";
    private static final List<String> VOICE_EVENTS = Arrays.asList("requested", "finished", "failed", "interrupted", "skipped");
    private DeliveryNavigationService service;
    private final List<String> events = new ArrayList<>();
    private final List<JSONObject> payloads = new ArrayList<>();

    @Before
    public void setUp() {
        Host.reset();
        // Marks zh-CN as available in the shadow engine before startTask creates any engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("zh-CN"));
        service = Host.service(DeliveryNavigationService.class);
        // Only voice events are recorded; a payload that is not JSON fails the test instead of
        // being skipped.
        service.listeners.add(event -> {
            if (!VOICE_EVENTS.contains(event.type)) return;
            try {
                JSONObject payload = new JSONObject(event.payloadJson);
                events.add(event.type + ":" + payload.optString("title"));
                payloads.add(payload);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static DeliveryNaviParams task(boolean voiceEnabled) {
        NaviParamsBuilder b = DeliveryNaviParams.builder();
        b.voiceEnabled = voiceEnabled;
        b.taskId = "order-7";
        b.revision = 1;
        b.vehicleType = DeliveryVehicleType.CAR;
        b.destination = DeliveryPoint.wgs84(21.679, 100.022);
        // Every call uses the same task id and revision, so a second start differs only in
        // voiceEnabled.
        return new DeliveryNaviParams(b, 0);
    }

    private void start(DeliveryNaviParams task) {
        ZallenoLatLng a = new ZallenoLatLng(21.676, 100.022);
        ZallenoLatLng b = new ZallenoLatLng(21.679, 100.022);
        ZallenoRoute route = new ZallenoRoute(Arrays.asList(a, b),
                Arrays.asList(new ZallenoRouteStep("沿道路直行", 333, 0), new ZallenoRouteStep("到达目的地", 0, 1)), 333, 40);
        service.startTask(task, route, new ZallenoLocationSample(a, 5f, 0f, Float.NaN, System.currentTimeMillis()), null);
    }

    private TrackingSession guide() {
        return service.navigator.session;
    }

    /**
     * Unlike RoadUploadTest.await, each of up to 300 rounds sleeps 10 ms of real time for worker
     * threads and also advances the main looper by 50 ms. A timeout reports the events seen so
     * far.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out; events " + events, done.getAsBoolean());
    }

    /** Answers the engine's init; a successful one also completes every synthesis. */
    private void answerInit(int status) {
        ShadowTextToSpeech engine = shadowOf(guide().tts);
        // The synthesis result is set before onInit, so the first prompt synthesized after a
        // successful init completes.
        if (status == TextToSpeech.SUCCESS) engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        engine.getOnInitListener().onInit(status);
        // Runs the work that init posted to the main looper before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** startTask turns the voice on; the notice waits for the engine, then plays to "finished". */
    @Test
    public void noticeIsSpokenThroughTtsAndFinishes() throws Exception {
        start(task(true));
        assertTrue(guide().voiceEnabled);
        assertTrue(events.isEmpty());
        answerInit(TextToSpeech.SUCCESS);
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("requested:" + NOTICE, "finished:" + NOTICE), events);
        Object id = payloads.get(0).getJSONObject("metadata").get("requestId");
        // Both events carry the same requestId, which ties the finish to its request.
        assertEquals(id, payloads.get(1).getJSONObject("metadata").get("requestId"));
        assertEquals(NOTICE, shadowOf(guide().tts).getLastSynthesizeToFileText());
        assertFalse(guide().speaking);
    }

    @Test
    public void failedInitIsRetriedTwiceThenTheEngineIsShutDown() {
        start(task(true));
        List<TextToSpeech> engines = new ArrayList<>();
        for (int attempt = 0; attempt < 3; attempt++) {
            TextToSpeech engine = guide().tts;
            engines.add(engine);
            answerInit(TextToSpeech.ERROR);
            // Each of the first two failed inits replaces the engine; after the third, tts is null
            // and all three engines are shut down.
            if (attempt < 2) assertNotSame(engine, guide().tts);
        }
        assertNull(guide().tts);
        for (TextToSpeech engine : engines) assertTrue(shadowOf(engine).isShutdown());
        // No engine is left to speak: the prompt stays pending and no further engine is started.
        guide().speak("前方路口右转");
        assertNull(guide().tts);
        // With no engine, speak only stores the text as pendingText and emits no event.
        assertEquals("前方路口右转", guide().pendingText);
        assertTrue(events.isEmpty());
    }

    @Test
    public void transientFocusLossInterruptsAndRegainReplaysThePrompt() throws Exception {
        start(task(true));
        answerInit(TextToSpeech.SUCCESS);
        // Waits until a MediaPlayer exists and the prompt is no longer pending, so the notice is
        // playing when focus is lost below.
        await(() -> guide().mediaPlayer != null && !guide().promptPending);
        ShadowAudioManager audio = shadowOf(service.getSystemService(AudioManager.class));
        // This is the listener the guide passed with its last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("requested:" + NOTICE, "interrupted:" + NOTICE), events);
        // While focus is away nothing new starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, events.size());
        // Regaining focus replays the interrupted notice from the start, emitting a new requested
        // then finished.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("requested:" + NOTICE, "finished:" + NOTICE), events.subList(2, 4));
    }

    @Test
    public void voiceOffWhileSpeakingReportsInterrupted() throws Exception {
        start(task(true));
        answerInit(TextToSpeech.SUCCESS);
        await(() -> guide().mediaPlayer != null && !guide().promptPending);
        // Restarting the same task with voice off stops the playing notice at once: it is reported
        // interrupted with body "语音已关闭", speaking becomes false and the player is released.
        start(task(false));
        assertEquals(Arrays.asList("requested:" + NOTICE, "interrupted:" + NOTICE), events);
        assertEquals("语音已关闭", payloads.get(1).getString("body"));
        assertFalse(guide().speaking);
        assertNull(guide().mediaPlayer);
        // Three seconds of looper time pass without any replay once voice is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, events.size());
    }
}
