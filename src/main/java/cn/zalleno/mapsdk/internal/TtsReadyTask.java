package cn.zalleno.mapsdk.internal;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Applies speech settings once the TTS engine reports its init status. */
public final class TtsReadyTask implements Runnable {
    public final TrackingSession voiceGuide;
    public final int generation;
    public final int status;
    public TtsReadyTask(TrackingSession voiceGuide, int generation, int status) {
        this.voiceGuide = voiceGuide;
        this.generation = generation;
        this.status = status;
    }

    @Override public final void run() {
        TrackingSession target = voiceGuide;
        int callbackGeneration = generation;
        int callbackStatus = status;
        // Results from an older generation, a released guide, or after the engine was cleared are
        // dropped.
        if (callbackGeneration != target.generation || target.released
                || target.tts == null) {
            return;
        }
        target.stopPlayback();
        // On failure init is retried. If retryInit returns false, the engine is shut down.
        if (callbackStatus != TextToSpeech.SUCCESS) {
            if (!target.retryInit()) target.shutdownTts();
            return;
        }
        target.tts.setAudioAttributes(target.audioAttributes);
        // "my" speaks at 1.2x. Every other language speaks at 1.0x.
        target.tts.setSpeechRate(target.language.equals("my") ? 1.2f : 1.0f);
        target.tts.setPitch(1.0f);
        // "my" maps to my-MM and "en" to en-US. Any other value falls back to zh-CN.
        int languageStatus = target.tts.setLanguage(Locale.forLanguageTag(
                target.language.equals("my") ? "my-MM" : target.language.equals("en") ? "en-US" : "zh-CN"));
        // Missing data or an unsupported language is handled like a failed init. Other statuses
        // are accepted.
        if (languageStatus == TextToSpeech.LANG_MISSING_DATA
                || languageStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
            if (!target.retryInit()) target.shutdownTts();
            return;
        }
        target.tts.setOnUtteranceProgressListener(new SpeechListener(target));
        // Ready is set only after the listener is attached. Queued text is spoken once, and only
        // while voice is enabled; otherwise it stays pending.
        target.ttsReady = true;
        if (target.voiceEnabled) {
            String queued = target.pendingText;
            if (queued != null) {
                target.pendingText = null;
                target.speak(queued);
            }
        }
    }
}
