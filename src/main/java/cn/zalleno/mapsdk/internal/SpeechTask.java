/*
 * Runs a text-to-speech outcome on the handler. Mode 0 reports the failure through onSpeechFailed.
 * Mode 1 acts only while the session is live and the utterance is still current: it marks
 * synthesis done and sends the prepared file to a background AudioPrepareTask.
 */
package cn.zalleno.mapsdk.internal;

public final class SpeechTask implements Runnable {

  public final int mode;

  public final SpeechListener owner;

  public final String utteranceId;

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        this.owner.owner.onSpeechFailed(this.utteranceId);
        break;
      default:
        {
          TrackingSession tracker = owner.owner;
          // utteranceId is non-null here because SpeechListener drops null ids from onDone.
          if (!tracker.released && tracker.active && utteranceId.equals(tracker.utteranceId)) {
            tracker.markSynthesisDone();
            tracker.runInBackground(new AudioPrepareTask(tracker, tracker.preparedFile, utteranceId));
          }
          break;
        }
    }
  }

  public SpeechTask(SpeechListener owner, String utteranceId, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.utteranceId = utteranceId;
  }
}
