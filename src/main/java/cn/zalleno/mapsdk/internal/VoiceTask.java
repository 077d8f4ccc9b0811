/*
 * Runs on the guide's handler: kind 0 handles a TTS init timeout, and any other kind reads
 * generation as an AudioManager focus change code.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

public final class VoiceTask implements Runnable {
    public final int kind;
    public final TrackingSession guide;
    public final int generation;
    public VoiceTask(TrackingSession guide, int generation, int kind) {
        this.kind = kind;
        this.guide = guide;
        this.generation = generation;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                // The timeout shuts TTS down only if the guide is not released and still has the
                // same generation.
                if (!guide.released && generation == guide.generation) {
                    Log.w("ZallenoVoice", "TTS initialization timed out");
                    guide.shutdownTts();
                }
                break;
            default:
                if (guide.released) return;
                // On gain, the loss flag and retry time are cleared, and playback resumes unless
                // the guide is already speaking.
                if (generation == AudioManager.AUDIOFOCUS_GAIN) {
                    guide.audioFocusLost = false;
                    guide.focusRetryAt = 0L;
                    if (!guide.speaking) guide.resume();
                    guide.report("state", "", "音频焦点恢复，等待新定位评估提示");
                } else if (generation < 0) {
                    // Only transient losses, ducking included, set audioFocusLost; a permanent
                    // loss leaves it false.
                    guide.audioFocusLost = generation == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                            || generation == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                    guide.focusLostAt = SystemClock.elapsedRealtime();
                    // The retry falls due 5 seconds after the loss, on the elapsed-realtime clock.
                    guide.focusRetryAt = SystemClock.elapsedRealtime() + 5_000L;
                    guide.announce("导航语音已被其他音频打断，将在可播放时重新评估提示",
                            guide.audioFocusLost);
                }
                break;
        }
    }
}
