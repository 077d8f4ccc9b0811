/*
 * Runs a delayed check against one MediaPlayer and does nothing unless that player is still
 * owner.mediaPlayer. Mode 0 passes the player's routed output device to
 * TrackingSession.handleRoutedDevice. Any other mode logs a timeout and ends playback as failed,
 * which is how AudioPrepareTask uses it 5 s after prepareAsync.
 */
package cn.zalleno.mapsdk.internal;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

public final class PlaybackWatchdog implements Runnable {

  public final int mode;

  public final TrackingSession owner;

  public final MediaPlayer player;

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          // getRoutedDevice exists only from API 28, Build.VERSION_CODES.P.
          if (player == owner.mediaPlayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TrackingSession.handleRoutedDevice(player.getRoutedDevice());
          }
          break;
        }
      default:
        {
          if (player == owner.mediaPlayer) {
            Log.w("MapVoice", "Playback callback timed out");
            owner.onPlaybackEnded(player, false);
          }
          break;
        }
    }
  }

  public PlaybackWatchdog(TrackingSession owner, MediaPlayer player, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.player = player;
  }
}
