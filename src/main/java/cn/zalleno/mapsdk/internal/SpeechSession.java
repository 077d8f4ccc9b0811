package cn.zalleno.mapsdk.internal;

/** The voice guide's prompt bookkeeping: the repeat rule and the prompt requested / being prepared. */
public final class SpeechSession {
    public RepeatPolicy repeatPolicy = new RepeatPolicy(120.0, 1.2, 120_000L);
    /** The prompt whose "requested" event went out and has not ended yet. */
    public TrackingSession.Prompt activeRequest;
    /** The prompt whose audio is being prepared; null once it plays or ends. */
    public TrackingSession.Prompt pendingPrompt;
}
