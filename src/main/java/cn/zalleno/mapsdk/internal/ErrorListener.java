/*
 * Handles MediaPlayer errors for a TrackingSession. Mode 0 ends playback as unsuccessful, and any
 * other mode treats the error as a player failure. Returning true marks the error as handled, so
 * MediaPlayer does not also call the completion listener.
 */
package cn.zalleno.mapsdk.internal;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {

  public final int mode;

  public final TrackingSession owner;

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    switch (mode) {
      case 0:
        owner.onPlaybackEnded(mediaPlayer, false);
        return true;
      default:
        owner.onPlayerFailed(mediaPlayer);
        return true;
    }
  }

  public ErrorListener(TrackingSession owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
}
