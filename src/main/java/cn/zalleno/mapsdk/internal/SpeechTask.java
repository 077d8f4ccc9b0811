package cn.zalleno.mapsdk.internal;

import java.io.File;

/**
 * Mode 0 reports a synthesis error. Other modes mark synthesis done and hand the prepared file to
 * a background AudioPrepareTask.
 */
public final class SpeechTask implements Runnable {

  public final int mode;

  public final SpeechListener owner;

  public final String text;

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        this.owner.owner.onSpeechFailed(this.text);
        break;
      default:
        {
          SpeechListener owner = this.owner;
          String text = this.text;
          TrackingSession tracker = owner.owner;
          // A completion for an utterance that is no longer current is ignored.
          if (!tracker.released && tracker.active && text.equals(tracker.utteranceId)) {
            tracker.markSynthesisDone();
            File file = tracker.preparedFile;
            AudioPrepareTask task =
                new AudioPrepareTask(tracker, file, text);
            tracker.runInBackground(task);
          }
          break;
        }
    }
  }

  public SpeechTask(SpeechListener speechListener, String str, int i) {
    this.mode = i;
    this.owner = speechListener;
    this.text = str;
  }
}
