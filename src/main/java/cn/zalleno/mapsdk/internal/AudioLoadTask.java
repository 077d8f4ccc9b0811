/*
 * Loads a prepared speech file into a static AudioTrack, or decides what to do with a freshly
 * prepared file. The constructor's argument order picks the mode. (owner, file, session) runs
 * dispatch. (owner, session, file) reads, parses and uploads PCM data. Both paths recheck
 * owner.released, owner.active and owner.sessionId, because the session can move on between
 * posting and running. Stale work is dropped: its file is deleted or its track released. A
 * successful load adds the track to owner.pendingTracks under owner.lock and posts a
 * PlayTrackTask, while a failure posts a ServiceTask carrying the exception.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.runtime.ServiceTask;

public final class AudioLoadTask implements Runnable {

  /**
   * 0 runs dispatch and any other value loads audio; the value is fixed by which constructor was
   * used.
   */
  public final int mode;

  public final TrackingSession owner;

  /**
   * Session id captured at creation; a mismatch with owner.sessionId means the prompt was
   * superseded and the work is dropped.
   */
  public final int session;

  public final File file;

  public AudioLoadTask(TrackingSession owner, int session, File file) {
    this.mode = 1;
    this.owner = owner;
    this.session = session;
    this.file = file;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        dispatch();
        return;
      default:
        {
          TrackingSession owner = this.owner;
          int session = this.session;
          File file = this.file;
          AudioTrack track = null;
          PcmAudio audio;
          try {
            // First staleness check, made before any file I/O.
            if (owner.released || !owner.active || session != owner.sessionId) {
              return;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try (InputStream inputStream = new FileInputStream(file)) {
              byte[] buf = new byte[8192];
              int n;
              while ((n = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, n);
              }
            }
            audio = PcmAudio.parse(outputStream.toByteArray());
            // A clip with zero frames is treated like a read error, so the catch block reports it
            // instead of playing silence.
            if (audio.frameCount == 0) {
              throw new IOException("Audio frames are silent");
            }
            // Checked again because reading and parsing take time and the session may have changed
            // meanwhile.
            if (owner.released || !owner.active || session != owner.sessionId) {
              return;
            }
            // Encoding is fixed at 16-bit PCM; a channelCount of 1 maps to mono and any other
            // count to stereo.
            AudioFormat format =
                new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(audio.sampleRate)
                    .setChannelMask(
                        (audio.channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO)
                    .build();
            // A static track's buffer is sized exactly to the clip, so the whole clip must be
            // written in one call before play; a 32000-byte clip gets a 32000-byte buffer.
            track =
                new AudioTrack(
                    owner.audioAttributes,
                    format,
                    audio.data.length,
                    AudioTrack.MODE_STATIC,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
            // A static track that has no data yet reports STATE_NO_STATIC_DATA, so that state
            // counts as success alongside STATE_INITIALIZED.
            if (track.getState() != AudioTrack.STATE_NO_STATIC_DATA
                && track.getState() != AudioTrack.STATE_INITIALIZED) {
              throw new IOException("AudioTrack initialization failed");
            }
            // A short write would leave the static buffer incomplete, so it counts as a failure.
            if (track.write(audio.data, 0, audio.data.length) != audio.data.length) {
              throw new IOException("AudioTrack write failed");
            }
          } catch (Exception ex) {
            // track is null when the failure came before construction; otherwise its native
            // resources are freed before reporting.
            if (track != null) {
              TrackingSession.releaseTrack(track);
            }
            owner.handler.post(new ServiceTask(owner, session, ex, 1));
            return;
          }
          try {
            // Holding owner.lock keeps the released check and the add to pendingTracks together;
            // PlayTrackTask removes the track under the same lock and plays it only if it is still
            // there.
            synchronized (owner.lock) {
              if (owner.released) {
                TrackingSession.releaseTrack(track);
              } else {
                owner.pendingTracks.add(track);
                owner.handler.post(
                    new PlayTrackTask(
                        owner, track, session, file, audio));
              }
            }
          } catch (Exception ex) {
            owner.handler.post(new ServiceTask(owner, session, ex, 1));
          }
          return;
        }
    }
  }

  private void dispatch() {
    TrackingSession owner = this.owner;
    File file = this.file;
    int session = this.session;
    synchronized (owner.lock) {
      // Removing the file under the lock claims it; if it is no longer pending, another path has
      // taken it and this task does nothing.
      if (!owner.pendingFiles.remove(file)) {
        return;
      }
    }
    if (!owner.released && owner.active && session == owner.sessionId) {
      // If the location is no longer relevant, the utterance is reported as skipped with a reason
      // text, the file is deleted on ioExecutor, and the prompt state is cleared so the next
      // prompt can proceed.
      if (!owner.isStillRelevant()) {
        owner.reportUtterance(
            "skipped", owner.currentUtterance, "准备期间定位过期或已越过路口");
        TrackingSession.ioExecutor.execute(new FileDeleteTask(file, 0));
        owner.promptPending = false;
        owner.finishPrompt();
        SpeechSession speechSession = owner.speechSession;
        if (speechSession != null) {
          speechSession.pendingPrompt = null;
        }
      } else {
        owner.preparedFile = file;
        // useAudioTrack selects the AudioTrack path, which loads in the background under the
        // current sessionId, over the MediaPlayer path.
        if (owner.useAudioTrack) {
          owner.runInBackground(new AudioLoadTask(owner, owner.sessionId, owner.preparedFile));
        } else {
          owner.playWithMediaPlayer();
        }
      }
    } else {
      // Stale or inactive session: only the file is deleted.
      TrackingSession.ioExecutor.execute(new FileDeleteTask(file, 0));
    }
  }

  public AudioLoadTask(TrackingSession owner, File file, int session) {
    this.mode = 0;
    this.owner = owner;
    this.file = file;
    this.session = session;
  }
}
