/*
 * Forwards MediaPlayer completion to owner.onPlaybackEnded with success set to true. Both mode
 * values take the same path, so mode is only stored.
 */
package cn.zalleno.mapsdk.internal;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

  public final int mode;

  public final TrackingSession owner;

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    switch (mode) {
      case 0:
        owner.onPlaybackEnded(mediaPlayer, true);
        break;
      default:
        owner.onPlaybackEnded(mediaPlayer, true);
        break;
    }
  }

  public CompletionListener(TrackingSession owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
}
