package cn.zalleno.mapsdk.internal;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

/**
 * Mode 0 reads the routed output device, which needs API 28 or later. Other modes end playback as
 * failed when a player callback has not arrived in time.
 */
public final class PlaybackWatchdog implements Runnable {

  public final int mode;

  public final TrackingSession owner;

  public final MediaPlayer player;

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          TrackingSession owner = this.owner;
          MediaPlayer mediaPlayer = owner.mediaPlayer;
          MediaPlayer mediaPlayer2 = this.player;
          // Acts only if the owner still holds this player, so a stale task never touches a newer
          // player.
          if (mediaPlayer2 == mediaPlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TrackingSession.handleRoutedDevice(mediaPlayer2.getRoutedDevice());
          }
          break;
        }
      default:
        {
          TrackingSession owner = this.owner;
          MediaPlayer mediaPlayer = owner.mediaPlayer;
          MediaPlayer mediaPlayer2 = this.player;
          if (mediaPlayer2 == mediaPlayer) {
            Log.w("MapVoice", "Playback callback timed out");
            owner.onPlaybackEnded(mediaPlayer2, false);
          }
          break;
        }
    }
  }

  public PlaybackWatchdog(TrackingSession trackingSession, MediaPlayer mediaPlayer, int i) {
    this.mode = i;
    this.owner = trackingSession;
    this.player = mediaPlayer;
  }
}
