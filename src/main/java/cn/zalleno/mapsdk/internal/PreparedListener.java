/*
 * Passes a prepared player to owner.onPlayerPrepared only while it is still the session's
 * mediaPlayer and the session is active and not released. A late callback from a replaced player
 * is therefore ignored. Both mode values run this same check; AudioPrepareTask creates it with
 * mode 1.
 */
package cn.zalleno.mapsdk.internal;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

  public final int mode;

  public final TrackingSession owner;

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    switch (mode) {
      case 0: {
        TrackingSession owner = this.owner;
        if (mediaPlayer == owner.mediaPlayer && owner.active && !owner.released) {
          owner.onPlayerPrepared(mediaPlayer);
        }
        break;
      }
      default: {
        TrackingSession owner = this.owner;
        if (mediaPlayer == owner.mediaPlayer && owner.active && !owner.released) {
          owner.onPlayerPrepared(mediaPlayer);
        }
        break;
      }
    }
  }

  public PreparedListener(TrackingSession owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
}
