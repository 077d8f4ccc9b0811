/*
 * Receives system audio focus changes and posts a kind-1 VoiceTask to the guide's handler,
 * carrying the focus code in the task's generation slot, so the change is handled on that thread.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioManager;

/** Forwards audio focus changes to the voice guide's handler thread. */
public final class AudioFocusForwarder implements AudioManager.OnAudioFocusChangeListener {
    public final TrackingSession voiceGuide;
    public AudioFocusForwarder(TrackingSession voiceGuide) { this.voiceGuide = voiceGuide; }
    @Override public final void onAudioFocusChange(int focusChange) {
        TrackingSession voiceGuide = this.voiceGuide;
        voiceGuide.handler.post(new VoiceTask(voiceGuide, focusChange, 1));
    }
}
