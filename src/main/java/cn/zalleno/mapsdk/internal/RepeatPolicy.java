package cn.zalleno.mapsdk.internal;

/**
 * When a prompt may be repeated. The distance and speed terms need a position, which the voice
 * guide does not get, so only the time window applies: the same text is not spoken again within it.
 */
public final class RepeatPolicy {
    public final long intervalMs;

    public RepeatPolicy(double distanceMeters, double speedFactor, long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** False for the text of the last prompt while it is younger than the interval. */
    public boolean allows(TrackingSession.Prompt last, String text, long nowMs) {
        return last == null || !last.text.equals(text) || nowMs - last.requestedAt >= intervalMs;
    }
}
