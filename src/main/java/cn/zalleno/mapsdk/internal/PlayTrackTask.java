/*
 * Starts a loaded static AudioTrack after AudioLoadTask posts it to owner.handler. It first claims
 * the track by removing it from pendingTracks under owner.lock, so the track is played at most
 * once. A stale session, a changed prepared file, a refusal from canStartPlayback or a refused
 * focus request releases the track instead. On success the track becomes owner.audioTrack, and a
 * PlaybackTicker holding the start time is scheduled 100 ms later. A RuntimeException while
 * starting falls back to MediaPlayer.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.File;

public final class PlayTrackTask implements Runnable {

  public final PcmAudio decoded;

  public final TrackingSession owner;

  public final AudioTrack track;

  public final int session;

  public final File file;

  public PlayTrackTask(TrackingSession owner, AudioTrack track, int session, File file, PcmAudio decoded) {
    this.owner = owner;
    this.track = track;
    this.session = session;
    this.file = file;
    this.decoded = decoded;
  }

  @Override
  public final void run() {
    synchronized (owner.lock) {
      if (!owner.pendingTracks.remove(track)) {
        return;
      }
    }
    if (owner.released || !owner.active || session != owner.sessionId || file != owner.preparedFile) {
      TrackingSession.releaseTrack(track);
    } else if (!owner.canStartPlayback()) {
      TrackingSession.releaseTrack(track);
    } else if (!owner.requestFocus()) {
      TrackingSession.releaseTrack(track);
      // Unlike the other rejections, a refused focus request also finishes the prompt.
      owner.finishPrompt();
    } else if (owner.canStartPlayback()) {
      owner.resetPlayback();
      try {
        owner.audioTrack = track;
        track.setVolume(1.0f);
        track.play();
        owner.onPlaybackStarted();
        long nowMs = SystemClock.elapsedRealtime();
        owner.playbackTicker = new PlaybackTicker(owner, track, decoded, nowMs);
        owner.handler.postDelayed(owner.playbackTicker, 100L);
      } catch (RuntimeException ex) {
        // Playback state is reset before the MediaPlayer fallback.
        owner.resetPlayback();
        owner.playWithMediaPlayer();
      }
    } else {
      TrackingSession.releaseTrack(track);
    }
  }
}
