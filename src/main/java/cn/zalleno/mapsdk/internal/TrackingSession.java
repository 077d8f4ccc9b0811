package cn.zalleno.mapsdk.internal;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.math.NamedThreadFactory;
import app.navigation.NavigationListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import shared.AudioFocusHelper;

/**
 * The voice guide: speaks prompts one at a time, from bundled clips where the language has them,
 * else through TextToSpeech synthesized to a file and played with MediaPlayer (bundled WAVs with a
 * static AudioTrack). Every prompt is reported to the listener as "requested" and then one of
 * "finished", "failed", "interrupted" or "skipped", with its requestId as a Double. State lives on
 * the handler (main) thread; decoding and file work run on the executors.
 */
public class TrackingSession {
    static final long TTS_INIT_TIMEOUT_MS = 10_000L;
    static final long SYNTHESIS_TIMEOUT_MS = 10_000L;
    static final int MAX_INIT_ATTEMPTS = 3;
    /** A prompt older than this is no longer worth playing once its audio is ready. */
    static final long PROMPT_MAX_AGE_MS = 15_000L;

    public static final ExecutorService ioExecutor = serial(5);

    /** One spoken prompt. */
    public static final class Prompt {
        public final long requestId;
        public final String text;
        public final long requestedAt;

        Prompt(long requestId, String text, long requestedAt) {
            this.requestId = requestId;
            this.text = text;
            this.requestedAt = requestedAt;
        }
    }

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public final NavigationListener listener;
    public final AudioManager audioManager;
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();
    public SpeechSession speechSession = new SpeechSession();
    public String language;

    public volatile boolean released;
    public volatile boolean active;
    public boolean paused;
    public boolean finished;
    public volatile boolean voiceEnabled;

    // TTS engine
    public TextToSpeech tts;
    public int generation;
    public boolean ttsReady;
    public String pendingText;

    // prompts
    public boolean speaking;
    public boolean urgent;
    public boolean promptPending;
    public Prompt currentUtterance;
    public Prompt queuedPrompt;
    public Prompt lastPrompt;

    // audio
    public volatile int sessionId;
    public volatile File preparedFile;
    public String utteranceId;
    public MediaPlayer mediaPlayer;
    public PlaybackWatchdog watchdog;
    public boolean useAudioTrack = true;
    public AudioTrack audioTrack;
    public PlaybackTicker playbackTicker;
    public final Set<File> pendingFiles = new HashSet<>();
    public final Set<AudioTrack> pendingTracks = new HashSet<>();
    public volatile AssetVoices voiceAssets;
    public boolean bundledFailed;

    // audio focus
    public boolean audioFocusLost;
    public long focusLostAt;
    public long focusRetryAt;
    public boolean awaitingFocus;

    private final ExecutorService planExecutor = serial(3);
    private final ExecutorService audioExecutor = serial(4);
    private final DeviceChangeCallback deviceCallback = new DeviceChangeCallback(this);
    private AudioFocusRequest focusRequest;
    private VoiceTask initTimeout;
    private int initGeneration;
    private int initAttempts;
    private long lastRequestId;

    public TrackingSession(Context context, NavigationListener listener, String language) {
        this.context = context;
        this.listener = listener;
        this.language = language != null ? language : "zh";
        this.audioManager = AudioFocusHelper.init(context);
        active = true;
        initTts();
        if (audioManager != null) audioManager.registerAudioDeviceCallback(deviceCallback, handler);
    }

    private static ExecutorService serial(int threadType) {
        // One worker at most, which ends when idle, so no thread outlives the work.
        return new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new NamedThreadFactory(threadType));
    }

    public void runInBackground(Runnable task) {
        if (!released) audioExecutor.execute(task);
    }

    // ---- TTS engine ----

    /** A new engine under a new generation, with a timeout that shuts it down if init never answers. */
    private void initTts() {
        if (tts != null) tts.shutdown();
        ttsReady = false;
        initAttempts++;
        initGeneration = ++generation;
        stopPlayback();
        tts = new TextToSpeech(context, new TtsInitForwarder(this, initGeneration));
        initTimeout = new VoiceTask(this, initGeneration, 0);
        handler.postDelayed(initTimeout, TTS_INIT_TIMEOUT_MS);
    }

    /** Starts an engine when none is usable: shut down, or its init dropped by a newer generation. */
    private void ensureTts() {
        if (released || ttsReady || initAttempts >= MAX_INIT_ATTEMPTS) return;
        if (tts == null || initGeneration != generation) initTts();
    }

    /** Init answered: the init timeout is cancelled. */
    public void stopPlayback() {
        if (initTimeout != null) handler.removeCallbacks(initTimeout);
        initTimeout = null;
    }

    public boolean retryInit() {
        if (released || initAttempts >= MAX_INIT_ATTEMPTS) return false;
        Log.w("ZallenoVoice", "TTS init failed, retrying");
        initTts();
        return true;
    }

    public void shutdownTts() {
        stopPlayback();
        TextToSpeech engine = tts;
        tts = null;
        ttsReady = false;
        if (engine != null) engine.shutdown();
        if (promptPending && utteranceId != null) onSpeechFailed(utteranceId);
    }

    // ---- prompts ----

    /** Speaks text, or keeps it pending while voice is off or no engine is ready. */
    public void speak(String text) {
        boolean cutIn = urgent;
        urgent = false;
        if (released || text == null || text.isEmpty()) return;
        if (!voiceEnabled || (!ttsReady && clipsFor(text) == null)) {
            pendingText = text;
            if (voiceEnabled) ensureTts();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (!cutIn && speechSession != null && !speechSession.repeatPolicy.allows(lastPrompt, text, now)) return;
        Prompt prompt = new Prompt(++lastRequestId, text, now);
        if (speaking) {
            if (!cutIn) {
                queuedPrompt = prompt;
                return;
            }
            reportUtterance("interrupted", currentUtterance, "被紧急提示打断");
            stopCurrent();
        }
        queuedPrompt = prompt;
        playNext();
    }

    public void speakNotice(String text) {
        urgent = true;
        speak(text);
    }

    private List<String> clipsFor(String text) {
        return bundledFailed ? null : AssetVoices.clips(context.getAssets(), language, text);
    }

    /** Starts the queued prompt unless one is speaking or focus is lost for a while yet. */
    private void playNext() {
        Prompt prompt = queuedPrompt;
        if (released || speaking || prompt == null
                || (audioFocusLost && SystemClock.elapsedRealtime() < focusRetryAt)) return;
        queuedPrompt = null;
        currentUtterance = prompt;
        lastPrompt = prompt;
        speaking = true;
        promptPending = true;
        if (speechSession != null) {
            speechSession.activeRequest = prompt;
            speechSession.pendingPrompt = prompt;
        }
        reportUtterance("requested", prompt, "");
        List<String> clips = clipsFor(prompt.text);
        if (clips != null) {
            planExecutor.execute(new NaviTask(this, clips, ++sessionId, prompt.text));
        } else {
            synthesize(prompt.text);
        }
    }

    /** TTS writes the prompt to a file; SpeechListener takes it on from there. */
    private void synthesize(String text) {
        if (tts == null || !ttsReady) {
            reportUtterance("failed", currentUtterance, "语音引擎未就绪");
            finishPrompt();
            pendingText = text;
            ensureTts();
            return;
        }
        utteranceId = "zalleno-voice-" + currentUtterance.requestId;
        preparedFile = new File(context.getCacheDir(), utteranceId + ".wav");
        // Until synthesis is done there is no player, so the watchdog holds none.
        cancelWatchdog();
        watchdog = new PlaybackWatchdog(this, null, 1);
        handler.postDelayed(watchdog, SYNTHESIS_TIMEOUT_MS);
        if (tts.synthesizeToFile(text, new Bundle(), preparedFile, utteranceId) != TextToSpeech.SUCCESS) {
            onSpeechFailed(utteranceId);
        }
    }

    /** Bundled clips failed: the prompt (its text in pendingText) is spoken through TTS. */
    public void playFallback() {
        String text = pendingText;
        if (text == null || currentUtterance == null) return;
        pendingText = null;
        synthesize(text);
    }

    public void markSynthesisDone() {
        cancelWatchdog();
    }

    public boolean isStillRelevant() {
        Prompt prompt = currentUtterance;
        return prompt != null && voiceEnabled
                && SystemClock.elapsedRealtime() - prompt.requestedAt <= PROMPT_MAX_AGE_MS;
    }

    /** Ends the current prompt's work without an event; the caller reports. */
    private void stopCurrent() {
        sessionId++;
        resetPlayback();
        if (promptPending && utteranceId != null && tts != null) tts.stop();
        File file = preparedFile;
        preparedFile = null;
        utteranceId = null;
        if (file != null) ioExecutor.execute(new FileDeleteTask(file, 0));
        currentUtterance = null;
        speaking = false;
        promptPending = false;
        if (speechSession != null) {
            speechSession.activeRequest = null;
            speechSession.pendingPrompt = null;
        }
    }

    /** The current prompt has ended (its event already reported); the next one may start. */
    public void finishPrompt() {
        stopCurrent();
        abandonFocus();
        playNext();
    }

    /** Stops what is being prepared or played; the voice-off path reports the interruption itself. */
    public void cancelPending() {
        stopCurrent();
    }

    public void clearQueue() {
        queuedPrompt = null;
        pendingText = null;
    }

    /** Ends the trip's speech (arrival). */
    public void stop() {
        if (speaking) reportUtterance("interrupted", currentUtterance, "导航已结束");
        stopCurrent();
        clearQueue();
        abandonFocus();
    }

    public void release() {
        if (released) return;
        stop();
        synchronized (lock) {
            released = true;
            active = false;
            for (AudioTrack track : pendingTracks) releaseTrack(track);
            pendingTracks.clear();
            for (File file : pendingFiles) ioExecutor.execute(new FileDeleteTask(file, 0));
            pendingFiles.clear();
        }
        handler.removeCallbacksAndMessages(null);
        shutdownTts();
        if (audioManager != null) audioManager.unregisterAudioDeviceCallback(deviceCallback);
        planExecutor.shutdownNow();
        audioExecutor.shutdownNow();
    }

    // ---- playback ----

    public static byte[] readFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void releaseTrack(AudioTrack track) {
        try {
            if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) track.stop();
        } catch (IllegalStateException ignored) {
        }
        track.release();
    }

    public void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) player.release();
    }

    public void cancelWatchdog() {
        if (watchdog != null) handler.removeCallbacks(watchdog);
        watchdog = null;
    }

    public void resetPlayback() {
        cancelWatchdog();
        if (playbackTicker != null) handler.removeCallbacks(playbackTicker);
        playbackTicker = null;
        if (audioTrack != null) releaseTrack(audioTrack);
        audioTrack = null;
        releasePlayer();
    }

    /** Plays preparedFile with MediaPlayer (bundled WAVs, and the AudioTrack fallback). */
    public void playWithMediaPlayer() {
        File file = preparedFile;
        if (file == null || !file.isFile()) {
            reportUtterance("failed", currentUtterance, "语音文件缺失");
            finishPrompt();
            return;
        }
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(audioAttributes);
            player.setDataSource(file.getAbsolutePath());
            player.setOnPreparedListener(new PreparedListener(this, 0));
            player.setOnCompletionListener(new CompletionListener(this, 0));
            player.setOnErrorListener(new ErrorListener(this, 0));
            cancelWatchdog();
            watchdog = new PlaybackWatchdog(this, player, 1);
            handler.postDelayed(watchdog, 5_000L);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onPlaybackEnded(player, false);
        }
    }

    public void onPlayerPrepared(MediaPlayer player) {
        cancelWatchdog();
        if (!canStartPlayback()) return;
        if (!requestFocus()) {
            finishPrompt();
            return;
        }
        player.start();
        onPlaybackStarted();
        // The set-up watchdog is re-armed for the clip's length, so a long clip is not cut off.
        watchdog = new PlaybackWatchdog(this, player, 1);
        handler.postDelayed(watchdog, Math.max(0, player.getDuration()) + 5_000L);
    }

    public void onPlaybackStarted() {
        promptPending = false;
        if (speechSession != null) speechSession.pendingPrompt = null;
    }

    public void onPlaybackEnded(MediaPlayer player, boolean success) {
        if (player != mediaPlayer || currentUtterance == null) return;
        reportUtterance(success ? "finished" : "failed", currentUtterance, success ? "" : "语音播放失败");
        finishPrompt();
    }

    public void onPlayerFailed(MediaPlayer player) {
        Log.w("ZallenoVoice", "MediaPlayer failed");
        onPlaybackEnded(player, false);
    }

    /** A synthesis error; a null id counts for the current utterance. */
    public void onSpeechFailed(String id) {
        if (currentUtterance == null || utteranceId == null || (id != null && !id.equals(utteranceId))) return;
        reportUtterance("failed", currentUtterance, "语音合成失败");
        finishPrompt();
    }

    /** An AudioTrack load or write failed for the current clip: MediaPlayer plays it instead. */
    public void retry() {
        Log.w("ZallenoVoice", "AudioTrack playback failed, using MediaPlayer");
        useAudioTrack = false;
        resetPlayback();
        playWithMediaPlayer();
    }

    /** False while focus is lost for a while yet; the current prompt is then held until focus returns. */
    public boolean canStartPlayback() {
        if (!audioFocusLost || SystemClock.elapsedRealtime() >= focusRetryAt) return true;
        hold("等待音频焦点");
        return false;
    }

    private void hold(String reason) {
        Prompt prompt = currentUtterance;
        if (prompt == null) return;
        reportUtterance("interrupted", prompt, reason);
        stopCurrent();
        if (queuedPrompt == null) {
            queuedPrompt = new Prompt(++lastRequestId, prompt.text, SystemClock.elapsedRealtime());
        }
        awaitingFocus = true;
    }

    // ---- audio focus and devices ----

    public boolean requestFocus() {
        if (audioManager == null) return true;
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(new AudioFocusForwarder(this))
                    .build();
        }
        if (audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return true;
        reportUtterance("interrupted", currentUtterance, "未获得音频焦点");
        return false;
    }

    public void abandonFocus() {
        if (audioManager != null && focusRequest != null) audioManager.abandonAudioFocusRequest(focusRequest);
    }

    /** Focus is back: a prompt held for it plays now. */
    public void resume() {
        awaitingFocus = false;
        playNext();
    }

    /** Focus lost: the prompt speaking is interrupted; after a transient loss it plays again on regain. */
    public void announce(String message, boolean transientLoss) {
        if (speaking && transientLoss) {
            hold(message);
        } else if (speaking) {
            reportUtterance("interrupted", currentUtterance, message);
            stopCurrent();
        }
        awaitingFocus = transientLoss;
        if (!transientLoss) abandonFocus();
        report("state", "", message);
    }

    public static void onAudioDevicesChanged(TrackingSession owner) {
        if (!owner.released && owner.mediaPlayer != null) {
            owner.handler.post(new PlaybackWatchdog(owner, owner.mediaPlayer, 0));
        }
    }

    public static void handleRoutedDevice(AudioDeviceInfo device) {
        Log.i("MapVoice", device == null ? "Voice output device unknown"
                : "Voice routed to " + device.getProductName() + " (type " + device.getType() + ")");
    }

    // ---- events ----

    public void reportUtterance(String kind, Prompt prompt, String detail) {
        if (prompt == null) return;
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("requestId", Double.valueOf(prompt.requestId));
        listener.onEvent(kind, prompt.text, 0, detail, null, null, metadata);
    }

    public void report(String kind, String text, String detail) {
        listener.onEvent(kind, text, 0, detail, null, null, new HashMap<String, Object>());
    }

    public void notifyChanged() {
        report("state", "", voiceEnabled ? "语音播报已开启" : "语音已关闭");
    }
}
