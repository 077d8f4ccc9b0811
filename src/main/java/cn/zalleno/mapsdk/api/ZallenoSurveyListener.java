/*
 * Callbacks for a survey recording: its start with the track id, each accepted or rejected
 * location sample, and the finished track.
 */
package cn.zalleno.mapsdk.api;

public interface ZallenoSurveyListener {
    void onSurveyStarted(long trackId);

    void onSampleAccepted(int count, double distanceMeters);

    void onSampleRejected(String reason);

    void onSurveyFinished(ZallenoSurveyTrack track);
}
