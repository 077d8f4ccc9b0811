package cn.zalleno.mapsdk.internal;

import android.speech.tts.TextToSpeech;

/** Forwards the TTS engine's init status to the voice guide's handler thread. */
public final class TtsInitForwarder implements TextToSpeech.OnInitListener {
    public final TrackingSession voiceGuide;
    public final int generation;
    public TtsInitForwarder(TrackingSession voiceGuide, int generation) {
        this.voiceGuide = voiceGuide;
        this.generation = generation;
    }
    @Override public final void onInit(int status) {
        // The generation captured at creation lets TtsReadyTask drop init results from an engine
        // that has since been replaced.
        voiceGuide.handler.post(new TtsReadyTask(voiceGuide, generation, status));
    }
}
