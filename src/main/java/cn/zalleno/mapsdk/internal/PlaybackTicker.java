package cn.zalleno.mapsdk.internal;

import android.media.AudioTrack;
import android.os.SystemClock;

/**
 * A static AudioTrack has no completion callback, so this polls the play head every 100 ms and
 * ends the prompt once the whole clip was played (or its length plus 1 s has passed).
 */
public final class PlaybackTicker implements Runnable {
    public final TrackingSession owner;
    public final AudioTrack track;
    public final PcmAudio audio;
    public final long startedAt;

    public PlaybackTicker(TrackingSession owner, AudioTrack track, PcmAudio audio, long startedAt) {
        this.owner = owner;
        this.track = track;
        this.audio = audio;
        this.startedAt = startedAt;
    }

    @Override
    public void run() {
        if (owner.released || owner.audioTrack != track) return;
        long lengthMs = audio.frameCount * 1000L / audio.sampleRate;
        if (track.getPlaybackHeadPosition() >= audio.frameCount
                || SystemClock.elapsedRealtime() - startedAt > lengthMs + 1_000L) {
            owner.reportUtterance("finished", owner.currentUtterance, "");
            owner.finishPrompt();
        } else {
            owner.handler.postDelayed(this, 100L);
        }
    }
}
