/*
 * Carries one spoken text with its wall-clock and elapsed timestamps, and when run appends it to
 * the recorder as a speech entry.
 */
package cn.zalleno.mapsdk.internal;

import android.util.Log;

import org.json.JSONException;

/** Appends a spoken text to a journey, on JourneyRecorder.executor. */
public final class SpeechRecordTask implements Runnable {
    public final JourneyRecorder recorder;
    public final String text;
    public final long wallMillis;
    public final long elapsedMillis;

    public SpeechRecordTask(JourneyRecorder recorder, String text, long wallMillis, long elapsedMillis) {
        this.recorder = recorder;
        this.text = text;
        this.wallMillis = wallMillis;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public void run() {
        try {
            // entry builds the base record and the text is added before append. A JSONException is
            // logged and the event is dropped, so the executor thread does not fail.
            recorder.append(JourneyRecorder.entry("speech", wallMillis, elapsedMillis).put("text", text));
        } catch (JSONException e) {
            Log.w("JourneyRecorder", "bad speech event", e);
        }
    }
}
