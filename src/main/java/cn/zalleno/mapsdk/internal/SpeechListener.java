/*
 * Routes TextToSpeech progress callbacks onto the owner's handler. A finished utterance posts a
 * SpeechTask in mode 1, and either error callback posts mode 0. Start events are ignored, and
 * onDone with a null utteranceId is dropped.
 */
package cn.zalleno.mapsdk.internal;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechListener extends UtteranceProgressListener {
  public final TrackingSession owner;

  public SpeechListener(TrackingSession owner) {
    this.owner = owner;
  }

  @Override
  public final void onStart(String utteranceId) {}

  @Override
  public final void onDone(String utteranceId) {
    if (utteranceId != null) {
      this.owner.handler.post(new SpeechTask(this, utteranceId, 1));
    }
  }

  @Override
  public final void onError(String utteranceId) {
    this.owner.handler.post(new SpeechTask(this, utteranceId, 0));
  }

  @Override
  public final void onError(String utteranceId, int errorCode) {
    onError(utteranceId);
  }
}
