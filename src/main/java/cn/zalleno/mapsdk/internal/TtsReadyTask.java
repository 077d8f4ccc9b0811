/*
 * Runs on the guide's handler after TTS init. It drops stale callbacks, then either retries or
 * shuts TTS down on failure, or sets rate, pitch, language and listener, marks TTS ready and
 * speaks any queued text.
 */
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
        // A different generation, a released guide or a null engine marks the callback as stale,
        // and nothing changes.
        if (generation != voiceGuide.generation || voiceGuide.released
                || voiceGuide.tts == null) {
            return;
        }
        voiceGuide.stopPlayback();
        if (status != TextToSpeech.SUCCESS) {
            if (!voiceGuide.retryInit()) voiceGuide.shutdownTts();
            return;
        }
        voiceGuide.tts.setAudioAttributes(voiceGuide.audioAttributes);
        voiceGuide.tts.setSpeechRate(voiceGuide.language.equals("my") ? 1.2f : 1.0f);
        voiceGuide.tts.setPitch(1.0f);
        // "my" maps to my-MM, "en" to en-US and any other value to zh-CN; "my" also speaks at rate
        // 1.2.
        int languageStatus = voiceGuide.tts.setLanguage(Locale.forLanguageTag(
                voiceGuide.language.equals("my") ? "my-MM" : voiceGuide.language.equals("en") ? "en-US" : "zh-CN"));
        // Only missing data and unsupported count as failure; other results, such as country-level
        // availability, continue.
        if (languageStatus == TextToSpeech.LANG_MISSING_DATA
                || languageStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
            if (!voiceGuide.retryInit()) voiceGuide.shutdownTts();
            return;
        }
        voiceGuide.tts.setOnUtteranceProgressListener(new SpeechListener(voiceGuide));
        voiceGuide.ttsReady = true;
        // Queued text stays pending while voice is disabled.
        if (voiceGuide.voiceEnabled) {
            String queued = voiceGuide.pendingText;
            if (queued != null) {
                voiceGuide.pendingText = null;
                voiceGuide.speak(queued);
            }
        }
    }
}
