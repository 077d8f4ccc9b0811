/*
 * Runs after text-to-speech synthesis of one utterance. Mode 0 runs off the handler and passes the
 * synthesized file through PcmAudio.sanitize, rewriting the file in place when a new array comes
 * back, then posts mode 1 to owner.handler. Mode 1 checks that the session, utteranceId and
 * prepared file are all still current. It then plays the file with a fresh MediaPlayer, guarded by
 * a 5-second PlaybackWatchdog. The two constructors differ only in argument order, which selects
 * the mode.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AudioPrepareTask implements Runnable {

  public final int mode;

  public final TrackingSession owner;

  public final File file;

  public final String utteranceId;

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          if (file != null) {
            try {
              if (file.isFile()) {
                byte[] raw = TrackingSession.readFile(file);
                byte[] out = PcmAudio.sanitize(raw);
                // When sanitize returns the same array, nothing changed and the file is left
                // alone; the write is also skipped if the session was released or a newer file
                // replaced preparedFile.
                if (out != raw
                    && !owner.released
                    && file == owner.preparedFile) {
                  try (OutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(out);
                  }
                }
              }
            } catch (IOException ignored) {
            }
          }
          // Posted after cleanup, whether cleanup was skipped or hit an IOException, so mode 1
          // decides the outcome.
          owner.handler.post(new AudioPrepareTask(owner, utteranceId, file));
          break;
        }
      default:
        {
          // file == owner.preparedFile compares references: a newer prepared file makes this task
          // a no-op.
          if (!owner.released
              && owner.active
              && utteranceId.equals(owner.utteranceId)
              && file == owner.preparedFile) {
            if (!owner.released
                && owner.active
                && utteranceId.equals(owner.utteranceId)) {
              owner.markSynthesisDone();
              File prepared = owner.preparedFile;
              // A missing prepared file is reported as a speech failure for this utteranceId.
              if (prepared != null && prepared.isFile()) {
                // The previous player is released before the new one becomes owner.mediaPlayer,
                // which the listeners and watchdog compare against.
                owner.releasePlayer();
                MediaPlayer player = new MediaPlayer();
                owner.mediaPlayer = player;
                try {
                  player.setAudioAttributes(
                      new AudioAttributes.Builder()
                          .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                          .build());
                  player.setDataSource(owner.preparedFile.getAbsolutePath());
                  player.setVolume(1f, 1f);
                  player.setOnPreparedListener(
                      new PreparedListener(owner, 1));
                  player.setOnCompletionListener(
                      new CompletionListener(owner, 1));
                  player.setOnErrorListener(new ErrorListener(owner, 1));
                  // The old watchdog is cancelled first; if this player is still current 5000 ms
                  // later, the new one logs a timeout and ends playback as failed.
                  owner.cancelWatchdog();
                  owner.watchdog = new PlaybackWatchdog(owner, player, 1);
                  owner.handler.postDelayed(owner.watchdog, 5_000L);
                  // Preparation is asynchronous and PreparedListener continues it; setup errors,
                  // including an IOException from setDataSource, go to onPlayerFailed.
                  player.prepareAsync();
                } catch (IOException | RuntimeException e) {
                  owner.onPlayerFailed(player);
                }
              } else {
                owner.onSpeechFailed(utteranceId);
              }
            }
          }
          break;
        }
    }
  }

  public AudioPrepareTask(TrackingSession owner, File file, String utteranceId) {
    this.mode = 0;
    this.owner = owner;
    this.file = file;
    this.utteranceId = utteranceId;
  }

  public AudioPrepareTask(TrackingSession owner, String utteranceId, File file) {
    this.mode = 1;
    this.owner = owner;
    this.utteranceId = utteranceId;
    this.file = file;
  }
}
